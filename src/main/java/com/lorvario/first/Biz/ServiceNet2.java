/*
 * Builds HTTP requests against the app's API server and starts each one at once, with one static
 * req method per endpoint. Each req method builds a String-to-String parameter map, or passes null
 * or an empty map. It fills any {0}/{1} placeholder in a path constant with String.replace and
 * hands both to the six-argument setupTask. setupTask prefixes the base URL and writes the method,
 * params and files onto the caller's WebServiceTask. The caller prepares the task beforehand and
 * reads the outcome from it; every req method ends by calling execute() on that task, so nothing
 * can be changed between setup and start.
 */
package com.lorvario.first.Biz;

import android.content.Context;
import android.location.Location;

import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Utils.UtilSys;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 怎么用：
 * 1，准备一个WebServiceTask
 * 2，调用reqXXXX，请求会立即执行
 */

public class ServiceNet2 {

    /***
     * 错误码，为0是请求成功，其他的请查文档
     */
    public static final int ERROR_CODE_TOKEN_EXPIRED = 12;
    public static final int ERROR_CODE_SUCCESS = 0;
    /**
     * Server error code that callers can compare against the code in a response, alongside the
     * success and token-expired codes above.
     */
    public static final int ERROR_CODE_TRADE_HAS_BEEN_TAKEN = 52;

    /***
     * 已知的参数名称(键值)
     */
    public static final String PARAM_NAME_MOBILE = "mobile_phone";
    /**
     * Key shared by login, password change and password reset; reset puts the new password under
     * this same key.
     */
    public static final String PARAM_NAME_PASSWORD = "password";
    public static final String PARAM_NAME_DEVICE_TYPE = "device_type";
    public static final String PARAM_NAME_DEVICE_ID = "device_id";
    public static final String PARAM_NAME_SMS_CODE = "code";
    public static final String PARAM_NAME_SMS_USER = "user";
    public static final String PARAM_NAME_SMS_API = "api";

    /**
     * The key is "file_name" but reqGetUrlByID stores the file ID under it.
     */
    public static final String PARAM_NAME_FILE_ID = "file_name";

    /***
     * 已知的参数值(值)
     */
    public static final String PARAM_VALUE_DEF_SMS_USER_USER = "user";
    /**
     * Every SMS helper in this class sends this value as the "user" field, including both
     * reqValidSmsCode wrappers.
     */
    public static final String PARAM_VALUE_DEF_SMS_USER_GUIDE = "guide";
    /**
     * Sent as the "api" field when validating a registration SMS code.
     */
    public static final String PARAM_VALUE_DEF_API_REGIST = "register";
    /**
     * Sent as the "api" field by the reset-password SMS request, the reset-password validation and
     * reqResetPassword itself.
     */
    public static final String PARAM_VALUE_DEF_API_RESET_PASSWORD = "findPassword";
    /**
     * Also reused as the "platform" value in reqCheckForUpdate, not only as device_type at login.
     */
    public static final String PARAM_VALUE_DEF_DEVICE_TYPE = "android";


    /**
     * 已知 REQ URL:
     */

    public static final String REQ_PATH_USER_RESET_PASSWORD = "/guides/findpasswd";
    public static final String REQ_PATH_USER_LOGIN = "/guides/login";
    public static final String REQ_PATH_USER_LOGOUT = "/guides/logout";
    public static final String REQ_PATH_USER_GET_GUIDE_INFO = "/guides";
    public static final String REQ_PATH_USER_UPDATE_GUIDE_HEAD = "/guides/updatePortrait";
    public static final String REQ_PATH_USER_UPDATE_GUIDE_INFO = "/guides/update";
    public static final String REQ_PATH_USER_CHANGE_PASSWORD = "/guides/resetpasswd";

    public static final String REQ_PATH_URL_GET_ABOUT = "";
    public static final String REQ_PATH_URL_GET_REGIST_AGREEMENT = "";
    public static final String REQ_PATH_URL_GET_PAYMENT_AGREEMENT = "";


    public static final String REQ_PATH_MISC_GET_CHANNEL_LIST = "/guides/channel";
    public static final String REQ_PATH_MISC_GET_REGION_PROVINCE_LIST = "/provinces";
    /**
     * Filled with String.replace, not MessageFormat, so the literal "{0}" token is swapped for the
     * province ID as given, with no escaping or number formatting.
     */
    public static final String REQ_PATH_MISC_GET_REGION_CITY_LIST = "/provinces/{0}/cities";
    public static final String REQ_PATH_MISC_GET_REGION_AREA_LIST = "/cities/{0}/areas";
    public static final String REQ_PATH_MISC_GET_STORE_LIST = "/guides/stores";
    public static final String REQ_PATH_MISC_GET_PRODUCT_LIST = "/categories";
    public static final String REQ_PATH_MISC_GET_BRAND_LIST = "/categories/{0}/brands";
    public static final String REQ_PATH_MISC_GET_EMS_LIST = "/deliveries";
    public static final String REQ_PATH_MISC_CHECK_APP_VERSION = "/guides/version";
    public static final String REQ_PATH_MISC_UPDATE_LBS_INFO = "/guides/dummy"; //向服务器发送当前地地位置
    public static final String REQ_PATH_MISC_ASK_FOR_SMS_RESET_PASSWORD = "/sms/action/findPassword";
    public static final String REQ_PATH_MISC_ASK_FOR_SMS_REGIST = "/sms/action/register";
    public static final String REQ_PATH_MISC_VALID_SMS_CODE = "/sms/validate";

    public static final String REQ_PATH_CHAT_GET_MSG_LIST = "";
    public static final String REQ_PATH_CHAT_SEND_CHAT_MSG = "";

    public static final String REQ_PATH_BANK_AVALIABLE_CASHING = "/guides/account";
    public static final String REQ_PATH_BANK_TAKE_CASH = "/guides/balance/redeem";
    public static final String REQ_PATH_BANK_RETURN_CASH = "";
    public static final String REQ_PATH_BANK_GET_SUPPORTED_BANK_CATALOG = "/guides/banks";
    public static final String REQ_PATH_BANK_ADD_BANK_CARD = "/guides/balance/account";
    public static final String REQ_PATH_BANK_MODIFY_BANK_CARD = "/guides/balance/account/{0}"; //第一个参数是账户id

    public static final String REQ_PATH_INCOME_ADD_CATALOG = "/guides/incomes/cataloies";
    public static final String REQ_PATH_INCOME_DELETE_CATALOG = "/guides/incomes/cataloies/{0}";//第一个参数是id
    public static final String REQ_PATH_INCOME_GET_AVALIABLE_CATALOG = "/guides/incomes/cataloies";
    public static final String REQ_PATH_INCOME_ADD_INCOME = "/guides/incomes";
    /**
     * reqGetIncomeByMonth fills both tokens from ints with plain string conversion, so month 3
     * becomes "3", not "03", giving "/guides/incomes/<year>/3".
     */
    public static final String REQ_PATH_INCOME_GET_INCOME_BY_MONTH = "/guides/incomes/{0}/{1}";//第一个参数是年，第二个是月
    public static final String REQ_PATH_INCOME_DELETE_INCOME = "/guides/incomes/{0}";//第一个参数是incomeID
    public static final String REQ_PATH_INCOME_GET_MONTH_RANGE = "/guides/incomes/ymRange";

    /**
     * Same path as the list constant below; reqGetOrderDetail appends "/" plus the order ID to
     * reach a single order.
     */
    public static final String REQ_PATH_ORDER_GET_ORDER_DETAIL = "/orders";
    /**
     * reqGetMyOrderList appends the caller's order_type string directly to this path, then adds
     * the page parameter.
     */
    public static final String REQ_PATH_ORDER_GET_MY_ORDER_LIST = "/orders";
    public static final String REQ_PATH_ORDER_SEND_GOODS = "/orders/{0}/delivered";

    /**
     * reqOrderCountByStatus always fills this with the fixed list "paid,refund", so the query
     * comes out as "...&status=paid,refund".
     */
    public static final String REQ_PATH_ORDER_GET_ORDERS_COUNT = "/orders/count?groupby=status&status={0}"; //参数是一串状态，逗号分隔，且状态是英文

    public static final String REQ_PATH_ORDER_GET_ORDER_LOGISTICS = "/orders/{0}/trace";

    /**
     * The page number is inserted as a decimal string; page 2 gives "/trades/trading?page=2".
     */
    public static final String REQ_PATH_ORDER_GET_ORDER_LIST = "/trades/trading?page={0}"; //第一个参数是页号
    public static final String REQ_PATH_ORDER_TAKE_ORDER = "/trades/{0}/take";

    public static final String REQ_PATH_ORDER_REFUND = "";
    public static final String REQ_PATH_ORDER_AGREE_RETURN_GOODS = "";
    public static final String REQ_PATH_ORDER_DISAGREE_RETURN_GOODS = "";
    public static final String REQ_PATH_ORDER_AGREE_EXCHANGE_GOODS = "";
    public static final String REQ_PATH_ORDER_DISAGREE_EXCHANGE_GOODS = "";

    /**
     * Differs from the "my issues" path below only in its status filter, created here versus taken
     * there.
     */
    public static final String REQ_PATH_ISSUE_GET_ISSUE_LIST = "/issues?status=created&page={0}"; //第一个参数是页号
    public static final String REQ_PATH_ISSUE_GET_MY_ISSUE_LIST = "/issues?status=taken&page={0}"; //第一个参数是页号
    public static final String REQ_PATH_ISSUE_GET_ISSUE_DETAIL = "";
    public static final String REQ_PATH_ISSUE_TAKE_ISSUE = "/issues/{0}/take";
    /**
     * The list overload of reqGetMyIssueList joins IDs with commas before they are inserted here.
     */
    public static final String REQ_PATH_ISSUE_GET_ISSUES_BY_ID = "/issues/{0}/info"; //第一个参数是id列表，逗号分割 {id1,id2,id3}

    public static final String REQ_PATH_TRADES_GET_DETAIL = "/trades/{0}"; //第一个参数是订单编号

    public static final String REQ_PATH_GOODS_GET_DETAIL = "/products/{0}"; //第一个参数是商品编号

    public static final String REQ_PATH_GET_UP_FILE_TOKEN = "/guides/getDownFname";
    public static final String REQ_PATH_GET_FILE_URL_BY_ID = "/files/getdownloadurl";


    /**
     * private辅助函数
     */
    private static void setupTask(WebServiceTask theTask, String method, String reqPath, Map<String, String> param) {
        // Shorthand for a request with no tag and no upload files.
        setupTask(theTask, method, reqPath, param, null, null);
    }

    /**
     * Same as the shorthand above but attaches userData as the task tag when it is not null.
     */
    private static void setupTask(WebServiceTask theTask, String method, String reqPath, Map<String, String> param, Object userData) {
        setupTask(theTask, method, reqPath, param, userData, null);
    }

    /**
     * theTask：要用的任务
     * method： 请求方法，POST，GET，PUT。。。
     * reqPath：请求子路径
     * param：HTTP的请求参数
     * userData：用户自定义数据
     * reqFiles：所有要上传的文件
     */
    private static void setupTask(WebServiceTask theTask, String method, String reqPath, Map<String, String> param, Object userData, Map<String, File> reqFiles) {
        // The full URL is base URL plus reqPath joined as-is, so any query string embedded in
        // reqPath, as in the paged paths, stays in the URL while the map below is set separately.
        theTask.setRequestParam(getBaseURL(theTask.getContext()) + reqPath);
        // A null userData leaves whatever tag the task already carries untouched instead of
        // clearing it.
        if (userData != null) {
            theTask.setTag(userData);
        }
        // Method, params and files go onto the request-parameter object; a null param or reqFiles
        // is passed through as null.
        theTask.getRequestParam().setRequestMethod(method);
        theTask.getRequestParam().setRequestParams(param);
        // Both shorter overloads pass null here, so only callers of this full form attach files.
        theTask.getRequestParam().setReqFiles(reqFiles);
    }

    /**
     * 获取基本URL地址，
     * 在本类所有的接口函数中都会自动加上基本URL地址，具体加什么就不作声明了
     * 有需要的话可以用本方法
     */
    public static String getBaseURL(Context context) {
        // Resolved from UtilSys on every call, not cached, so each request uses whatever server
        // URI is configured at that moment.
        return UtilSys.getApiServerUri(context);
    }

    /**
     * 登陆/注册
     */
    public static void reqLogin(WebServiceTask theTask, String mobile, String password, String deviceID) {
        // Login posts mobile, password, the fixed device type "android" and the caller's device
        // ID.
        Map<String, String> param = new HashMap<String, String>();
        param.put(PARAM_NAME_MOBILE, mobile);
        param.put(PARAM_NAME_PASSWORD, password);
        param.put(PARAM_NAME_DEVICE_TYPE, PARAM_VALUE_DEF_DEVICE_TYPE);
        param.put(PARAM_NAME_DEVICE_ID, deviceID);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_USER_LOGIN,
                param);
        // Runs immediately after setup; the task is already configured with the login URL and POST
        // method at this point.
        theTask.execute();
    }

    /**
     * 登出
     */
    public static void reqLogout(WebServiceTask theTask) {
        // GET with no parameter map; the server identifies the session from the request itself.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_USER_LOGOUT,
                null);
        theTask.execute();
    }

    /**
     * 获取导购信息
     */
    public static void reqGetGuideInfo(WebServiceTask theTask) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_USER_GET_GUIDE_INFO,
                null);
        theTask.execute();
    }

    /**
     * 更新导购头像
     */
    public static void reqUpdateGuideHeadImage(WebServiceTask theTask, String head_portrait) {
        Map<String, String> param = new HashMap<String, String>();

        // A null portrait is simply left out, so the POST goes out with an empty map.
        if (null != head_portrait) {
            param.put("head_portrait", head_portrait);
        }

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_USER_UPDATE_GUIDE_HEAD,
                param);
        theTask.execute();
    }

    /**
     * 更新导购信息
     */
    public static void reqUpdateGuideInfo(WebServiceTask theTask, String channelID, String productID, String storeID, String brandIDs) {
        Map<String, String> param = new HashMap<String, String>();

        // Each null argument is skipped, so the PUT carries only fields being changed; for example
        // only storeID set gives {guide_store_id=storeID}. productID travels under "category_id"
        // and brandIDs under "brand_id".
        if (null != channelID) {
            param.put("channel_id", channelID);
        }
        if (null != productID) {
            param.put("category_id", productID);
        }
        if (null != storeID) {
            param.put("guide_store_id", storeID);
        }
        if (null != brandIDs) {
            param.put("brand_id", brandIDs);
        }

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_USER_UPDATE_GUIDE_INFO,
                param);
        theTask.execute();
    }

    /**
     * 更改密码
     */
    public static void reqChangePassword(WebServiceTask theTask, String password, String new_password) {
        Map<String, String> param = new HashMap<String, String>();

        // The current password goes under "password" and the replacement under "new_password".
        param.put(PARAM_NAME_PASSWORD, password);
        param.put("new_password", new_password);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_USER_CHANGE_PASSWORD,
                param);
        theTask.execute();
    }

    /**
     * 重置密码
     */
    public static void reqResetPassword(WebServiceTask theTask, String mobile, String sms_code, String new_password) {
        Map<String, String> param = new HashMap<String, String>();

        // Uses the key "sms_code", unlike reqValidSmsCode which uses "code", and tags the request
        // with the guide user and findPassword api values.
        param.put(PARAM_NAME_MOBILE, mobile);
        param.put("sms_code", sms_code);
        param.put(PARAM_NAME_PASSWORD, new_password);
        param.put(PARAM_NAME_SMS_USER, PARAM_VALUE_DEF_SMS_USER_GUIDE);
        param.put(PARAM_NAME_SMS_API, PARAM_VALUE_DEF_API_RESET_PASSWORD);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_USER_RESET_PASSWORD,
                param);
        theTask.execute();
    }

    /**
     * 获取上传文件的凭据
     */
    public static void reqGetUpFileToken(WebServiceTask theTask) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_GET_UP_FILE_TOKEN,
                null);
        theTask.execute();
    }

    /**
     * 通过文件ID获取文件URL
     */
    public static void reqGetUrlByID(WebServiceTask theTask, String id) {
        Map<String, String> param = new HashMap<String, String>();

        // The file ID is posted under the key "file_name".
        param.put(PARAM_NAME_FILE_ID, id);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_GET_FILE_URL_BY_ID,
                param);
        theTask.execute();
    }


    /**
     * 获取推广途径列表
     */
    public static void reqGetChannelList(WebServiceTask theTask) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_CHANNEL_LIST,
                null);
        theTask.execute();
    }

    /**
     * 获取省份列表
     */
    public static void reqGetRegionProvinceList(WebServiceTask theTask) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_REGION_PROVINCE_LIST,
                null);
        theTask.execute();
    }

    /**
     * 获取二级地区列表
     */
    public static void reqGetRegionCityList(WebServiceTask theTask, String province) {

        // The province ID goes into the path rather than the parameter map, and the GET carries no
        // parameters.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_REGION_CITY_LIST.replace("{0}",province),
                null);
        theTask.execute();
    }

    /**
     * 获取三级地区列表
     */
    public static void reqGetRegionAreaList(WebServiceTask theTask, String city) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_REGION_AREA_LIST.replace("{0}",city),
                null);
        theTask.execute();
    }

    /**
     * 获取店铺列表
     */
    public static void reqGetStoreList(WebServiceTask theTask, String area) {
        Map<String, String> param = new HashMap<String, String>();

        // The area ID is posted in the body under "areaId", not placed in the path.
        param.put("areaId", area);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_MISC_GET_STORE_LIST,
                param);
        theTask.execute();
    }

    /**
     * 获取产品类型列表
     */
    public static void reqGetProductList(WebServiceTask theTask, String store) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_PRODUCT_LIST,
                null);
        theTask.execute();
    }

    /**
     * 获取品牌列表
     */
    public static void reqGetBrandList(WebServiceTask theTask, String product) {
        Map<String, String> param = new HashMap<String, String>();

        // The product ID fills the path slot, and an empty map is passed instead of null.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_BRAND_LIST.replace("{0}",product),
                param);
        theTask.execute();
    }


    /**
     * 获取快递列表
     */
    public static void reqGetEmsList(WebServiceTask theTask) {
        Map<String, String> param = new HashMap<String, String>();


        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_MISC_GET_EMS_LIST,
                param);
        theTask.execute();
    }

    /**
     * 检查更新
     */
    public static void reqCheckForUpdate(WebServiceTask theTask, int version) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("platform", PARAM_VALUE_DEF_DEVICE_TYPE);
        // The int version is sent as its decimal string, with the platform fixed to "android".
        param.put("version", version + "");

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_MISC_CHECK_APP_VERSION,
                param);
        theTask.execute();
    }

    /**
     * 更新最新的位置
     */
    public static void reqUpdateLbsInfo(WebServiceTask theTask, Location loc) {
        Map<String, String> param = new HashMap<String, String>();

        // loc must not be null; latitude and longitude are sent as the default double-to-string
        // text of each coordinate.
        param.put("latitude", loc.getLatitude() + "");
        param.put("longitude", loc.getLongitude() + "");

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_MISC_UPDATE_LBS_INFO,
                param);
        theTask.execute();
    }


    /**
     * 获取银行列表
     */
    public static void reqGetBankList(WebServiceTask theTask) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_BANK_GET_SUPPORTED_BANK_CATALOG,
                null);
        theTask.execute();
    }

    /**
     * 增加银行卡（持卡人姓名不会发送）
     */
    public static void reqAddBackCard(WebServiceTask theTask, String holderName, String account, String bank) {
        Map<String, String> param = new HashMap<String, String>();

        // Only the card number and bank ID go into the request.
        param.put("card_num", account);
        param.put("bank_id", bank);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_BANK_ADD_BANK_CARD,
                param);
        theTask.execute();
    }


    /**
     * 修改银行卡（持卡人姓名不会发送）
     */
    public static void reqModifyBackCard(WebServiceTask theTask, String oldID, String holderName, String account, String bank) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("card_num", account);
        param.put("bank_id", bank);

        // The existing account ID goes into the path, and the PUT body carries the new card number
        // and bank.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_BANK_MODIFY_BANK_CARD.replace("{0}", oldID),
                param);
        theTask.execute();
    }


    /**
     * 提现
     */
    public static void reqTakeCash(WebServiceTask theTask) {
        Map<String, String> param = new HashMap<String, String>();

        // PUT with an empty map; the request carries no amount.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_BANK_TAKE_CASH,
                param);
        theTask.execute();
    }

    /**
     * 查询可提现金额
     */
    public static void reqAskAvaliableCashing(WebServiceTask theTask) {
        Map<String, String> param = new HashMap<String, String>();

        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_BANK_AVALIABLE_CASHING,
                param);
        theTask.execute();
    }

    /**
     * 获取集货列表
     */
    public static void reqGetIssueList(WebServiceTask theTask, int page) {
        // Page number inserted into the path's query string as a decimal string.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ISSUE_GET_ISSUE_LIST.replace("{0}", page + ""),
                null);
        theTask.execute();
    }

    /**
     * 获取我接入的集货列表
     */
    public static void reqGetMyIssueList(WebServiceTask theTask, int page) {
        // Same as reqGetIssueList but uses the status=taken path.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ISSUE_GET_MY_ISSUE_LIST.replace("{0}", page + ""),
                null);
        theTask.execute();
    }


    /**
     * 根据ID获取获取集货信息
     */
    public static void reqGetMyIssueList(WebServiceTask theTask, String ids) {
        Map<String, String> param = new HashMap<String, String>();
        // The comma-joined ID string is inserted into the path unchanged, for example "3,5" gives
        // "/issues/3,5/info".
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ISSUE_GET_ISSUES_BY_ID.replace("{0}", ids),
                param);
        theTask.execute();
    }

    /**
     * 根据ID获取获取集货信息
     */
    public static void reqGetMyIssueList(WebServiceTask theTask, List<String> ids) {
        // Joins the IDs with commas and no trailing comma, then delegates to the String overload;
        // for example ["7","9","12"] builds "7", "7,9", "7,9,12". An empty list leaves "", giving
        // the path "/issues//info".
        String id = "";

        for (int i = 0; i < ids.size(); ++i) {
            id = id + ids.get(i) + (i == ids.size() - 1 ? "" : ",");
        }
        reqGetMyIssueList(theTask, id);
    }

    /**
     * 获取SC详情
     */
    public static void reqGetIssueDetail(WebServiceTask theTask, String id) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ISSUE_GET_ISSUE_DETAIL,
                null);
        theTask.execute();
    }


    /**
     * 接入SC集货
     */
    public static void reqTakeIssue(WebServiceTask theTask, String id) {

        // Issue ID in the path, PUT with no parameters.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ISSUE_TAKE_ISSUE.replace("{0}", id),
                null);
        theTask.execute();
    }

    /**
     * 获取手机验证码/重置密码/短信
     */
    public static void reqAskForSmsResetPassword(WebServiceTask theTask, String mobile_phone) {
        Map<String, String> param = new HashMap<String, String>();

        // Requests a reset-password SMS for the number, sending the guide user and findPassword
        // api values.
        param.put(PARAM_NAME_MOBILE, mobile_phone);
        param.put(PARAM_NAME_SMS_USER, PARAM_VALUE_DEF_SMS_USER_GUIDE);
        param.put(PARAM_NAME_SMS_API, PARAM_VALUE_DEF_API_RESET_PASSWORD);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_MISC_ASK_FOR_SMS_RESET_PASSWORD,
                param);
        theTask.execute();
    }

    /**
     * 验证验证码是否正确
     */
    public static void reqValidSmsCode(WebServiceTask theTask, String mobile_phone, String sms_code, String user, String api) {
        // Generic code check: the caller chooses the user and api values, which the two wrappers
        // below fix.
        Map<String, String> param = new HashMap<String, String>();

        param.put(PARAM_NAME_MOBILE, mobile_phone);
        param.put(PARAM_NAME_SMS_CODE, sms_code);
        param.put(PARAM_NAME_SMS_USER, user);
        param.put(PARAM_NAME_SMS_API, api);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_MISC_VALID_SMS_CODE,
                param);
        theTask.execute();
    }

    /**
     * 验证密码重置验证码是否正确
     */
    public static void reqValidSmsCodeResetPassword(WebServiceTask theTask, String mobile, String code) {
        // Fixes user to guide and api to findPassword.
        reqValidSmsCode(theTask, mobile, code, PARAM_VALUE_DEF_SMS_USER_GUIDE, PARAM_VALUE_DEF_API_RESET_PASSWORD);
    }

    /**
     * 验证注册验证码是否正确
     */
    public static void reqValidSmsCodeRegist(WebServiceTask theTask, String mobile, String code) {
        // Fixes user to guide and api to register.
        reqValidSmsCode(theTask, mobile, code, PARAM_VALUE_DEF_SMS_USER_GUIDE, PARAM_VALUE_DEF_API_REGIST);
    }

    /**
     * 获取订单列表
     */
    public static void reqGetOrderList(WebServiceTask theTask, int page) {
        // Page number inserted as a decimal string into the paged trades path.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ORDER_GET_ORDER_LIST.replace("{0}", page + ""),
                null);
        theTask.execute();
    }

    /**
     * 接入订单的内容
     */
    public static void reqTakeOrder(WebServiceTask theTask, String order_id) {

        // Order ID in the path, PUT with no body parameters.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_TAKE_ORDER.replace("{0}", order_id),
                null);
        theTask.execute();
    }

    /**
     * 获取指定类型的所有订单
     */
    public static void reqGetMyOrderList(WebServiceTask theTask, String order_type, int page) {
        Map<String, String> param = new HashMap<String, String>();

        // order_type is concatenated straight onto "/orders", so it carries its own leading "/" or
        // "?"; for example "?status=paid" with page 2 becomes "/orders?status=paid&page=2", and ""
        // becomes "/orders?page=2".
        String url = REQ_PATH_ORDER_GET_MY_ORDER_LIST + order_type;


        // order_type 可能已带查询串，分页参数据此用 & 或 ? 连接
        if (url.indexOf("?") > 0) {
            url = url + "&page=" + page;
        } else {
            url = url + "?page=" + page;
        }

        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, url, param);
        theTask.execute();
    }

    /**
     * 获取订单详情
     */
    public static void reqGetOrderDetail(WebServiceTask theTask, String order_id) {
        // Builds "/orders/<order_id>" by concatenation, since the shared constant has no
        // placeholder.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ORDER_GET_ORDER_DETAIL + "/" + order_id,
                null);
        theTask.execute();
    }

    /**
     * 获取订单物流
     */
    public static void reqGetOrderLogistics(WebServiceTask theTask, String order_id) {
        // Order ID in the path of the trace endpoint.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ORDER_GET_ORDER_LOGISTICS.replace("{0}", order_id),
                null);
        theTask.execute();
    }

    /**
     * 发货接口
     */
    public static void reqOrderSendGoods(WebServiceTask theTask, String orderId, String delivery_id, String number) {
        Map<String, String> param = new HashMap<String, String>();

        // Courier ID and tracking number go in the PUT body; the order ID goes in the path.
        param.put("delivery_id", delivery_id);
        param.put("number", number);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_SEND_GOODS.replace("{0}", orderId),
                param);
        theTask.execute();
    }

    /**
     * 退款接口
     */
    public static void reqOrderRefund(WebServiceTask theTask, String orderId) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_REFUND,
                null);
        theTask.execute();
    }

    /**
     * 同意退货接口
     */
    public static void reqOrderAgreeReturn(WebServiceTask theTask, String orderId) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_AGREE_RETURN_GOODS,
                null);
        theTask.execute();
    }

    /**
     * 拒绝退货接口
     */
    public static void reqOrderRefuseReturn(WebServiceTask theTask, String orderId, String desc) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_DISAGREE_RETURN_GOODS,
                null);
        theTask.execute();
    }

    /**
     * 同意换货接口
     */
    public static void reqOrderAgreeExchange(WebServiceTask theTask, String orderId) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_AGREE_EXCHANGE_GOODS,
                null);
        theTask.execute();
    }

    /**
     * 拒绝换货接口
     */
    public static void reqOrderRefuseExchange(WebServiceTask theTask, String orderId, String desc) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_PUT, REQ_PATH_ORDER_DISAGREE_EXCHANGE_GOODS,
                null);
        theTask.execute();
    }

    /**
     * 获得订单数量
     */
    public static void reqOrderCountByStatus(WebServiceTask theTask) {

        // Status list is fixed here and not taken from the caller.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_ORDER_GET_ORDERS_COUNT.replace("{0}", "paid,refund"),
                null);
        theTask.execute();
    }

    /**
     * 添加收入分类
     */
    public static void reqAddIncomeCatalog(WebServiceTask theTask, String name, String def) {
        Map<String, String> param = new HashMap<String, String>();

        // The category name goes under "ctlg" and the def argument under "ctlg_reward".
        param.put("ctlg", name);
        param.put("ctlg_reward", def);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_INCOME_ADD_CATALOG,
                param);
        theTask.execute();
    }

    /**
     * 删除收入分类
     */
    public static void reqDeleteIncomeCatalog(WebServiceTask theTask, String ctID) {

        // Category ID in the path, sent with the DELETE method and no body.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_DELETE, REQ_PATH_INCOME_DELETE_CATALOG.replace("{0}", ctID),
                null);
        theTask.execute();
    }

    /**
     * 获取分类列表
     */
    public static void reqGetIncomeCatalogList(WebServiceTask theTask) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_INCOME_GET_AVALIABLE_CATALOG,
                null);
        theTask.execute();
    }

    /**
     * 添加收入
     */
    public static void reqAddIncomeIncome(WebServiceTask theTask, String incomeCatalog, String income_amount, String income) {
        Map<String, String> param = new HashMap<String, String>();

        // The category ID, amount and income text are posted as strings, unchanged.
        param.put("ctlg_id", incomeCatalog);
        param.put("income_amount", income_amount);
        param.put("income", income);

        setupTask(theTask, Constants.HTTP_REQ_METHOD_POST, REQ_PATH_INCOME_ADD_INCOME,
                param);
        theTask.execute();
    }


    /**
     * 按月收入
     */
    public static void reqGetIncomeByMonth(WebServiceTask theTask, int year, int month) {

        // Replaces {0} with the year, then {1} with the month, each as a plain decimal string.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_INCOME_GET_INCOME_BY_MONTH.replace("{0}", year + "").replace("{1}", month + ""),
                null);
        theTask.execute();
    }


    /**
     * 获取收入内容的范围(月)
     */
    public static void reqGetIncomeMonthRange(WebServiceTask theTask) {

        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_INCOME_GET_MONTH_RANGE,
                null);
        theTask.execute();
    }

    /**
     * 删除一条收入
     */
    public static void reqDeleteIncomeIncome(WebServiceTask theTask, String inID) {

        // Income ID in the path, sent with the DELETE method.
        setupTask(theTask, Constants.HTTP_REQ_METHOD_DELETE, REQ_PATH_INCOME_DELETE_INCOME.replace("{0}", inID),
                null);
        theTask.execute();
    }

    /**
     * GET for one trade, with its ID placed in the path.
     */
    public static void reqGetTradeDetail(WebServiceTask theTask, String id) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_TRADES_GET_DETAIL.replace("{0}", id),
                null);
        theTask.execute();
    }

    /**
     * GET for one product, with its ID placed in the path.
     */
    public static void reqGetGoodsDetail(WebServiceTask theTask, String id) {
        setupTask(theTask, Constants.HTTP_REQ_METHOD_GET, REQ_PATH_GOODS_GET_DETAIL.replace("{0}", id),
                null);
        theTask.execute();
    }

}
