package com.lorvario.first.Biz;

import com.lorvario.first.Bean.ChatMessageItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Static builders for request parameter maps. Each call returns a new HashMap whose "command"
 * entry names the operation. The other keys are the field names sent with it, so renaming a key or
 * constant changes what is sent.
 */
public class ServiceNet {
	/**
	 * Base address for the requests built from these maps.
	 */
	public static final String SVC_URL_BASE 				= "https://api.service.example/api";										//< 服务基础
	public static final String SVC_COMMAND_LOGIN 			= "login";																//< 登录
	public static final String SVC_COMMAND_LOGOUT 			= "logout";																//< 退出
	public static final String SVC_COMMAND_FIND_PASSWORD 	= "find_password";														//< 找回密码
	public static final String SVC_COMMAND_ADD_NEW_CATALOG 	= "save_catelog";														//< 增加新的赚零钱项目
	public static final String SVC_COMMAND_DELETE_CATALOG 	= "delete_catelog";														//< 删除赚零钱项目
	public static final String SVC_COMMAND_AVALIABLE_CATALOG= "list_catelog";														//< 可用的赚零钱项目列表
	public static final String SVC_COMMAND_ADD_NEW_INCOME 	= "add_income";															//< 增加新的赚零钱记录
	public static final String SVC_COMMAND_DELETE_INCOME 	= "delete_income";														//< 删除赚零钱记录
	public static final String SVC_COMMAND_GET_INCOME_BY_MONTH= "list_income";														//< 某月取赚零钱记录表
	public static final String SVC_COMMAND_GET_MONTH_RANGE 	= "list_ym_income";														//< 赚零钱记录的可用月份
	public static final String	SVC_COMMAND_ASK_FOR_SMS_REGIST		= "signupsms";														//用户注册时获取短信验证码
	public static final String	SVC_COMMAND_ASK_FOR_SMS_RESET_PASSWORD	= "resetpwdsms";													//重置密码（找回密码）时获取短信验证码
	public static final String	SVC_COMMAND_CHECK_FOR_SMS_CODE		= "validatesignupcode";														//校验短信验证码
	public static final String	SVC_COMMAND_USER_REGIST				= "register";														//用户注册
	public static final String	SVC_COMMAND_USER_AGREEMENT			= "dummy";															//获取用户注册协议
	public static final String	SVC_COMMAND_GET_USER_INFO			= "get_guide_user";													//获取用户信息
	public static final String	SVC_COMMAND_UPDATE_USER_INFO		= "update_guide_user";												//更新用户信息
	public static final String	SVC_COMMAND_PULLING					= "polling";														//轮询请求
	public static final String	SVC_COMMAND_FETCH_MY_ISSUE_LIST		= "my_issue_list";													//拉取订单列表(我的订单)
	public static final String	SVC_COMMAND_FETCH_ISSUE				= "fetch_issue";													//抢单
	public static final String	SVC_COMMAND_FETCH_ISSUE_LIST		= "issue_list";														//拉取订单列表(所有订单)
	public static final String	SVC_COMMAND_FETCH_CHAT_LIST			= "issue_session";														//拉取消息聊天记录
	public static final String	SVC_COMMAND_SEND_CHAT_MESSAGE		= "send_message";													//发送消息
	public static final String	SVC_COMMAND_UPDATE_LBS_INFO			= "update_lbs_info";												//上传离线地址
	public static final String	SVC_COMMAND_CHECK_VERSION			= "check_version";													//版本检测
	
	public static final int ERROR_CODE_SUCCESS = 0;							//成功
	
	
	/** 取得登录接口参数
	 * @param mobilePhone - 手机号
	 * @param password - 密码
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamLogin(String mobilePhone,String password){
		// A fresh map per call lets the caller add or change entries without affecting other
		// requests.
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_LOGIN);
		params.put("mobile_phone", mobilePhone);
		params.put("password", password);
		return params;
	}
	
	
	/** 退出
	 * @param userID 用户ID
	 * @param token 令牌
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamLogout(String userID,String token){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_LOGOUT);
		params.put("user_id", userID);
		params.put("token", token);
		return params;
	}
	
	
	/** 短信验证码验证
	 * @param mobilePhone - 手机号
	 * @param smsCode - 短信验证码
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamCheckForSmsCode(String mobilePhone,String smsCode){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_CHECK_FOR_SMS_CODE);
		params.put("mobile_phone", mobilePhone);
		params.put("sms_code", smsCode);
		return params;
	}
	
	/** 找回密码
	 * @param mobilePhone - 手机号
	 * @param smsCode - 短信验证码
	 * @param newPassword - 新密码
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamFindPassword(String mobilePhone,String smsCode,String newPassword){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_FIND_PASSWORD);
		params.put("mobile_phone", mobilePhone);
		params.put("sms_code", smsCode);
		params.put("password", newPassword);
		return params;
	}
	
	/** 获取短信验证码
	 * @param mobilePhone - 手机号
	 * @param isRegister - 是否注册流程(是true, 否FALSE时为找回流程)
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamAskForSMS(String mobilePhone,boolean isRegister){
		Map<String,String> params = new HashMap<String, String>();
		// false selects the reset-password SMS command, so any caller that is not registering gets
		// the reset flow.
		if(isRegister){
			params.put("command", SVC_COMMAND_ASK_FOR_SMS_REGIST);
		}
		else{
			params.put("command", SVC_COMMAND_ASK_FOR_SMS_RESET_PASSWORD);
		}
		params.put("mobile_phone", mobilePhone);
		return params;
	}
	/**
	 * Only null or length 0 counts as empty. A string of spaces is non-empty and will be sent.
	 */
	private static boolean isNullOrEmpty(String string){
		if(string == null || string.length() == 0){
			return true;
		}
		return false;
	}
	
	/** 注册新用户
	 * @param mobil_phone - 手机号
	 * @param password - 密码
	 * @param real_name - 真实姓名
	 * @param channel_platform - 推广渠道
	 * @param city - 城市
	 * @param store_name - 店名
	 * @param store_address - 地址
	 * @param manufacturer - 手机厂商
	 * @param product_name - 手机型号
	 * @param sms_code - 短信验证码
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamRegist(String mobil_phone,String password,String real_name	,String channel_platform,String city,String store_name,String store_address,String manufacturer,String product_name,String sms_code){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_USER_REGIST);
		// Phone, password and sms_code are always put, even when null, since HashMap accepts null
		// values.
		params.put("mobile_phone", mobil_phone);
		params.put("password", password);
	 // The optional registration fields are left out of the map entirely when null or empty,
	 // rather than sent blank.
	 if(!isNullOrEmpty(real_name)){
			params.put("real_name", real_name);
	 }
	 if(!isNullOrEmpty(channel_platform)){
			params.put("channel_platform", channel_platform);
	 }
	  if(!isNullOrEmpty(city)){
			params.put("city", city);
		}
	  if(!isNullOrEmpty(store_name)){
			params.put("store_name", store_name);
		}
	  if(!isNullOrEmpty(store_address)){
			params.put("store_address", store_address);
		}
	  if(!isNullOrEmpty(manufacturer)){
			params.put("manufacturer", manufacturer);
		}
	  if(!isNullOrEmpty(product_name)){
			params.put("product_name", product_name);
		}
	
			
		params.put("sms_code", sms_code);
		return params;
	}
	
		
	/** 获取用户注册协议
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamAskUserAgreement(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_USER_AGREEMENT);
		return params;
	}
	
	/** 获取用户信息
	 * @param mobil_phone - 手机号
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamGetGuideUser(String mobil_phone){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_GET_USER_INFO);
		// The phone number is sent under the key user_id. The same holds for the other guide and
		// issue requests below.
		params.put("user_id", mobil_phone);
		return params;
	}
		
	
	/** 修改用户信息
	 * @param mobil_phone - 手机号
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamUpdateGuideUser(String mobil_phone){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_UPDATE_USER_INFO);
		params.put("user_id", mobil_phone);
		return params;
	}
	
	
	/** 轮询请求
	 * @param mobil_phone - 手机号
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamPulling(String mobil_phone){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_PULLING);
		params.put("user_id", mobil_phone);
		return params;
	}
	
	/** 抢单
	 * @param mobil_phone - 手机号
	 * @param issue_id - 抢单ID
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamTakeIssue(String mobil_phone,String issue_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_FETCH_ISSUE);
		params.put("user_id", mobil_phone);
		params.put("issue_id", issue_id);
		return params;
	}
		
	/** 拉取新订单列表(所有订单)
	 * @param mobil_phone - 手机号
	 * @param start_id - 基准ID(升序)
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamFetchIssueList(String mobil_phone,int start_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_FETCH_ISSUE_LIST);
		// A null phone is sent as user_id "1" so the map never holds a null user_id here.
		// getParamMyFetchIssueList below passes null straight through instead.
		params.put("user_id", mobil_phone==null?"1":mobil_phone);
		// The int is sent in decimal, for example 0 gives "0".
		params.put("after_id", ""+start_id);
		return params;
	}
	
	/** 拉取新订单列表(我的订单)
	 * @param mobil_phone - 手机号
	 * @param start_id - 基准ID(升序)
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamMyFetchIssueList(String mobil_phone,int start_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_FETCH_MY_ISSUE_LIST);
		params.put("user_id", mobil_phone);
		params.put("after_id", ""+start_id);
		return params;
	}
	
	/** 拉取消息聊天记录
	 * @param mobil_phone - 手机号
	 * @param issue_id - 订单ID
	 * @param start_id - 基准ID(升序)
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamFetchChatList(String mobil_phone,String issue_id,String start_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_FETCH_CHAT_LIST);
		params.put("user_id", mobil_phone);
		// start_id is passed through as a String with no conversion, unlike the int after_id of
		// the issue list methods.
		params.put("after_id", start_id);
		params.put("issue_id", issue_id);
		return params;
	}
	
	/** 发送消息
	 * @param mobil_phone - 手机号
	 * @param issue_id - 订单ID
	 * @param message_type - 消息类型(2语音, 1图片, 其他文本)
	 * @param message_text - 文本消息内容
	 * @param chatFileName - 媒体文件名
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamSendChatMessage(String mobil_phone,String issue_id,int message_type,String message_text,String chatFileName){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_SEND_CHAT_MESSAGE);
		params.put("user_id", mobil_phone);
		params.put("issue_id", issue_id);
		
		// Any type other than 1 or 2 counts as text, including 0 and negatives. Only text adds
		// message_text; voice and image send just the type name.
		String messageType = "text";
		//判断类型，添加参数
		if(message_type == ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO){
			messageType = "voice";
		}
		else if(message_type == ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE){
			messageType = "image";
		}
		else{
			params.put("message_text", message_text);
		}
		params.put("message_type", messageType);
		return params;
	}
		
	/** 离线地址上传
	 * @param mobil_phone - 手机号
	 * @param longitude - 经度
	 * @param latitude - 纬度
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamUpdateLbsInfo(String mobil_phone,double longitude,double latitude){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_UPDATE_LBS_INFO);
		params.put("user_id", mobil_phone);
		// Double concatenation uses Double.toString. For example, 116.4 becomes "116.4" and 1.0E-4
		// stays in exponent form, so the receiver must accept that format.
		params.put("longitude", longitude+"");
		params.put("latitude", latitude+"");
		return params;
	}
	
	/** 版本检测
	 * @param version - 版本号
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamCheckForUpdate(int version){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_CHECK_VERSION);
		// The platform value is fixed, so every version check from this class reports Android.
		params.put("app_platform", "Android");
		// The version is an int sent in decimal, for example 27 gives "27".
		params.put("app_version", ""+version);
		return params;
	}
	
	
	/** 增加赚零钱项目
	 * @param user_id - 用户ID
	 * @param cate_name - 项目名称
	 * @param cate_reward - 每单返利（元）
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamNewCatalog(String user_id,String cate_name,double cate_reward){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_ADD_NEW_CATALOG);
		params.put("user_id", user_id);
		params.put("cate_name", cate_name);
		// The reward goes out as Double.toString text, so 5 becomes "5.0", not "5".
		params.put("cate_reward", cate_reward+"");
		return params;
	}
	
	/** 删除赚零钱项目
	 * @param user_id - 用户ID
	 * @param cate_id - 项目ID
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamDeleteCatalog(String user_id,int cate_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_DELETE_CATALOG);
		params.put("user_id", user_id);
		// The id goes out as decimal text, for example 42 gives "42".
		params.put("cate_id", ""+cate_id);
		return params;
	}
	
	/** 可用的赚零钱项目列表
	 * @param user_id - 用户ID
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamAvaliableCatalogs(String user_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_AVALIABLE_CATALOG);
		params.put("user_id", user_id);
		return params;
	}
	
	/** 增加赚零钱记录
	 * @param user_id - 用户ID
	 * @param cate_id - 赚零钱项目ID
	 * @param amount - 订单量
	 * @param income_total - 赚零钱合计
	 * @param income_note - 备注
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamAddNewIncome(String user_id,int cate_id,int amount,double income_total,String income_note){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_ADD_NEW_INCOME);
		params.put("user_id", user_id);
		params.put("cate_id", ""+cate_id);
		// The total uses Double.toString (12.5 gives "12.5"). The count int is sent under the key
		// income_amount, not amount.
		params.put("income_total", income_total+"");
		params.put("income_amount", amount+"");
		// Concatenation turns a null note into the four-letter text "null" rather than leaving the
		// key out.
		params.put("income_note", income_note+"");
		return params;
	}
	
	
	/** 删除赚零钱记录
	 * @param user_id - 用户ID
	 * @param income_id - 赚零钱记录ID
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamDeleteIncome(String user_id,int income_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_DELETE_INCOME);
		params.put("user_id", user_id);
		params.put("income_id", ""+income_id);
		return params;
	}
	
	/** 某月取赚零钱记录表
	 * @param user_id - 用户ID
	 * @param year - 年
	 * @param month - 月
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamGetIncomeByMonth(String user_id,int year,int month){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_GET_INCOME_BY_MONTH);
		params.put("user_id", user_id);
		params.put("year", ""+year);
		// The month is plain decimal with no padding, so March is "3", not "03".
		params.put("month", ""+month);
		return params;
	}
	
	/** 赚零钱记录的可用月份
	 * @param user_id - 用户ID
	 * @return 接口参数组合
	 */
	public static  Map<String,String> getParamGetIncomeMonthRange(String user_id){
		Map<String,String> params = new HashMap<String, String>();
		params.put("command", SVC_COMMAND_GET_MONTH_RANGE);
		params.put("user_id", user_id);
		return params;
	}
	
	
}
