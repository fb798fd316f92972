/*
 * Shows the signed-in user's own questions as a paged list with pull-to-refresh and load-more, and
 * in self-view mode a panel above it with the guide's name, answer count, score, rank and head
 * image. initView builds the views, fills the panel from GlobalData and sends the first list
 * request. onTaskSuccess merges each page into the adapter and asks for every missing head image,
 * tagged with its issueID so setImage can match the bitmap to its row. While the activity is
 * started, a broadcast receiver merges pushed questions into the same list. _isBusyList keeps list
 * requests from overlapping, and _afterID holds the next page number.
 */
package com.lorvario.first.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.first.Adapter.QuestionDataAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Bean.GuiderItem;
import com.lorvario.first.Bean.IssueListResponseBean;
import com.lorvario.first.Bean.PushResponseBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet;
import com.lorvario.first.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class SelfActivity extends BaseActivity {

	/**
	 * Start modes read from the PARAM_START_MODE extra. initView checks only for
	 * _START_MODE_SELF_VIEW, which is also the default, so any other value gives issue-list mode.
	 */
	public static final int _START_MODE_ISSUE_LIST = 1;
	public static final int _START_MODE_SELF_VIEW = 2;
	public static final String PARAM_START_MODE = "param_start_mode";
	
	private static final String TAG = "SelfActivity";
	/**
	 * When true, the guide panel is visible, back exits the app and the header shows a title only;
	 * when false, the panel is hidden and back finishes this activity.
	 */
	private boolean _startModeSelf;
	/**
	 * Set when a list request is sent and cleared when that task succeeds or fails; while it is
	 * set, requestMyQuestions sends nothing and a pull-to-refresh is cancelled.
	 */
	private boolean _isBusyList;
	private static final int _TASK_ID_GET_LIST = 1;
	private static final int _TASK_ID_GET_GUIDE_INFO = 2;
	private static final int _TASK_ID_GET_IMAGE = 3;
	private static final int _TASK_ID_GET_SELF_IMAGE = 4;

	private XListView _lv = null; 
	private List<QuestionItem> _questionList = null;
	private TextView _textViewRealName;
	private TextView _textViewSource;
	private TextView _textViewAnwserCount;
	private TextView _textViewScore;
	private TextView _textViewRank;
	private ImageView _imageViewGuideHead;
	private View _layoutGuideInfo;
	private GuiderItem _guiderItem;
	/**
	 * Page number sent with the next list request; 0 starts from the first page. A response with
	 * currentPage 2 sets it to 3.
	 */
	private int _afterID;
	private QuestionDataAdapter _adapter = null;
	private String _userID;

	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		if (task.getTaskId() == _TASK_ID_GET_LIST){
			// Both indicators are stopped, because either a refresh or a load-more may have
			// started this request.
			_lv.stopLoadMore();
			_lv.stopRefresh();
			_lv.setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());
			
			try {
				IssueListResponseBean ir = new IssueListResponseBean();
				ir.parseJson(result.getResponse());
				// The page number advances even when the returned page is empty.
				_afterID = ir.currentPage + 1;
				
				if (ir != null && ir.issueList != null && ir.issueList.size() != 0){
					_adapter.merge(ir.issueList);
					
					// The whole list is scanned, not just the new page, so an earlier row whose
					// image has not arrived yet is requested again.
					for (QuestionItem q : _questionList){
						if (q.headImage == null){
							requestImage(q.user_head_portrait, q.issueID);	
						}
					}
					_adapter.notifyDataSetChanged();
				}else{
					// show tip. no more results!
					Toast.makeText(this, R.string.msg_no_more_result, Toast.LENGTH_SHORT).show();
				}
				
				getUnreadStatus();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after the try block, so a response that fails to parse still lets the next
			// request go out.
			_isBusyList = false;
		} else if (task.getTaskId() == _TASK_ID_GET_IMAGE){

			// The user tag is the issueID that requestImage attached to the request.
			Object tag = result.request.getUserTag();
			setImage(tag, result.getResponseBitmap());

		}else if (task.getTaskId() == _TASK_ID_GET_SELF_IMAGE){
			if (result.getResponseBitmap() != null){
				_guiderItem.headImage = result.getResponseBitmap();
				refreshView();
			}
		}else if (task.getTaskId() == _TASK_ID_GET_GUIDE_INFO){
			
		}

		return super.onTaskSuccess(task, result);
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if (task.getTaskId() == _TASK_ID_GET_LIST){
			_isBusyList = false;
			_lv.stopLoadMore();
			_lv.stopRefresh();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		return super.onTaskFailure(task, result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self);
		
		initView();
		
		// _guiderItem was filled from GlobalData by refreshView inside initView, so it must run
		// first.
		requestHeadImage(_guiderItem.headPortrait);
	}

	/**
	 * Stores the bitmap on the first row whose issueID equals the tag. If no row matches, for
	 * example because a refresh cleared the list before the image arrived, the bitmap is dropped.
	 */
	private void setImage(Object tag, Bitmap bmp){
		if (tag != null && bmp != null){
			for(QuestionItem q : _questionList){
				if (q.issueID.equals(tag)){
					q.headImage = bmp;
					_adapter.notifyDataSetChanged();
					return ;
				}
			}
		}
	}

	/**
	 * Skipped without a URL or an issueID, because the issueID is the only key that routes the
	 * bitmap back to its row.
	 */
	private void requestImage(String url, Object issueID){
		if (url != null && url.length() > 0 && issueID != null)
			requestNewImageTask(url, _TASK_ID_GET_IMAGE, issueID);
	}
	
	private void requestHeadImage(String url){
		if (url != null && url.length() > 0)
			requestNewImageTask(url, _TASK_ID_GET_SELF_IMAGE, 0);
	}
    
    DataReceiver _receiver; 
	@Override
	protected void onStart() {
		// A fresh receiver is registered on each start and removed in onStop. Only senders that
		// hold Constants.PERMISSION_APP_BROADCAST can reach it.
		_receiver = new DataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION);
		registerReceiver(_receiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
		
		
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		unregisterReceiver(_receiver);
		super.onStop();
	}

	private void requestMyQuestions(){
		if (!_isBusyList){
			_isBusyList = true;
			requestNewSimplePostTask(_TASK_ID_GET_LIST, ServiceNet.getParamMyFetchIssueList(_userID, _afterID));
		}
	}
	
	private void requestMyInfo(){
		requestNewSimplePostTask(_TASK_ID_GET_GUIDE_INFO, ServiceNet.getParamLogin(getConfig().getLoginName(), getConfig().getLoginPassword()));
	}
	
	
	private void initView(){
		_afterID = 0;
		_userID = getConfig().getUserId();
		int startMode = getIntent().getIntExtra(PARAM_START_MODE, _START_MODE_SELF_VIEW);
		if (startMode == _START_MODE_SELF_VIEW){
			_startModeSelf = true;
		}else{
			_startModeSelf = false;
		}
		
		_layoutGuideInfo = findViewById(R.id.layoutGuideInfo);
		_textViewRealName = (TextView)findViewById(R.id.textViewRealName);
		_textViewSource = (TextView)findViewById(R.id.textViewSource);
		_textViewAnwserCount = (TextView)findViewById(R.id.textViewAnswerCount);
		_textViewScore = (TextView)findViewById(R.id.textViewScore);
		_textViewRank = (TextView)findViewById(R.id.textViewRank);
		_imageViewGuideHead = (ImageView)findViewById(R.id.imageViewGuiderHead);
		_lv = (XListView)findViewById(R.id.listView);
		
		_layoutGuideInfo.setVisibility(_startModeSelf ? View.VISIBLE : View.GONE);
		
		setBackMode(_startModeSelf ? BACK_MODE_EXIT_APP : BACK_MODE_FINISH_ME);
		initHeader(_startModeSelf ? HEADER_MODE_TITLE : HEADER_MODE_BACK_TITLE);
		
		GuiderItem gi = GlobalData.getInstance().guiderItem;
		setTitleText(gi.realName);
		
		_lv.setPullRefreshEnable(true);
		_lv.setPullLoadEnable(true);
		_lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// If a request is already in flight, the gesture is ended instead of clearing the
				// list under a pending response.
				if (_isBusyList) { _lv.stopRefresh(); return; }
				// Resetting the page and clearing the list lets the response rebuild the list from
				// the first page.
				_afterID = 0;
				clearList();
				requestMyQuestions();
			}
			@Override
			public void onLoadMore() {
				requestMyQuestions();
			}
		});

		// This list is handed to the adapter. clearList and setImage change it directly and then
		// notify the adapter.
		_questionList = new ArrayList<QuestionItem>();
		_adapter = new QuestionDataAdapter(this, _questionList, true);
		_lv.setAdapter(_adapter);

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				goChatActivity((QuestionItem)_lv.getItemAtPosition(position));
			}
		});
		
		// Fills the panel before the first list and info requests go out.
		refreshView();
		requestMyQuestions();
		requestMyInfo();
	}
	
	private void refreshView(){
		
		// GlobalData is read again on each call, so changes made elsewhere appear on resume.
		_guiderItem = GlobalData.getInstance().guiderItem;
		if (_guiderItem != null){
			_textViewRealName.setText(_guiderItem.realName);
			_textViewAnwserCount.setText("" + _guiderItem.anwseredQuestion);
			_textViewRank.setText("" + _guiderItem.rank);
			_textViewScore.setText("" + _guiderItem.score);
			if (_guiderItem.headImage != null){
				_imageViewGuideHead.setImageBitmap(_guiderItem.headImage  );
			}
			setTitleText(_guiderItem.realName);
		}
		
		_adapter.notifyDataSetChanged();
	}
	
	private void clearList(){
		if (_questionList != null)
			_questionList.clear();
		_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		
		getUnreadStatus();
		_adapter.notifyDataSetChanged();
		refreshView();
		
		// The flag forces a reload from page 0 and is cleared here, so each request for a reload
		// is acted on once.
		if (GlobalData.getInstance().forceRefreshSelf){
			_afterID = 0;
			GlobalData.getInstance().forceRefreshSelf = false;
			requestMyQuestions();
		}
		
		super.onResume();
	}
	
	public void onViewGuiderInfoClick(View v){
		Intent iGuideInfo = new Intent(this, GuiderInfoActivity.class);
		iGuideInfo.putExtra(GuiderInfoActivity.KEY_START_MODE, GuiderInfoActivity.START_MODE_MODIFY_AFTER_REGIST);
		startActivity(iGuideInfo);
	}
	
	/**
	 * Parses one question from the payload's JSON text, merges it and requests its head image if
	 * needed. Any exception is ignored.
	 */
	private synchronized void onReceivePush2(Serializable data){
		try {
			if (data != null && data.toString() != null && data.toString().length() > 0){
				QuestionItem prb = new QuestionItem();
				JSONObject jo = new JSONObject(data.toString());
				prb.parseJsonItem(jo);
				_adapter.merge(prb);
				if (prb.headImage == null){
					requestImage(prb.user_head_portrait, prb.issueID);	
				}
				_adapter.notifyDataSetChanged();
			}
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Merges the parsed myIssueList only when parseJson reports success, then requests any head
	 * images still missing.
	 */
	private synchronized void onReceivePush(Serializable data){
		PushResponseBean prb = new PushResponseBean();
		if (prb.parseJson(data.toString())){
			_adapter.merge(prb.myIssueList);
			
			for (QuestionItem q : _questionList){
				if (q.headImage == null){
					requestImage(q.user_head_portrait, q.issueID);	
				}
			}
			getUnreadStatus();
			_adapter.notifyDataSetChanged();
		}
	}
	
	private class DataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// A missing extras bundle throws here; the catch prints the exception and the
				// broadcast is ignored.
				Serializable data = intent.getExtras().getSerializable(Constants.KEY_SERVICE_DATA_NEW_MY_QUESTION);
				if (data != null){
					onReceivePush(data);
				}	
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}
	
	private void getUnreadStatus(){
	}

}
