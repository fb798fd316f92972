/*
 * A debug screen that keeps a newest-first list of push summaries arriving by broadcast, alongside
 * routines that exercise storage, the local databases, location, notifications and permission
 * lookup. initView, called from onCreate, creates _pushes and _adapter and binds them to the
 * ListView; onStart then registers a DataReceiver and onStop unregisters it, so broadcasts are
 * handled only while the screen is started. Each broadcast's serializable extra goes to
 * onReceiveMessage, which parses it with PushResponseBean, prepends a timestamped KeyValueBean to
 * _pushes and refreshes _adapter. onSaveClick swaps the list's adapter for one over the stored
 * chat messages, so later pushes still fill _pushes but are no longer the list shown.
 */
package com.lorvario.first.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvario.first.Adapter.GuideInfoAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.IncomeByCatelogItem;
import com.lorvario.first.Bean.IncomeCatelogItem;
import com.lorvario.first.Bean.IncomeItem;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Bean.LoginResponseBean;
import com.lorvario.first.Bean.PushResponseBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.ServiceNet;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.IncomeDB;
import com.lorvario.first.R;
import com.lorvario.first.Utils.AudioPlayerUtil;
import com.lorvario.first.Utils.AudioRecorderUtil;
import com.lorvario.first.Utils.StorageUtil;
import com.lorvario.first.Utils.UtilCommon;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestActivity extends BaseActivity {
    public static final String TAG = "TestActivity";
    private ListView _lv;
    /**
     * Shared with _adapter, which renders it directly, so any change here must be followed by
     * notifyDataSetChanged. Index 0 holds the newest entry.
     */
    private List<KeyValueBean> _pushes;

    Button btnRecordE;
    AudioPlayerUtil _player;
    AudioRecorderUtil _recorder;

    /**
     * Upper bound on _pushes: adding the 501st entry drops the last, oldest one, so the list never
     * stays above 500.
     */
    private static final int _MAX_BUFF_SIZE = 500;
    private GuideInfoAdapter _adapter;

    private DataReceiver _receiver;
    /**
     * Set only by testLocation; onDestroy removes its updates when it is non-null.
     */
    private LocationListener _locationListener;

    /**
     * Exceptions thrown here are caught and printed, so an intent without extras or with a bad
     * payload is dropped without affecting the list.
     */
    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the new-question key is read; other extras are ignored, and a missing value
                // skips the update.
                Serializable data = intent.getExtras().getSerializable(Constants.KEY_SERVICE_DATA_NEW_QUESTION);
                if (data != null) {
                    onReceiveMessage(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The title is the current time as HH:mm:ss, for example "14:05:09". When parseJson returns
     * true, the text joins the three counts, such as "issue:3/my:1/chat:2"; otherwise it reads
     * "Error : Format". Any exception is swallowed and leaves the screen as it was.
     */
    private void onReceiveMessage(Serializable ser) {
        try {
            PushResponseBean response = new PushResponseBean();
            boolean b = response.parseJson(ser.toString());
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String title = format.format(new Date(System.currentTimeMillis()));
            String msg = "Error : Format";
            if (b) {
                msg = "issue:" + response.newIssueCount + "/my:" + response.myIssueCount + "/chat:" + response.messageCount;
            }
            KeyValueBean kv = new KeyValueBean(0, title, msg, false);
            // Inserting at 0 keeps the newest entry first, which is why removing the last element
            // discards the oldest one.
            _pushes.add(0, kv);
            if (_pushes.size() > _MAX_BUFF_SIZE) {
                _pushes.remove(_pushes.size() - 1);
            }
            _adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStart() {
        // A new receiver is built on each start, paired with the unregister in onStop. The
        // permission argument limits delivery to senders holding
        // Constants.PERMISSION_APP_BROADCAST, and the null handler means onReceive runs on the
        // main thread, where touching _adapter is allowed.
        _receiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_QUESTION);
        registerReceiver(_receiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(_receiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The guard is needed because a listener exists only after testLocation has run.
        if (_locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        LoginResponseBean bean = new LoginResponseBean();
        bean.parseJson(result.getResponse());
        return super.onTaskSuccess(task, result);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        return super.onTaskFailure(task, result);
    }

    private void requestLogin() {
        // Task id 1 identifies this request when onTaskSuccess or onTaskFailure is called.
        requestNewSimplePostTask(1, ServiceNet.getParamLogin("123", "123"));
        startProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initHeader and initView, because both look up views in it.
        setContentView(R.layout.activity_test);
        initHeader(HEADER_MODE_BACK_CONFIRM);
        initView();
    }

    @Override
    public void onSaveClick(View view) {
        try {
            // mkdir and the dialog run inside the try, so a storage failure shows the system error
            // dialog, but showChats still runs afterward either way.
            StorageUtil.mkdir(Environment.getExternalStorageDirectory() + "/z5buy");
            File externalDir = Environment.getExternalStorageDirectory();
            // The dialog text is the directory's toString followed directly by its absolute path,
            // with no separator.
            showErrorDialog(externalDir.toString() + externalDir.getAbsolutePath());
        }catch (Exception ex){
            showSystemErrorDialog(ex);
        }

        showChats();
        super.onSaveClick(view);
    }

    private void initView() {
        // This is the same list view that showChats later rebinds.
        _lv = (ListView) findViewById(R.id.listView3);
        _pushes = new ArrayList<KeyValueBean>();
        _adapter = new GuideInfoAdapter(this, _pushes);
        _lv.setAdapter(_adapter);
    }

    private void onDownloadFinished(boolean b){
        MyLog.d("download", "" + b);
    }

    private void testDownload(){
        // The target path is a file named 123 inside the app's internal files directory.
        final String fn = getFilesDir().getAbsolutePath()+"/123";
        // The download runs off the main thread because Android forbids network calls on the UI
        // thread. onDownloadFinished therefore runs on this worker thread, so it must not touch views.
        Thread thread = new Thread(){
            @Override
            public void run() {
                boolean b = UtilCommon.downloadFile("https://cgtzfiles.b0.upaiyun.com/style3/img/weixin_help.jpg", fn);
                onDownloadFinished(b);
                // The thread was built without a Runnable, so Thread.run here does nothing
                // further.
                super.run();
            }
        };
        thread.start();
    }

    private void testReport(){
        IncomeDB db = new IncomeDB(this);
        List<IncomeByCatelogItem> items = new ArrayList<IncomeByCatelogItem>();
        Date dt = new Date(System.currentTimeMillis());
        // Date.getYear() is the year minus 1900 and getMonth() runs 0 to 11. getReportByCatelog receives
        // both values unchanged.
        items = db.getReportByCatelog(dt.getYear(), dt.getMonth());
        db.close();
        // Shows only how many per-category rows came back, as text in the error dialog.
        this.showErrorDialog("" + items.size());
    }

    private void testResponse() {
        // A fixed polling reply whose message_list object holds two keyed entries and whose
        // my_issue_list holds one.
        String s = "{\"command\":\"polling\",\"error_code\":0,\"msg\":\"ok\",\"new_issue_list\":{},\"new_issue_count\":0,\"my_issue_list\":{\"6989\":{\"issue_id\":\"6989\",\"user_nick_name\":\"\\u6d4b\\u8bd5\\u7528\\u62374\",\"user_head_portrait\":\"http:\\/\\/avatar.example\\/qzone\\/100000\\/100000\\/100?1431270806\",\"guide_user_id\":\"1\",\"channel_platform\":\"\\u56fd\\u7f8e\\u5728\\u7ebf\",\"source\":\"\\u56fd\\u7f8e\\u5728\\u7ebf-\\u624b\\u673a-Iphone\",\"last_message_text\":\"\\u7528\\u6237\\u81ea\\u52a8\\u5e94\\u7b54\\u6d4b\\u8bd5\\u6d88\\u606f5910\",\"message_total_count\":\"3\",\"product_link\":\"http:\\/\\/item.gome.com.cn\\/9133381879-1121930258.html\",\"score\":\"0\",\"status\":\"200\",\"first_create_time\":\"2015-05-30 17:21:02\",\"first_answer_time\":\"2015-06-03 16:03:25\",\"last_answer_time\":\"2015-06-03 16:03:25\",\"close_time\":\"2015-05-30 17:21:02\",\"client_ip\":\"0\",\"last_update_time\":\"2015-06-03 16:03:25\",\"geo\":{\"geo_id\":\"6980\",\"issue_id\":\"6989\",\"longitude\":\"116.41301727295\",\"latitude\":\"39.908042907715\",\"country\":\"\",\"province\":\"\",\"province_code\":\"\",\"city\":\"\",\"city_code\":\"\",\"district\":\"\",\"district_code\":\"\",\"poi_name\":\"\\u738b\\u5e9c\\u4e95(\\u516c\\u4ea4\\u7ad9)\",\"poi_id\":\"BV10006495\",\"snippet\":\"\",\"first_create_time\":\"2015-05-30 17:21:02\",\"last_update_time\":\"2015-05-30 17:21:02\",\"status\":\"100\",\"geo_hash\":\"wx4g11135ymhucx71q2m\"},\"distance\":\"78929\"}},\"my_issue_count\":1,\"message_list\":{\"7698\":{\"issue_id\":\"6989\",\"guide_user_id\":\"1\",\"message_type\":\"text\",\"message_text\":\"\\u5e97\\u94fa\\uff1a\\u5b89\\u8d1e\\u5e97\\n\\u59d3\\u540d\\uff1a\\u5f20\\u4e09\\n\\u7535\\u8bdd\\uff1a13900000000\",\"voice_path\":false,\"image_path\":false,\"first_create_time\":\"2015-06-03 16:03:25\",\"last_update_time\":\"2015-06-03 16:03:25\",\"status\":100,\"message_id\":\"7698\",\"direction\":\"right\"},\"7699\":{\"issue_id\":\"6989\",\"guide_user_id\":0,\"message_type\":\"text\",\"message_text\":\"\\u7528\\u6237\\u81ea\\u52a8\\u5e94\\u7b54\\u6d4b\\u8bd5\\u6d88\\u606f5910\",\"voice_path\":false,\"image_path\":false,\"first_create_time\":\"2015-06-03 16:03:25\",\"last_update_time\":\"2015-06-03 16:03:25\",\"status\":100,\"message_id\":\"7699\",\"direction\":\"left\"}},\"message_count\":2}";
        try {
            PushResponseBean bean = new PushResponseBean();
            bean.parseJson(s);
            // The dialog shows how many entries the parser put in messageList.
            showErrorDialog("" + bean.messageList.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onCLickViewUsers(View v) {
    }

    public void onClickPush(View view) {
    }

    private void showChats(){
        ChatMessageDB2 db = new ChatMessageDB2(this);
        // The "1=1" condition matches every row, so the whole table is loaded.
        List<ChatMessageItem> items = db.find("1=1");
        List<KeyValueBean> datas = new ArrayList<KeyValueBean>();
        int id = 1;
        for(ChatMessageItem x: items){
            // Rows are numbered from 1 in load order, and that number is both the id and the key
            // text, e.g. the third message becomes id 3, key "3".
            KeyValueBean kv = new KeyValueBean(id, id + "", x.debugInfo(), false);
            id++;
            datas.add(kv);
        }
        db.close();
        ListView lv = (ListView) findViewById(R.id.listView3);
        GuideInfoAdapter adapter = new GuideInfoAdapter(this, datas);
        // A fresh adapter over the new list replaces _adapter on this view. _pushes keeps filling
        // in the background but is not displayed.
        lv.setAdapter(adapter);
    }

    //显示权限
    private void showPermissions() {
        showErrorDialog(getPermisson(this));
    }

    private String getPermisson(Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            // This first lookup, with no flags, is used only to read back the package name for the
            // second, permission-bearing lookup.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    0);
            String pkgName = pi.packageName;
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS);

            // These are the permissions this app requests, not ones shared with other packages.
            String[] sharedPkgList = pkgInfo.requestedPermissions;

            StringBuilder sb = new StringBuilder();
            // Each permission yields five lines: its name, its group label (empty when it has no
            // group), its label, its description, and "===". For example, permission 0 named
            // android.permission.INTERNET starts with "0-android.permission.INTERNET".
            for (int i = 0; i < sharedPkgList.length; i++) {
                String permName = sharedPkgList[i];

                // If any requested permission is unknown to the system, this throws
                // NameNotFoundException, and the whole method returns an empty string instead of a
                // partial list.
                PermissionInfo tmpPermInfo = pm.getPermissionInfo(permName, 0);

                PermissionGroupInfo pgi = tmpPermInfo.group == null ? null : pm.getPermissionGroupInfo(tmpPermInfo.group, 0);

                sb.append(i + "-" + permName + "\n");
                sb.append(i + "-" + (pgi == null ? "" : pgi.loadLabel(pm).toString()) + "\n");
                sb.append(i + "-" + tmpPermInfo.loadLabel(pm).toString() + "\n");
                sb.append(i + "-" + tmpPermInfo.loadDescription(pm).toString() + "\n");
                sb.append("===\n");

            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e("##ddd", "Could'nt retrieve permissions for package");
        }
        return "";
    }

    private void testDate(){
        String s = "";
        // The deprecated Date(String) constructor parses these in the device's local time zone.
        // Three moments spread over two days are formatted by getNearDateString and shown together
        // in one short toast.
        s += UtilCommon.getNearDateString(new Date("2015/5/22 9:0:0")) + "\r\n";
        s += UtilCommon.getNearDateString(new Date("2015/5/22 8:0:0")) + "\r\n";
        s += UtilCommon.getNearDateString(new Date("2015/5/21 11:0:0")) + "\r\n";
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    //测试查询功能
    private void testNewIncome() {
        IncomeDB db = new IncomeDB(this);
        IncomeCatelogItem cate = new IncomeCatelogItem();
        cate.reward = 50;
        cate.cateName = "AA 50";
        // Each call inserts a new category, so repeated runs add duplicates.
        db.addCatelog(cate);

        List<IncomeCatelogItem> cates = db.getCatelog();

        IncomeItem incomeItem = new IncomeItem();
        incomeItem.note = "NOTE";
        incomeItem.amount = 15;
        // The income is attached to whichever category getCatelog returns first, which is the one
        // just added only if no other categories were stored before.
        incomeItem.cateID = cates.get(0).cateID;
        db.addIncome(incomeItem, cates.get(0));

        List<IncomeItem> items1 = db.getIncomes("1=1");
        Date dt = new Date(System.currentTimeMillis());
        // The year and month passed here follow the same Date conventions noted in testReport. The
        // toast then shows the total count and the current month's count, e.g. "4/2".
        List<IncomeItem> items2 = db.getIncomes(dt.getYear(), dt.getMonth());
        db.close();

        Toast.makeText(this, items1.size() + "/" + items2.size(), Toast.LENGTH_SHORT).show();
    }

    //显示经纬度
    private void testLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With the enabled-only flag set, this returns null when no matching provider is on. In
        // that case no updates are requested and only the button label changes.
        String strLocationProvider = lm.getBestProvider(criteria, true);
        btnRecordE.setText(strLocationProvider);
        _locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                setTitle(location.getLatitude() + "," + location.getLongitude());
                TestActivity.this.btnRecordE.setText(location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                TestActivity.this.btnRecordE.setText("onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String s) {
                TestActivity.this.btnRecordE.setText("onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String s) {
                TestActivity.this.btnRecordE.setText("onProviderDisabled");
            }
        };
        // A minimum time and distance of 0 ask for every update the provider produces, and
        // callbacks arrive on the calling thread's looper.
        if (strLocationProvider != null) lm.requestLocationUpdates(strLocationProvider, 0, 0, _locationListener);
    }

    private void testNewChatMessage() {

    }

    //系统提示
    private void testNotification() {

        Intent notificationIntent = new Intent(this, HostActivity.class);
        // The notification is built through its public fields and setLatestEventInfo rather than a
        // builder. Tapping it opens HostActivity through the pending intent.
        Notification notification = new Notification();
        notification.icon = R.drawable.icon_self_normal;
        notification.tickerText = "Test Message";
        notification.defaults = Notification.DEFAULT_SOUND;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(this, "title", "text",
                pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id means that each later call replaces the notification already shown instead of
        // adding another.
        final int SIMPLE_NOTFICATION_ID = 123;
        manager.notify(SIMPLE_NOTFICATION_ID, notification);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void testSerializableExtra(){
        Intent intent = new Intent(this, AboutActivity.class);
        Bundle b = new Bundle();
        MyDataClass data = new MyDataClass();
        b.putSerializable("abc", data);
    }

    /**
     * Adds no members of its own; it only combines the base response bean with Serializable.
     */
    class MyDataClass extends ServerResponseBaseBean implements Serializable
    {

    }

}
