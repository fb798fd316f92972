/*
 * Shows a guide's profile as a list of rows (head image, name, ID number, phone, channel, region,
 * store, product and brands) and lets the user edit the selection rows. On create it fills seven
 * shared selection slots in GlobalData from any cached profile, draws the rows and fetches the
 * profile from the server; the task callbacks then refresh the slots, the undo snapshot and the
 * local config. Editing toggles through onSaveClick: the first press makes the selection rows
 * editable, each row opens ModifyGuideInfoActivity with its row key as request code, and
 * onActivityResult clears the slots that depend on the changed one. The second press validates the
 * rows and posts the store, product and brand ids, while back during editing restores the
 * snapshot. The head image follows its own chain of token request, upload through the Qiniu SDK
 * and a server report.
 */
package com.lorvario.first.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lorvario.first.Adapter.GuideInfoAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.GuiderInfoResponseBean;
import com.lorvario.first.Bean.GuiderItem;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.Bean.UpFileTokenBean;
import com.lorvario.first.Bean.UpdateGuiderInfoResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;
import com.lorvario.first.Utils.SimpleImageUtil;
import com.lorvario.first.Utils.UtilSys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuiderInfoActivity extends BaseActivity {
    private static final String TAG = "GuiderInfoActivity";
    /**
     * Intent extra keys read in initView. The mode extra falls back to
     * START_MODE_MODIFY_AFTER_REGIST when absent, and the phone, password and SMS-code extras are
     * read only in the other mode.
     */
    public static final String KEY_START_MODE = "guide_start_mode";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_SMS_CODE = "sms_code";

    /**
     * Start modes. After-registration mode hides the hint and finish layouts; any other value
     * replaces the shared profile with a blank GuiderItem seeded from the intent.
     */
    public static final int START_MODE_MODIFY_AFTER_REGIST = 1;
    public static final int START_MODE_MOFIFY_BEFORE_REGIST = 2;

    /**
     * Task ids let the shared onTaskSuccess and onTaskFailure handlers tell the four requests
     * apart, so they only need to be distinct from each other.
     */
    private static final int _TASK_ID_UPDATE_HEAD_IMAGE = 1;
    private static final int _TASK_ID_UPDATE_WHOLE_INFO = 2;
    private static final int _TASK_ID_GET_TOKEN = 8;
    private static final int _TASK_ID_GET_GUIDE_INFO = 7;

    private View _layoutAuth;
    private View _layoutUnAuth;
    private ListView _list;
    /**
     * Compressed head image. It is set in sendHeadImage and read again when the token arrives and
     * when the server confirms, so it must not change while that chain is running.
     */
    private File _headFile;
    private GuideInfoAdapter _adapter;
    /**
     * Rows shown by _adapter. refreshView rebuilds them from scratch each time, so per-row state
     * such as the head bitmap has to be applied again afterwards by refreshUserHead.
     */
    private List<KeyValueBean> _datas;
    private View _layoutGuideHint;
    private View _layoutGuideFinish;
    private Button _btnFinish;
    private int _startMode;
    private String _smsCode;
    private String _password;
    /**
     * True from the first press of save until a successful save or a back press. refreshView
     * passes it as the editable flag of the selection rows.
     */
    private boolean _isEditMode;
    /**
     * Guards onSaveClick. It becomes true once initEditCache receives a non-null profile or the
     * server fetch succeeds.
     */
    private boolean _isLoadedInfo = false;
    /**
     * Snapshot that back restores while editing. It is replaced only after a successful fetch or a
     * successful save.
     */
    private GuiderItem _orgGuideInfo;


    /**
     * Starts the head image chain: compress, fetch an upload token (_TASK_ID_GET_TOKEN), upload,
     * then report the file id to the server (_TASK_ID_UPDATE_HEAD_IMAGE). _headFile keeps the
     * compressed file across these asynchronous steps.
     */
    private void sendHeadImage(String headStoreFileDir) {
        try {
            // The progress toast shows before the null check, so a null path shows it and then
            // does nothing more.
            Toast.makeText(this, R.string.msg_head_image_updating, Toast.LENGTH_SHORT).show();
            if (headStoreFileDir != null) {
                // If compression throws, the catch below reports a read failure and no token is
                // requested, so the chain never starts.
                _headFile = compressImage(headStoreFileDir, 10000);
                requestUpFileToken();
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this,
                    getResources().getString(R.string.failed_on_read_image),
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
    }

    private void onFinishedThis() {
        if (GlobalData.getInstance().RegistStep1 != null)
            GlobalData.getInstance().RegistStep1.finish();
        if (GlobalData.getInstance().RegistStep2 != null)
            GlobalData.getInstance().RegistStep2.finish();
        finish();
    }

    private void showFinishSetDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        onFinishedThis();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            builder.setMessage(message).setTitle(R.string.ok)
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                                   onFinishedThis();
                                   dialog.dismiss();
                               }
                           }
                    );
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        // One handler serves all four tasks. The branch is chosen by task id, no branch returns
        // early, and the base class handler always runs last.
        String response = result.getResponse();
        if (task.getTaskId() == _TASK_ID_UPDATE_HEAD_IMAGE) {
            stopProgressDialog();
            ServerResponseBaseBean res = new ServerResponseBaseBean();
            // A false result from parseJson means the body could not be read and shows the
            // wrong-response dialog. A readable body with a non-success code shows the server's
            // own detail text instead.
            if (res.parseJson(response)) {
                if (res.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                    // The cached head path now points to the compressed file that was just
                    // uploaded, and refreshUserHead reads that path back to draw the thumbnail on
                    // the head row.
                    this.getConfig().setUserHeadCache(_headFile.getAbsolutePath());
                    refreshUserHead();
                    Toast.makeText(this, R.string.msg_head_image_update_success, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, res.errorDetail, Toast.LENGTH_SHORT).show();
                }
            } else {
                showWrongResponseDialog();
            }
        } else if (task.getTaskId() == _TASK_ID_UPDATE_WHOLE_INFO) {
            UpdateGuiderInfoResponseBean res = new UpdateGuiderInfoResponseBean();
            if (res.parseJson(result.getResponse())) {
                if (res.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                    // The saved profile becomes the shared current one before refreshView, so the
                    // fixed rows show what the server stored.
                    GlobalData.getInstance().guiderItem = res.guiderItem;
                    refreshView();
                    Toast.makeText(this, "个人资料更新成功。", Toast.LENGTH_SHORT).show();
                    // 单独解析一份，作为编辑前的原始数据
                    UpdateGuiderInfoResponseBean org = new UpdateGuiderInfoResponseBean();
                    org.parseJson(result.getResponse());
                    _orgGuideInfo = org.guiderItem;
                    // The selection slots are rebuilt from the response. setEditMode then redraws
                    // the list a second time, now with the selection rows no longer editable.
                    this.initEditCache(res.guiderItem);
                    setEditMode(false);
                } else {
                    Toast.makeText(this, res.errorDetail, Toast.LENGTH_SHORT).show();
                }
            } else {
                showWrongResponseDialog();
            }
        } else if (task.getTaskId() == _TASK_ID_GET_TOKEN) {
            // Unlike the two update branches, a parse failure is not checked separately here; only
            // the parsed error code decides.
            UpFileTokenBean bean = new UpFileTokenBean();
            bean.parseJson(result.getResponse());
            if (bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // The token response carries both the upload credential and the storage key for
                // the file. The same key is reported to the server as the head image id once the
                // upload succeeds.
                uploadFile(bean.token, bean.fileUID, _headFile);
            } else {
                Toast.makeText(this, R.string.msg_head_image_update_failed, Toast.LENGTH_SHORT)
                        .show();

            }
        } else if (task.getTaskId() == _TASK_ID_GET_GUIDE_INFO) {
            stopProgressDialog();
            GuiderInfoResponseBean bean = new GuiderInfoResponseBean();
            bean.parseJson(result.getResponse());
            if (bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // The server's copy replaces the shared profile and rebuilds the slots before any
                // row is drawn from them.
                GlobalData.getInstance().guiderItem = bean.guiderItem;
                this.initEditCache(bean.guiderItem);

                // 单独解析一份，作为编辑前的原始数据
                GuiderInfoResponseBean org = new GuiderInfoResponseBean();
                org.parseJson(result.getResponse());
                _orgGuideInfo = org.guiderItem;
                // 用接口返回的个人信息更新本地信息
                getConfig().setUserRealName(bean.guiderItem.realName);
                getConfig().setUserStoreName(bean.guiderItem.store.storeName);
                getConfig().setStoreChannel(bean.guiderItem.store.channel.name);


                refreshView();
                // Editing is allowed from here on, even when no cached profile existed at start.
                _isLoadedInfo = true;
            } else {
                Toast.makeText(this, bean.errorDetail, Toast.LENGTH_SHORT).show();

            }
        }
        return super.onTaskSuccess(task, result);
    }


    /**
     * Uploads through the Qiniu UploadManager with fid as the object key and token as the
     * credential, passing no upload options. The chain goes on to the server report only when the
     * SDK reports success.
     */
    private void uploadFile(final String token, final String fid, File file) {
        UploadManager uploadManager = UtilSys.newUploadManager();
        uploadManager.put(file, fid, token,
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key,
                                         ResponseInfo info,
                                         JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置。
                        if (info.isOK()) {
                            // Only the storage key is passed on. The response JSON from the
                            // storage service is not read.
                            requestUpdateHeadImage(fid);
                        } else {
                            // Any response that is not OK, including a network failure, ends the
                            // chain with a failure toast and no retry.
                            Toast.makeText(GuiderInfoActivity.this, R.string.msg_head_image_update_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, null);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        // Failures in the head chain, during the token or report steps, show a toast. Profile
        // fetch, profile save and unknown ids all show the network error dialog with the task's
        // message.
        if (task.getTaskId() == _TASK_ID_UPDATE_HEAD_IMAGE) {
            Toast.makeText(this, R.string.msg_head_image_update_failed, Toast.LENGTH_SHORT).show();
        } else if (task.getTaskId() == _TASK_ID_UPDATE_WHOLE_INFO) {
            showNetworkErrorDialog(result.getErrorMessage());
        } else if (task.getTaskId() == _TASK_ID_GET_TOKEN) {
            Toast.makeText(this, R.string.msg_head_image_update_failed, Toast.LENGTH_SHORT).show();
        } else if (task.getTaskId() == _TASK_ID_GET_GUIDE_INFO) {
            showNetworkErrorDialog(result.getErrorMessage());
        } else
            showNetworkErrorDialog(result.getErrorMessage());
        return super.onTaskFailure(task, result);
    }

    private void requestRegist(GuiderItem g) {
    }


    private void requestGetGuideInfo() {
        // The progress dialog is bound to the fetch task, and the success branch also stops it
        // explicitly.
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_GUIDE_INFO);
        startProgressDialog();
        bindProgressDialog(task);
        ServiceNet2.reqGetGuideInfo(task);
    }

    private void requestUpFileToken() {
        // Token requests run without a progress dialog, and their failures show only as toasts.
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_TOKEN);
        ServiceNet2.reqGetUpFileToken(task);
    }

    private void requestUpdateHeadImage(String headFileUID) {
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_UPDATE_HEAD_IMAGE);
        // Sends the storage key under which the file was uploaded, not a local path.
        ServiceNet2.reqUpdateGuideHeadImage(task, headFileUID);

    }

    private void requestUpdateGuideInfo(String authCode, String prdID, String storeID, String brandIDs) {
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_UPDATE_WHOLE_INFO);
        startProgressDialog();
        bindProgressDialog(task);
        // The first argument is an auth code. onSaveClick passes null and sends only the store id,
        // the product id and the comma-joined brand ids.
        ServiceNet2.reqUpdateGuideInfo(task, authCode, prdID, storeID, brandIDs);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back while editing undoes the edit instead of leaving the screen. The slots,
        // the shared profile and the rows return to the last fetched or saved snapshot, and the
        // key event is consumed.
        if (_isEditMode && keyCode == KeyEvent.KEYCODE_BACK) {
            setEditMode(false);
            //还原数据
            GlobalData.getInstance().guiderItem = _orgGuideInfo;
            this.initEditCache(GlobalData.getInstance().guiderItem);
            refreshView();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveClick(View v) {
        // Saving is blocked until a profile is available, because the save path reads slots 4, 5
        // and 6, which initEditCache fills.
        if (_isLoadedInfo == false) {
            Toast.makeText(this, "请在数据加载成功后编辑！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (_isEditMode) {
                //保存
                String store = GlobalData.getInstance().getSelectedGuideItem(4).get(0).id;
                String product = GlobalData.getInstance().getSelectedGuideItem(5).get(0).id;
                String brands = getBrandIDs(GlobalData.getInstance().getSelectedGuideItem(6));

                // A row that still carries a hint (refreshView sets one for an empty selection)
                // stops the save and shows that hint. The first such row in list order is the one
                // reported.
                for (int i = 0; i < _datas.size(); i++) {
                    if (!TextUtils.isEmpty(_datas.get(i).hint)) {
                        Toast.makeText(this, _datas.get(i).hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String curProduct = GlobalData.getInstance().guiderItem.product.id;
                String curStore = GlobalData.getInstance().guiderItem.store.id;
                String curBrands = getBrandIDs(GlobalData.getInstance().guiderItem.brands);
                // Compared against the shared profile. Brand ids are joined in list order, so the
                // same brands in a different order count as a change and are sent.
                if (product.equals(curProduct) && store.equals(curStore) && brands.equals(curBrands)) {
                    Toast.makeText(this, "设定未改变！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Edit mode stays on until the success callback turns it off, so a failed save
                // keeps the user's selections on screen.
                requestUpdateGuideInfo(null, product, store, brands);
            } else {
                // The first press only switches the selection rows to editable; nothing is sent.
                setEditMode(true);
            }
            // Runs after either branch, but is skipped by the early returns above.
            super.onSaveClick(v);
        }
    }

    @Override
    public void onBackClick(View v) {
        // The header back button mirrors the hardware back key, so both paths restore the same
        // snapshot. Outside edit mode it falls through to the base behaviour.
        if (_isEditMode) {
            //编辑模式下按后退，退出编辑模式，还原数据
            setEditMode(false);
            GlobalData.getInstance().guiderItem = _orgGuideInfo;
            this.initEditCache(_orgGuideInfo);
            refreshView();
        } else
            super.onBackClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guider_info);
        super.initHeader(HEADER_MODE_BACK_TITLE);
        setTitleTextById(R.string.title_activity_setup_guide);


        // initView must run first. It creates _datas and _adapter, which refreshView fills when
        // setEditMode calls it below.
        initView();
        // Reset before initEditCache, which sets it true again when a cached profile is present.
        _isLoadedInfo = false;
        this.initEditCache(GlobalData.getInstance().guiderItem);
        setEditMode(false);
        // The cached profile is shown at once, and the fetch replaces it when it returns.
        requestGetGuideInfo();

        _adapter.notifyDataSetChanged();

    }

    /**
     * Every change of mode redraws the list, because each row's editable flag is fixed when the
     * row is built.
     */
    private void setEditMode(boolean isEdit) {
        _isEditMode = isEdit;
        refreshView();
    }

    /**
     * Slot layout shared with the selection screens: 0 channel, 1 province, 2 city, 3 area, 4
     * store, 5 product, 6 brands. A null profile leaves both the slots and the load flag
     * untouched.
     */
    private void initEditCache(GuiderItem g) {


        if (g != null) {
            GlobalData.getInstance().setSelectedGuideItem(0, g.store.channel);//渠道
            GlobalData.getInstance().setSelectedGuideItem(1, g.store.province);//地区
            GlobalData.getInstance().setSelectedGuideItem(2, g.store.city);
            GlobalData.getInstance().setSelectedGuideItem(3, g.store.area);
            // The store slot gets a SimpleDataBean built from the store's id and name. The other
            // slots receive the profile's own objects.
            SimpleDataBean st = new SimpleDataBean();
            st.id = g.store.id;
            st.name = g.store.storeName;

            GlobalData.getInstance().setSelectedGuideItem(4, st);//门店
            GlobalData.getInstance().setSelectedGuideItem(5, g.product);//产品
            GlobalData.getInstance().setSelectedGuideItem(6, g.brands);//厂商
            _isLoadedInfo = true;

        }
    }

    private String getBrandIDs(GuiderItem g) {
        String result = "";
        for (int i = 0; i < g.brands.size(); i++) {
            String tmp = (i == 0 ? "" : ",") + g.brands.get(i).id;
            result += tmp;
        }
        return result;
    }


    /**
     * Joins brand ids with commas in list order, for example ids 4 and 7 give "4,7". A null or
     * empty list gives an empty string.
     */
    private String getBrandIDs(List<SimpleDataBean> brands) {
        String result = "";
        if (brands != null && brands.size() > 0)
            for (int i = 0; i < brands.size(); i++) {
                String tmp = (i == 0 ? "" : ",") + brands.get(i).id;
                result += tmp;
            }
        return result;
    }

    private String getBrandNames(GuiderItem g) {
        String result = "";
        for (int i = 0; i < g.brands.size(); i++) {
            String tmp = (i == 0 ? "" : ",") + g.brands.get(i).name;
            result += tmp;
        }
        return result;
    }

    /**
     * Joins brand names with a slash for the brand row. A null or empty list gives an empty
     * string, and refreshView pairs that case with a hint.
     */
    private String getBrandNames(List<SimpleDataBean> brand) {
        String result = "";
        if (brand != null && brand.size() > 0)
            for (int i = 0; i < brand.size(); i++) {
                String tmp = (i == 0 ? "" : "/") + brand.get(i).name;
                result += tmp;
            }
        return result;
    }

    private void initView() {
        _list = (ListView) findViewById(R.id.listView2);
        _datas = new ArrayList<KeyValueBean>();


        _adapter = new GuideInfoAdapter(this, _datas);
        _list.setAdapter(_adapter);
        // The head row opens the image picker in both camera and gallery mode, even outside edit
        // mode. Other rows open an editor only when they were built editable, which for the
        // selection rows means edit mode was on at the last refresh.
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

                KeyValueBean bean = (KeyValueBean) _list.getItemAtPosition(position);
                if (bean.key == KeyValueBean.KEY_HEAD_IMAGE)
                    goTakeOrSelectImage(SELECT_IMAGE_MODE_BOTH);
                else {
                    if (bean.isEditable)
                        startModifyGuide(bean);
                }
            }
        });


        _layoutGuideHint = findViewById(R.id.layoutGuideHint);
        _layoutGuideFinish = findViewById(R.id.layoutGuideFinish);
        _layoutUnAuth = findViewById(R.id.layoutGuideUnAuth);
        _layoutAuth = findViewById(R.id.layoutGuideAuth);
        _btnFinish = (Button) findViewById(R.id.btnFinishSetupGuide);
        _btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFinish(v);
            }
        });
        // A missing extra falls back to after-registration mode.
        _startMode = getIntent().getIntExtra(KEY_START_MODE, START_MODE_MODIFY_AFTER_REGIST);
        if (_startMode == START_MODE_MODIFY_AFTER_REGIST) {
            _layoutGuideHint.setVisibility(View.GONE);
            _layoutGuideFinish.setVisibility(View.GONE);
        } else {
            // Before registration the shared profile is replaced by a blank one that carries only
            // the phone number from the intent.
            GlobalData.getInstance().guiderItem = new GuiderItem();
            GlobalData.getInstance().guiderItem.mobile = getIntent().getStringExtra(KEY_PHONE_NUMBER);
            _password = getIntent().getStringExtra(KEY_PASSWORD);
            _smsCode = getIntent().getStringExtra(KEY_SMS_CODE);

        }


    }

    /**
     * Draws the cached head image into the head row. An empty cache path, a null thumbnail or any
     * exception leaves the row without an image.
     */
    private void refreshUserHead() {
        try {

            if (getConfig().getUserHeadCache().length() > 0) {
                Bitmap bmp = SimpleImageUtil.tryGetThumbnail(getConfig().getUserHeadCache());
                if (bmp != null) {

                    // Only the first head row is updated; refreshView adds exactly one.
                    for (KeyValueBean kv : _datas) {
                        if (kv.key == KeyValueBean.KEY_HEAD_IMAGE) {
                            kv.image = bmp;
                            _adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {

        }
    }

    private void onClickFinish(View v) {
        // Every row must have a non-empty value. The first empty row names its title in an error
        // dialog and stops the finish.
        for (KeyValueBean m : _datas) {
            if (TextUtils.isEmpty(m.value)) {
                showErrorDialog(getString(R.string.msg_please_input) + m.title);
                return;
            }
        }
        GuiderItem g = GlobalData.getInstance().guiderItem;
        requestRegist(g);

    }

    private void startEditText(KeyValueBean bean) {
        Intent newIntent = new Intent(this,
                ModifySingleItemActivity.class);
        newIntent.putExtra(ModifySingleItemActivity.KEY_MODIFY_TITLE, bean.title);
        newIntent.putExtra(ModifySingleItemActivity.KEY_MODIFY_VALUE, bean.value);
        newIntent.putExtra(ModifySingleItemActivity.KEY_TARGET_KEY, bean.key);
        newIntent.putExtra(ModifySingleItemActivity.KEY_DIRECT_UPDATE, _startMode == START_MODE_MODIFY_AFTER_REGIST);
        startActivityForResult(newIntent, bean.key);
    }

    /**
     * Opens ModifyGuideInfoActivity at the step matching the row. The row key doubles as the
     * request code, so onActivityResult can tell which selection changed. Keys without a step
     * return without opening anything.
     */
    private void startModifyGuide(KeyValueBean bean) {
        Intent newIntent = new Intent(this,
                ModifyGuideInfoActivity.class);

        // Channel and region start their step with an empty parameter.
        if (bean.key == KeyValueBean.KEY_CHANNEL) {
            newIntent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP1);
            newIntent.putExtra(ModifyGuideInfoActivity.START_PARAM, "");
        } else if (bean.key == KeyValueBean.KEY_CITY) {
            newIntent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP2);
            newIntent.putExtra(ModifyGuideInfoActivity.START_PARAM, "");
        } else if (bean.key == KeyValueBean.KEY_STORE_NAME) {

            // The store step is given the area id from slot 3. An area cleared by an earlier
            // channel or region change blocks it with a toast.
            String loc3 = GlobalData.getInstance().getSelectedGuideItem(3).get(0).id;
            if (TextUtils.isEmpty(loc3)) {
                Toast.makeText(this, "请先选择区域！", Toast.LENGTH_SHORT).show();
                return;
            }

            newIntent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP5);
            newIntent.putExtra(ModifyGuideInfoActivity.START_PARAM, loc3);
        } else if (bean.key == KeyValueBean.KEY_PRODUCT) {
            newIntent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP6);
            newIntent.putExtra(ModifyGuideInfoActivity.START_PARAM, "");

        } else if (bean.key == KeyValueBean.KEY_MANUFACTURE) {
            // In the same way, the brand step is given the product id from slot 5 and is blocked
            // while no product is chosen.
            String prdID = GlobalData.getInstance().getSelectedGuideItem(5).get(0).id;
            if (TextUtils.isEmpty(prdID)) {
                Toast.makeText(this, "请先选择产品！", Toast.LENGTH_SHORT).show();
                return;
            }

            newIntent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP7);
            newIntent.putExtra(ModifyGuideInfoActivity.START_PARAM, prdID);
        } else
            return;

        startActivityForResult(newIntent, bean.key);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        MyLog.d(TAG, requestCode + "/" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Head image picks are excluded here. Only an OK result with data for a positive row key
        // updates the list.
        if (resultCode == RESULT_OK && requestCode != KeyValueBean.KEY_HEAD_IMAGE && requestCode > 0 && data != null) {
            boolean needRefresh = false;
            int deleteIndex = -1;
            // Each deleteIndex is one past the slot of the changed item, so clearing starts at the
            // slot right after it and runs through slot 6.
            if (requestCode == KeyValueBean.KEY_CHANNEL) {
                needRefresh = true;
                deleteIndex = 2;
            } else if (requestCode == KeyValueBean.KEY_CITY) {
                needRefresh = true;
                deleteIndex = 5;
            } else if (requestCode == KeyValueBean.KEY_STORE_NAME) {
                needRefresh = true;
                deleteIndex = 6;
            } else if (requestCode == KeyValueBean.KEY_PRODUCT) {
                needRefresh = true;
                deleteIndex = 7;
            }
            if (needRefresh) {

                // 清空被修改项之后的各级选择；厂商列表整体清空
                for (int i = deleteIndex; i <= 7; i++) {
                    // Worked example: KEY_CITY (region) gives deleteIndex 5. i=5 resets slot 4
                    // (store), i=6 resets slot 5 (product), and i=7 empties slot 6 (brands).
                    // KEY_CHANNEL starts at 2 and so also resets province, city and area.
                    // KEY_PRODUCT starts at 7 and only empties brands. KEY_MANUFACTURE (brands)
                    // resets nothing.
                    boolean needClear = i != 7;
                    // Slots 1 to 5 keep their single entry with blanked fields, so refreshView and
                    // the save path can still call get(0). The brand slot is emptied instead,
                    // which suits its count-based hint.
                    if (needClear) {
                        GlobalData.getInstance().getSelectedGuideItem(i - 1).get(0).id = "";
                        GlobalData.getInstance().getSelectedGuideItem(i - 1).get(0).name = "";
                        GlobalData.getInstance().getSelectedGuideItem(i - 1).get(0).code = "";
                        GlobalData.getInstance().getSelectedGuideItem(i - 1).get(0).parentCode = "";

                    } else {
                        GlobalData.getInstance().getSelectedGuideItem(i - 1).clear();
                    }
                }

            }
            // Runs for every accepted result, including a brand change that clears nothing.
            refreshView();
        }


    }

    @Override
    public void onAfterSelectImageOrTakePhoto(String imagePath, int imageSourceMode) {
        super.onAfterSelectImageOrTakePhoto(imagePath, imageSourceMode);
        // Entry point of the head chain after the base class has handled the pick or capture. A
        // null path starts nothing.
        if (imagePath != null)
            sendHeadImage(imagePath);
    }

    /**
     * Clears and refills _datas; synchronized keeps two refreshes on this activity from
     * interleaving.
     */
    private synchronized void refreshView() {
        try {
            // Selection rows read from the slots, not the profile, so they show pending edits.
            // Only name, ID number and phone come straight from the profile.
            GuiderItem g = GlobalData.getInstance().guiderItem;
            _datas.clear();


            // Row keys double as request codes for the modify screens and as the keys checked in
            // onActivityResult and startModifyGuide. The head row is always present so the head
            // image has a place to show.
            _datas.add(new KeyValueBean(KeyValueBean.KEY_HEAD_IMAGE, "头像", (Bitmap) null, true));//必有
            if (g != null) {
                _datas.add(new KeyValueBean(KeyValueBean.KEY_REAL_NAME, "姓名", g.realName, false));
                _datas.add(new KeyValueBean(KeyValueBean.KEY_CITIZEN_ID, "身份证", g.citizenID, false));
                _datas.add(new KeyValueBean(KeyValueBean.KEY_PHONE, "手机", g.mobile, false));
                SimpleDataBean b = GlobalData.getInstance().getSelectedGuideItem(0).get(0);
                KeyValueBean kv = new KeyValueBean(KeyValueBean.KEY_CHANNEL, "渠道", b.name, _isEditMode);
                // An empty selection gets a hint, and onSaveClick refuses to save while any row
                // has one.
                if (TextUtils.isEmpty(b.name))
                    kv.hint = "请选择渠道";
                _datas.add(kv);
                // The region row shows text only when province, city and area are all set;
                // otherwise it gets a hint.
                kv = new KeyValueBean(KeyValueBean.KEY_CITY, "区域", getRegionString(), _isEditMode);
                if (TextUtils.isEmpty(getRegionString()))
                    kv.hint = "请选择区域";
                _datas.add(kv);

                b = GlobalData.getInstance().getSelectedGuideItem(4).get(0);
                kv = new KeyValueBean(KeyValueBean.KEY_STORE_NAME, "门店", b.name, _isEditMode);
                if (TextUtils.isEmpty(b.name))
                    kv.hint = "请选择门店";
                _datas.add(kv);
                b = GlobalData.getInstance().getSelectedGuideItem(5).get(0);//产品
                kv = new KeyValueBean(KeyValueBean.KEY_PRODUCT, "产品", b.name, _isEditMode);
                if (TextUtils.isEmpty(b.name)) {
                    kv.hint = "请选择产品";
                }
                _datas.add(kv);
                // For brands the rule is a non-empty list, not a non-empty name.
                int cnt = GlobalData.getInstance().getSelectedGuideItem(6).size();
                kv = new KeyValueBean(KeyValueBean.KEY_MANUFACTURE, "厂商", getBrandNames(GlobalData.getInstance().getSelectedGuideItem(6)), _isEditMode);
                if (cnt == 0)
                    kv.hint = "请选择厂商";
                _datas.add(kv);
                _adapter.notifyDataSetChanged();

            }


            // Runs after the rows are rebuilt, because rebuilding drops the head bitmap.
            refreshUserHead();
            // Exactly one of the authenticated and unauthenticated layouts is visible. Any
            // exception in this method is swallowed after notifying the adapter, so the list still
            // shows whatever rows were added.
            if (g.authenticated == false) {
                _layoutUnAuth.setVisibility(View.VISIBLE);
                _layoutAuth.setVisibility(View.GONE);
            } else {
                _layoutUnAuth.setVisibility(View.GONE);
                _layoutAuth.setVisibility(View.VISIBLE);
            }
            _adapter.notifyDataSetChanged();
        } catch (Exception e) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty string unless the province, city and area names are all set. When province
     * equals city it shows city plus area, so "X","X","Y" gives "XY". Otherwise it shows province
     * plus city, so "P","C","A" gives "PC".
     */
    private String getRegionString() {
        String loc1 = GlobalData.getInstance().getSelectedGuideItem(1).get(0).name;//省
        String loc2 = GlobalData.getInstance().getSelectedGuideItem(2).get(0).name;//市
        String loc3 = GlobalData.getInstance().getSelectedGuideItem(3).get(0).name;
        String region = "";
        if (!TextUtils.isEmpty(loc1) && !TextUtils.isEmpty(loc2) && !TextUtils.isEmpty(loc3)) {
            if (loc1.equals(loc2)) {
                region = loc2 + loc3;
            } else
                region = loc1 + loc2;
        }
        return region;
    }


    private void __refreshView() {
        GuiderItem g = GlobalData.getInstance().guiderItem;
        if (g != null) {

            initEditCache(g);

            _datas.clear();

            if (_startMode == START_MODE_MODIFY_AFTER_REGIST)
                _datas.add(new KeyValueBean(KeyValueBean.KEY_HEAD_IMAGE, "头像", (Bitmap) null, true));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_REAL_NAME, "姓名", g.realName, false));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_CITIZEN_ID, "身份证", g.citizenID, false));
            if (_startMode == START_MODE_MODIFY_AFTER_REGIST)
                _datas.add(new KeyValueBean(KeyValueBean.KEY_PHONE, "手机", g.mobile, false));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_CHANNEL, "渠道", g.store.channel.name, _isEditMode));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_CITY, "区域", g.store.province.name, _isEditMode));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_STORE_NAME, "门店", g.store.storeName, _isEditMode));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_PRODUCT, "产品", g.product.name, _isEditMode));
            _datas.add(new KeyValueBean(KeyValueBean.KEY_MANUFACTURE, "厂商", g.brandName, _isEditMode));
            if (_startMode == START_MODE_MODIFY_AFTER_REGIST)
                setTitleText(g.realName);
            else
                setTitleTextById(R.string.title_activity_setup_guide);
            _adapter.notifyDataSetChanged();

        }
        refreshUserHead();

    }


}
