/*
 * Shows the account menu as three lists of KeyValueBean rows: a profile row, a block of features
 * and a settings/about block. A tap on a row passes its key to processAction, which opens the
 * matching activity. After the rows are built, a guide-info request runs. On success it stores the
 * guide in GlobalData, saves the name, store and channel to config, renames the profile row and
 * downloads the head image. That download is cached in config as a response string, and
 * refreshUserHead decodes it into a thumbnail for the profile row. Order-count events set the
 * unread badge on the order row, and logout goes through a yes/no dialog.
 */
package com.lorvario.first.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorvario.first.Adapter.GuideInfoAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.GuiderInfoResponseBean;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Bean.OrderCountByStatusResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;
import com.lorvario.first.Utils.SimpleImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SelfActivity2 extends BaseActivity {

	/**
	 * Keys carried by each row and mapped to a destination in processAction.
	 */
	public static final int SELECT_KEY_ORDER = 1;
	public static final int SELECT_KEY_ISSUE = 2;
	public static final int SELECT_KEY_INCOME = 3;
	public static final int SELECT_KEY_CASHING = 4;
	public static final int SELECT_KEY_VIEW_DEBUG = 100;
	public static final int SELECT_KEY_CHANGE_PASSWORD = 6;
	public static final int SELECT_KEY_ABOUT = 7;
	public static final int SELECT_KEY_SETTINGS = 8;
	public static final int SELECT_KEY_HEAD = 10;
	
	private static final int _TASK_ID_GET_SELF_IMAGE = 4;
	private static final int _YES_NO_ID_LOGOUT = 1;
	private static final int _TASK_ID_LOGOUT = 5;
	private static final int _TASK_ID_GET_GUIDE_INFO = 2;
	
	/**
	 * _data1 holds the single profile row, which the code reaches as get(0).
	 */
	private List<KeyValueBean> _data1;
	private List<KeyValueBean> _data2;
	private List<KeyValueBean> _data3;
	
	private GuideInfoAdapter _adapter1;
	private GuideInfoAdapter _adapter2;
	private GuideInfoAdapter _adapter3;
	
	private ListView _listView1;
	private ListView _listView2;
	private ListView _listView3;
	private Button _btnLogout;
	
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		// The base class actions run before the task-specific handling below.
		processBaseTaskActions(task, result);
		
		if (task.getTaskId() == _TASK_ID_GET_SELF_IMAGE){
			// The cache string is saved first and then decoded by refreshUserHead. Any exception
			// leaves the row unchanged.
			if (result.getResponse() != null && result.getResponse().length() > 0){
				try {
					getConfig().setUserHeadCache(result.getResponse());
					refreshUserHead();
				} catch (Exception e) {
				}
			}
		}else if (task.getTaskId() == _TASK_ID_GET_GUIDE_INFO){
			GuiderInfoResponseBean gr = new GuiderInfoResponseBean();
			gr.parseJson(result.getResponse());
			if (gr.errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
				GlobalData.getInstance().guiderItem = gr.guiderItem;
				getConfig().setUserRealName(gr.guiderItem.realName);
				// Index 0 is the profile row that refreshView adds first.
				_data1.get(0).title = getConfig().getUserRealName();
				_adapter1.notifyDataSetChanged();
				getConfig().setUserStoreName(gr.guiderItem.store.storeName);
				getConfig().setStoreChannel(gr.guiderItem.store.channel.name);
				if (gr.guiderItem != null)
					this.requestHeadImage(gr.guiderItem.headPortrait);
			}
		}else if (task.getTaskId() == _TASK_ID_LOGOUT){
			
		}
		return super.onTaskSuccess(task, result);
	}
	
	
	
	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if (task.getTaskId() == _TASK_ID_GET_GUIDE_INFO){
			showNetworkErrorDialog(result.getErrorMessage());
		}else if (task.getTaskId() == _TASK_ID_GET_SELF_IMAGE){
			
		}else if (task.getTaskId() == _TASK_ID_LOGOUT){
			
		}
		return super.onTaskFailure(task, result);
	}
	
	
	private void requestHeadImage(String url){
		if (url != null && url.length() > 0)
			requestNewDownloadTask(url, _TASK_ID_GET_SELF_IMAGE, 0);
	}
	
	private void requestGetGuideInfo(){
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_GUIDE_INFO);
		ServiceNet2.reqGetGuideInfo(task);
	}
	
	private void requestLogout(){
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_LOGOUT);
		ServiceNet2.reqLogout(task);
	}
	
	
	@Override
	public void onEventRefreshOrderCount(
			OrderCountByStatusResponseBean responseBean) {
		// The badge is the sum of paid, returned and exchanged orders; for example, 2 + 1 + 0
		// gives 3.
		refreshOrderUnread(responseBean.paid + responseBean.returns + responseBean.exchanges);
		super.onEventRefreshOrderCount(responseBean);
	}
	
	@Override
	protected void onResume() {
		// Decoding the cache again on resume shows any head image cached while the activity was
		// hidden.
		refreshUserHead();
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_activity2);
		
		initHeader(HEADER_MODE_TITLE);
		setBackMode(BACK_MODE_EXIT_APP);
		setTitleTextById(R.string.title_activity_self_activity2);
		
		// initView creates the lists and adapters that refreshView fills, so it must run first.
		initView();
		refreshView();
		
		requestGetGuideInfo();
		
	}
	
	
	private void initView(){
		_listView1 = (ListView)findViewById(R.id.listView0);
		_listView2 = (ListView)findViewById(R.id.listView1);
		_listView3 = (ListView)findViewById(R.id.listView2);
		
		_data1 = new ArrayList<KeyValueBean>();
		_data2 = new ArrayList<KeyValueBean>();
		_data3 = new ArrayList<KeyValueBean>();
		
		_adapter1 = new GuideInfoAdapter(this, _data1);
		_adapter2 = new GuideInfoAdapter(this, _data2);
		_adapter3 = new GuideInfoAdapter(this, _data3);
		
		_listView1.setAdapter(_adapter1);
		_listView2.setAdapter(_adapter2);
		_listView3.setAdapter(_adapter3);
		
		// All three lists share the same steps: take the row at the tapped position, read its key
		// and pass it to processAction.
		_listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object obj = _listView1.getItemAtPosition(position);
				if (obj != null){
					int key = ((KeyValueBean)obj).key;
					processAction(key);
				}
			}
		});
		
		_listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object obj = _listView2.getItemAtPosition(position);
				if (obj != null){
					int key = ((KeyValueBean)obj).key;
					processAction(key);
				}
			}
		});
		
		_listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object obj = _listView3.getItemAtPosition(position);
				if (obj != null){
					int key = ((KeyValueBean)obj).key;
					processAction(key);
				}
			}
		});
		_btnLogout = (Button)findViewById(R.id.btnLogout);
		_btnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickLogout();
			}
		});
	}
	
	private void onClickLogout(){
		showYesNoDialog(_YES_NO_ID_LOGOUT, getString(R.string.msg_confirm_logout), null);
	}
	
	/**
	 * Only one yes/no dialog is shown in this activity, so a yes is treated as logout without
	 * checking yesNoID.
	 */
	@Override
	public void onConfirmClickYes(int yesNoID, DialogInterface dialog,
			Object param) {
		actionLogout();
		super.onConfirmClickYes(yesNoID, dialog, param);
	}
	
	private void actionLogout(){
		// The logout request is sent and goLogout runs at once, without waiting for the result.
		requestLogout();
		goLogout();
	}
	
	/**
	 * About goes through goAboutActivity and leaves i null. Unknown keys also leave i null, so
	 * nothing is started.
	 */
	private void processAction(int key){
		Intent i = null;
		
		switch (key) {
		case SELECT_KEY_SETTINGS:
			i = new Intent(this, SettingsActivity.class);
			break;
		case SELECT_KEY_ORDER:
			i = new Intent(this, OrderManageActivity.class);
			break;
		case SELECT_KEY_ISSUE:
			i = new Intent(this, IssueManageActivity.class);
			break;
		case SELECT_KEY_VIEW_DEBUG:
			i = new Intent(this, DeveloperActivity.class);
			break;
		case SELECT_KEY_INCOME:
			i = new Intent(this, IncomeActivity.class);
			break;
		case SELECT_KEY_ABOUT:
			goAboutActivity(AboutActivity.START_MODE_ABOUT);
			break;
		case SELECT_KEY_CASHING:
			i = new Intent(this, CashingActivity.class);
			break;
		case SELECT_KEY_CHANGE_PASSWORD:
			i = new Intent(this, ChangePasswordActivity.class);
			break;
		case SELECT_KEY_HEAD:
			i = new Intent(this, GuiderInfoActivity.class);
			break;
		default:
			break;
		}
		if (i != null)
			startActivity(i);
	}
	
	/**
	 * Sets the count on the first row keyed SELECT_KEY_ORDER. If no such row exists, the list is
	 * only redrawn.
	 */
	private void refreshOrderUnread(int count){
		for (KeyValueBean kv : _data2){
			if (kv.key == SELECT_KEY_ORDER){
				kv.unread = count;
				break;
			}
		}
		_adapter2.notifyDataSetChanged();
	}
	
	private void refreshUserHead(){
		try {
			// With an empty cache, or when no thumbnail can be made, the row keeps its current
			// image.
			if (getConfig().getUserHeadCache().length() > 0){
				Bitmap bmp = SimpleImageUtil.tryGetThumbnail(getConfig().getUserHeadCache());
				if (bmp != null){
					_data1.get(0).image = bmp;
					_adapter1.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void refreshView(){
		// The profile row is added first so it is index 0. Its image stays null until
		// refreshUserHead finds a cached head image.
		_data1.add(new KeyValueBean(SELECT_KEY_HEAD, getConfig().getUserRealName(), (Bitmap) null, true));
		_data1.get(0).imageOnLeft = true;
		refreshUserHead();
		
		// The order of the adds sets the order of the rows on screen.
		_data2.add(new KeyValueBean(SELECT_KEY_ISSUE, "问题管理", "", true));
		_data2.add(new KeyValueBean(SELECT_KEY_INCOME, "记账", "", true));
		_data2.add(new KeyValueBean(SELECT_KEY_CHANGE_PASSWORD, "修改密码", "", true));
		_data2.add(new KeyValueBean(SELECT_KEY_ORDER, "订单管理", "", true));
		_data2.add(new KeyValueBean(SELECT_KEY_CASHING, "我的提现", "", true));

		_data3.add(new KeyValueBean(SELECT_KEY_SETTINGS, "设置", "", true));
		_data3.add(new KeyValueBean(SELECT_KEY_ABOUT, "关于", "", true));
		
		
		
		_adapter1.notifyDataSetChanged();
		_adapter2.notifyDataSetChanged();
		_adapter3.notifyDataSetChanged();
	}
}
