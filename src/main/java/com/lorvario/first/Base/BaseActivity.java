/*
 * Base activity that other screens extend, so they share a header, network task handling, image
 * picking and dialogs. initHeader looks up the header views by id, so it must run after the
 * content view is set; it routes their clicks to overridable hooks, and setHeaderMode and the tab
 * methods then work on the views it found. Network tasks created here all report to one listener,
 * which sends each result to onTaskSuccess, onTokenExpired or onTaskFailure. Photo capture or
 * gallery selection ends in onAfterSelectImageOrTakePhoto with a file path. Lifecycle methods
 * register the activity in ActivityStack, report page views to the statistics client and, on
 * resume of screens that GlobalData selects, refresh unread counters. _webTask holds only the
 * newest task, _progressDialog only one dialog at a time, and _noImage one placeholder bitmap
 * shared by every instance.
 */
package com.lorvario.first.Base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaStatistics;
import com.baidu.mobstat.SendStrategyEnum;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.OrderCountByStatusResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Biz.ActivityStack;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Biz.CustomProgressDialog;
import com.lorvario.first.Biz.DefaultMqttConfiguration;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.R;
import com.lorvario.first.Utils.SimpleImageUtil;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.activity.AboutActivity;
import com.lorvario.first.activity.HostActivity;
import com.lorvario.first.activity.LoginActivity;
import com.lorvario.first.activity.OrderDetailActivity;
import com.lorvario.first.activity.SimpleChatActivity;
import com.lorvario.first.mqtt.Connection;
import com.lorvario.first.mqtt.Connections;
import com.lorvario.first.pushbean.PushChatMessageBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	//---------------------------------------------------------
	private final static String _FONT_1 ="fonts/DINCond-Bold.ttf";
	/**
	 * Task id given to the order-count request built by requestGetOrderCounts;
	 * processBaseTaskActions matches this id to parse that response.
	 */
	public final static int TASK_ID_GET_ORDER_COUNTS = -100;
	protected Button _btnBack=null;
	private TextView _txtTitle=null ;
	private Button _btnNewMessage=null ;
	private TextView _btnSelectIssue;//维权
	private TextView _btnSelectOrder;//询盘
	private TextView _txtIsTestVersion;
	private ImageView _tabLineOrder;
	private ImageView _tabLineIssue;
	private TextView _txtUnreadIssue;
	private TextView _txtUnreadOrder;
	/**
	 * Text colours for the selected and unselected issue/order tabs, applied by onSelectOrder and
	 * onSelectIssue.
	 */
	private int _RES_COLOR_HEAD_SELECT = R.color.header_text_color;
	private int _RES_COLOR_HEAD_NON_SELECT = R.color.black_deep;
	private View  _layoutSelectIssue;
	private View  _layoutSelectOrder;
	private TextView _btnCancel ;
    protected TextView _btnSave ;
	private View  _layoutNewMessage;
	private View  _imageViewUnread;
    private long _lastBackPressed;
    /**
     * Values accepted by setHeaderMode; each one picks which header controls become visible.
     */
    public final static int HEADER_MODE_TITLE = 1;
	public final static int HEADER_MODE_BACK_TITLE = 2;
    public final static int HEADER_MODE_BACK_TITLE_NEW_QUESTION = 3;
    public final static int HEADER_MODE_CANCEL_TITLE_SAVE = 4;
    public final static int HEADER_MODE_TITLE_NEW_QUESTION = 5;
    public final static int HEADER_MODE_BACK_CONFIRM = 6;
    public final static int HEADER_MODE_BACK_EDIT = 7;
	public final static int HEADER_MODE_CANCEL_DONE = 8;
	public final static int HEADER_MODE_ISSUE_ORDER = 10;
	/**
	 * Request timeout in milliseconds, 15 * 1000 = 15000; the post builders also use it in place
	 * of any timeout below 5.
	 */
	public final static int DEFAULT_TIMEOUT = 15 * 1000;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int REQUEST_CODE_TAKE_PHOTO=10001;
	public final static int REQUEST_CODE_SELECT_IMAGE=10002;
	public  static final float DELTA_Y = 150.0f;
	public  static final float DELTA_X = 150.0f;
	/**
	 * Placeholder bitmap filled on the first successful getBitmapNoImage call, then reused by
	 * every instance.
	 */
	static Bitmap _noImage=null;
	public 	final  static int FONT_FACE_SLIM=1;

	/**
	 * Positions of the two rows in the chooser list; they must match the order in which onCreate
	 * fills _listSelectImageString.
	 */
	public static final int SELECT_IMAGE_SEL_TAKE_PHOTO = 0;
	public static final int SELECT_IMAGE_SEL_SELECT = 1;

	/**
	 * Modes accepted by goTakeOrSelectImage: camera only, gallery only, or a dialog that offers
	 * both.
	 */
	public static final int SELECT_IMAGE_MODE_TAKE_PHOTO = 1;
	public static final int SELECT_IMAGE_MODE_SELECT = 2;
	public static final int SELECT_IMAGE_MODE_BOTH = 3;

	/**
	 * Chooser labels, filled in onCreate in the order take photo, then select.
	 */
	private List<String> _listSelectImageString;
	/**
	 * Raw Y of the last ACTION_DOWN; onTouchEvent compares the final touch position against it.
	 */
	private float _lastY;
	/**
	 * Newest task built by any request or getNew method; each such call overwrites it.
	 */
	protected  WebServiceTask _webTask;

	//----------
    private  Configurations _config;
	/**
	 * Decides the Back key action in onKeyDown: BACK_MODE_EXIT_APP goes to the home screen, and
	 * any other value, including the default 0, finishes this activity.
	 */
	private int _backMode;

	private FrontiaStatistics _baiduStatistics;

	public static final int BACK_MODE_FINISH_ME = 1;
	public static final int BACK_MODE_EXIT_APP = 2;

	/**
	 * At most one dialog: startProgressDialog creates it only while this is null, and
	 * stopProgressDialog dismisses it and sets it back to null.
	 */
	protected CustomProgressDialog _progressDialog = null;
	public boolean isRequesting() {
		return _isRequesting;
	}
	/**
	 * Set true by requestNewDataTask and requestNewPostTask, and cleared in the listener's finally
	 * block once a result arrives.
	 */
	private boolean _isRequesting = false;

	
	/**
	 * Reached from the listener when the result is TOKEN_EXPIRED: it closes the progress dialog,
	 * shows the expiry message, then logs out through goLogout. It always returns true.
	 */
	public boolean onTokenExpired(GenericTask task, TaskResult result)
	{
		 stopProgressDialog();
		 Toast.makeText(this, R.string.msg_token_expired, Toast.LENGTH_LONG).show();
		 this.goLogout();
		 return true;
	}

	/**
	 * Handles a task that the base class started itself; only TASK_ID_GET_ORDER_COUNTS is
	 * recognised. Its response is parsed, and the counts reach onEventRefreshOrderCount only when
	 * errorCode equals ServiceNet2.ERROR_CODE_SUCCESS. It returns true for every task.
	 */
	public boolean processBaseTaskActions(GenericTask task, TaskResult result)
	{
		if( task.getTaskId() == TASK_ID_GET_ORDER_COUNTS )
		{
			OrderCountByStatusResponseBean bean = new OrderCountByStatusResponseBean();
			bean.parseJson(result.getResponse());
            if( bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS ) {
                onEventRefreshOrderCount(bean);
            }
		}
		return true;
	}
	/**
	 * Default success handler only closes the progress dialog, so an override that still calls it
	 * keeps that behaviour.
	 */
	public boolean onTaskSuccess(GenericTask task, TaskResult result)
	{
		stopProgressDialog();
		return true;
	}
	/**
	 * Default failure handler closes the progress dialog and returns false.
	 */
	public boolean onTaskFailure(GenericTask task, TaskResult result)
	{
		stopProgressDialog();
		return false;
	}
	
	/**
	 * Loads the bold condensed font from assets on each call and applies it to the view with that
	 * id. A missing asset, a missing view or a view that is not a TextView throws; the exception
	 * is printed and ignored.
	 */
	public void setTextViewFont(int ctrlId)
	{
		try
		{
		     // 设置字体       
			  Typeface customFont = Typeface.createFromAsset(getAssets(),_FONT_1);  
		      TextView view=(TextView)findViewById(ctrlId);    
		      view.setTypeface(customFont);  
		} catch (Exception e)
		{
			e.printStackTrace();
		} 		
	
	}
	
	 /**
	  * The view argument is unused. The keyboard is hidden through the decor view's window token,
	  * and nothing happens if the decor view does not exist yet.
	  */
	 public void hideSoftKeyborad(View view) {
	        View v = getWindow().peekDecorView();
	        if (v != null) {
	            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The statistics client is set up and started before super.onCreate. It is given the app's
		// distribution channel, a session timeout and exception logging, and sends on a timed
		// interval.
		_baiduStatistics = FrontiaStatistics.newInstance(this);
		_baiduStatistics.setAppDistributionChannel(UtilCommon.getApplicationChannelValue(this));
		_baiduStatistics.setSessionTimeout(Constants.BAIDU_SESSION_TIMEOUT);
		_baiduStatistics.enableExceptionLog();
		_baiduStatistics.setReportId("YOUR_REPORT_ID");
		_baiduStatistics.start(SendStrategyEnum.SET_TIME_INTERVAL, 10, 10, true);

		// The order of these two adds is what makes the chooser's clicked position 0 mean take
		// photo and 1 mean select.
		_listSelectImageString = new ArrayList<String>();
		_listSelectImageString.add(getString(R.string.select_image_mode_take_photo));
		_listSelectImageString.add(getString(R.string.select_image_mode_select));

		super.onCreate(savedInstanceState);
		// Registering here lets goLogout finish every open screen through ActivityStack; onDestroy
		// removes the entry again.
		ActivityStack.getInstance().add(this);
	}


	/**
	 * Hook that receives the absolute path of the new photo or chosen image, along with the
	 * request code that produced it; the base version only logs them.
	 */
	public void onAfterSelectImageOrTakePhoto(String imageFile, int requestCode)
	{
		MyLog.d(TAG, imageFile + " | " + requestCode);
	}

	/**
	 * Handles only RESULT_OK. A camera result is written to a temporary JPEG, and a gallery result
	 * is resolved to a file path; both then go to onAfterSelectImageOrTakePhoto. Any exception
	 * shows a generic error toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//当结果返回时
		MyLog.d(TAG, requestCode + "/" +resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// This unbraced if covers the whole request-code chain below, so results other than
			// RESULT_OK do nothing.
			if (resultCode == Activity.RESULT_OK)
				if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
					// The camera intent carries no output URI, so the result holds only a small
					// bitmap under the "data" extra.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
					// The bitmap is written at JPEG quality 100 to a new temporary file, because
					// the hook takes a path rather than a bitmap.
					File ff = File.createTempFile("tmpphoto",".jpg");
					FileOutputStream sw = new FileOutputStream(ff);
					sw.write(bs.toByteArray());
					sw.close();

					// The bitmap is recycled only after its bytes are on disk; it cannot be drawn
					// after this.
					bitmap.recycle();
					bs.close();
					onAfterSelectImageOrTakePhoto(ff.getAbsolutePath(), REQUEST_CODE_TAKE_PHOTO);
				} else if (requestCode == REQUEST_CODE_SELECT_IMAGE && data != null) {

					Uri selectedImage = data.getData();
					// A null projection returns every column, and the file path column is then
					// looked up by name.
					Cursor cursor = this.getContentResolver().query(selectedImage, null, null, null, null);
					if(cursor!=null) {
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// If the query returns no rows, moveToFirst leaves the cursor after the
						// last row, so the path is null. If there is no DATA column,
						// getColumnIndex gives -1, so the path is also null. Either way the toast
						// below is shown.
						String picturePath = cursor.isAfterLast() || columnIndex < 0 ? null : cursor.getString(columnIndex);
						cursor.close();

						// The text "null" is treated like a missing path.
						if (picturePath == null || picturePath.equals("null")) {
							Toast.makeText(this, this.getResources().getString(R.string.failed_on_read_image), Toast.LENGTH_SHORT).show();
						} else {
							onAfterSelectImageOrTakePhoto(picturePath, REQUEST_CODE_SELECT_IMAGE);
						}

					}else {
						// With no cursor, for example for a file: URI, the URI's path is used
						// directly as a file path and must exist on disk.
						File file = new File(selectedImage.getPath());
						if(!file.exists())
						{
							Toast.makeText(this, this.getResources().getString(R.string.failed_on_read_image), Toast.LENGTH_SHORT).show();

						}else {
							onAfterSelectImageOrTakePhoto(file.getAbsolutePath(), REQUEST_CODE_SELECT_IMAGE);
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Without CAMERA permission this shows a toast and returns before any camera intent is sent.
	 */
	private void onClickSelectImageTakePhoto()
	{
		if( !isPermittedTakePhoto())
		{
			Toast.makeText(this, this.getResources().getString(R.string.take_photo_failed_to_start), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(i, REQUEST_CODE_TAKE_PHOTO);

	}
	private void onClickSelectImageSelect()
	{

		selectPicFromLocal(REQUEST_CODE_SELECT_IMAGE);
	}
	/**
	 * BOTH shows a single-choice dialog with take photo preselected; TAKE_PHOTO and SELECT skip
	 * the dialog. Any other mode value does nothing.
	 */
	public void goTakeOrSelectImage(int mode)
	{
		if( mode == SELECT_IMAGE_MODE_BOTH) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses the chooser and consumes the key; other keys pass through.
					if (keyCode != KeyEvent.KEYCODE_BACK)
						return false;
					dialog.dismiss();
					return true;
				}
			});

			int selected = SELECT_IMAGE_SEL_TAKE_PHOTO;
			builder.setCancelable(true).setSingleChoiceItems(getTakeOrSelectImageAdapter(_listSelectImageString),
					selected, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// Any clicked position other than SELECT_IMAGE_SEL_SELECT starts the
							// camera path; the dialog closes after either action.
							if (i == SELECT_IMAGE_SEL_SELECT)
								onClickSelectImageSelect();
							else
								onClickSelectImageTakePhoto();
							dialogInterface.dismiss();
						}
					}).show();
		}else
		if( mode == SELECT_IMAGE_MODE_TAKE_PHOTO ) {
			onClickSelectImageTakePhoto();
		}else if( mode == SELECT_IMAGE_MODE_SELECT)
		{
			onClickSelectImageSelect();
		}
	}
	/**
	 * The unread order badge is the sum of paid, returns and exchanges; for example 2 + 1 + 0 = 3
	 * is passed to HostActivity.refreshOrderUnread.
	 */
	public void onEventRefreshOrderCount(OrderCountByStatusResponseBean bean) {
		int cnt = bean.paid + bean.returns + bean.exchanges;
		HostActivity.refreshOrderUnread(this,cnt);
	}
	/**
	 * The task is built with an empty URL and no parameters, then handed to
	 * ServiceNet2.reqOrderCountByStatus. Building it also replaces _webTask.
	 */
	public void requestGetOrderCounts() {
		WebServiceTask task = this.getNewSimplePostTask(TASK_ID_GET_ORDER_COUNTS);
		ServiceNet2.reqOrderCountByStatus(task);
	}
	@Override
	protected void  onStart()
	{
		MyLog.d(getLocalClassName(), "onStart");
		super.onStart();
	}
	@Override
	protected void  onRestart()
	{
		MyLog.d(getLocalClassName(), "onRestart");
		super.onRestart();
	}
	@Override
	protected void  onResume()
	{
		MyLog.d(getLocalClassName(), "onResume");
		// Only activities that GlobalData selects refresh the chat, main and order unread
		// counters, and they do so on every resume.
		if( GlobalData.getInstance().isRequestOrderCountActivity(this) ) {
			HostActivity.refreshChatUnread(this);
			HostActivity.refreshMainUnread(this);
			requestGetOrderCounts();
		}
		// The page view starts here and ends in onPause, so the two calls stay paired.
		_baiduStatistics.pageviewStart(this,getLocalClassName());
		super.onResume();
	}
	@Override
	protected void  onPause()
	{
		MyLog.d(getLocalClassName(), "onPause");
		_baiduStatistics.pageviewEnd(this,null);
		super.onPause();
	}
	@Override
	protected void  onStop()
	{
		MyLog.d(getLocalClassName(), "onStop");
		// An explicit garbage collection request each time the activity stops.
		System.gc();
		super.onStop();
	}
	@Override
	protected void  onDestroy()
	{
		MyLog.d(getLocalClassName(), "onDestroy");
		// Leaving the stack here keeps goLogout and ActivityStack lookups from reaching a
		// destroyed activity.
		ActivityStack.getInstance().delete(this);
		super.onDestroy();
	}

	public void selectPicFromLocal(int reqCode) {
		try {
			Intent intent;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, reqCode);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.failed_on_read_image), Toast.LENGTH_SHORT).show();
		}
	}
	public File compressImage(String filePath)
	{
		// Passes 480000 as the size argument to the two-argument version.
		return this.compressImage(filePath,480000);
	}
	/**
	 * Decodes the file through SimpleImageUtil.tryGetBitmap with -1 and size, then writes it at
	 * JPEG quality 100 to a new temporary file. The source file is untouched. Any exception,
	 * including one from a null bitmap, returns null, so callers must check the result.
	 */
	public File compressImage(String filePath,int size)
	{
		File tmpFile;
		try {
			Bitmap thumb = SimpleImageUtil.tryGetBitmap(filePath,-1,size);
			tmpFile = File.createTempFile("tmp_image_",".jpg");
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, bs);
			FileOutputStream sw = new FileOutputStream(tmpFile);
			sw.write(bs.toByteArray());
			sw.close();
			bs.close();
		} catch (Exception e) {
			tmpFile = null;
		}
		return tmpFile;
	}

	//------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent){
		// DOWN records Y and MOVE is ignored; any other action, such as UP or CANCEL, compares
		// against the recorded Y. A positive difference calls onTouchMoveDown, and zero or
		// negative calls onTouchMoveUp. For example, down at 300 and up at 450 gives 150 > 0, so
		// onTouchMoveDown. No minimum distance is applied.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_lastY = motionEvent.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				float curY = motionEvent.getRawY();
				if (curY - _lastY > 0.0f) {
					onTouchMoveDown();
				} else {
					onTouchMoveUp();
				}
		}

		// The event is still passed to super, so default handling continues after the hooks.
		return super.onTouchEvent(motionEvent);
	}
	/**
	 * Empty swipe hooks called from onTouchEvent.
	 */
	public void onTouchMoveDown(){
	}
	public void onTouchMoveUp(){
	}

	/**
	 * String-mode request whose result returns through _webListener; _isRequesting stays true
	 * until that listener runs.
	 */
	public void requestNewDataTask(String url , int taskID)
	{
		_isRequesting = true;
		_webTask = WebServiceTask.getNewTask(taskID, url,
				_webListener, TaskParams.REQ_MODE_STRING);
		_webTask.setContext(this);
		_webTask.execute();
	}
	/**
	 * Same as above, with request parameters attached before execution.
	 */
	public void requestNewDataTask(String url , int taskID, Map<String, String> params )
	{
		_isRequesting = true;
		_webTask = WebServiceTask.getNewTask(taskID, url,
				_webListener, TaskParams.REQ_MODE_STRING);
		_webTask.getRequestParam().setRequestParams(params);
		_webTask.execute();
	}
	/**
	 * Image-mode request; index is stored as the request's user tag so the result can be matched
	 * to its item.
	 */
	public void requestNewImageTask(String url , int taskID, Object index)
	{
		_webTask = WebServiceTask.getNewTask(taskID, url,
				_webListener, TaskParams.REQ_MODE_IMAGE);
		_webTask.setContext(this);
		_webTask.execute();
		_webTask.getRequestParam().setUserTag(index);
	}
	/**
	 * File-download request; index is stored as the user tag, as in the image request.
	 */
	public void requestNewDownloadTask(String url , int taskID,Object index)
	{
		_webTask = WebServiceTask.getNewTask(taskID, url,
				_webListener, TaskParams.REQ_MODE_DOWNLOAD_FILE);
		_webTask.setContext(this);
		_webTask.execute();
		_webTask.getRequestParam().setUserTag(index);
	}
	/**
	 * POST to the given URL with parameters; this also marks a request as running.
	 */
	public void requestNewPostTask(String url , int taskID, Map<String, String> params )
	{
		_isRequesting = true;
		_webTask = WebServiceTask.getNewTask(taskID, url,
				_webListener, TaskParams.REQ_MODE_POST);
		_webTask.setContext(this);
		_webTask.getRequestParam().setRequestParams(params);
		_webTask.execute();
	}
	/**
	 * Every overload of requestNewSimplePostTask ends in the five-argument version, filling null
	 * files, null tag or DEFAULT_TIMEOUT as needed.
	 */
	public void requestNewSimplePostTask(int taskID,Map<String, String> params  ,Object tag ,Map<String, File> files ) {
		requestNewSimplePostTask( taskID,params  ,tag , files , DEFAULT_TIMEOUT);
	}
	/**
	 * Posts to ServiceNet.SVC_URL_BASE. A timeout below 5 is replaced, so 0 becomes 15000 while 5
	 * is kept. This does not set _isRequesting.
	 */
	public void requestNewSimplePostTask(int taskID,Map<String, String> params  ,Object tag ,Map<String, File> files , int timeOut ) {
		_webTask = WebServiceTask.getNewTask(taskID, ServiceNet.SVC_URL_BASE,
				_webListener, TaskParams.REQ_MODE_POST);
		_webTask.setTag(tag);
		int timeout = timeOut;
		if(timeOut<5) timeout =DEFAULT_TIMEOUT;
		_webTask.getRequestParam().setTimeout(timeout);
		_webTask.getRequestParam().setRequestParams(params);
		_webTask.getRequestParam().setReqFiles(files);
		_webTask.setContext(this);
		_webTask.execute();
	}
	public void requestNewSimplePostTask(int taskID,Map<String, String> params  ,Object tag ) {
		requestNewSimplePostTask(taskID, params , tag ,null,DEFAULT_TIMEOUT);

	}
	public void requestNewSimplePostTask(int taskID,Map<String, String> params ) {
		requestNewSimplePostTask(taskID, params , null);
	}
	/**
	 * Returns a POST task with an empty URL and no parameters, not yet executed; the caller must
	 * execute it.
	 */
	public WebServiceTask getNewSimplePostTask(int taskID)
	{
		return getNewSimplePostTask(taskID,"", null,null,null,DEFAULT_TIMEOUT);
	}
	/**
	 * Builds a task the same way as requestNewSimplePostTask, but with the caller's URL, and
	 * returns it without executing it. The context is set on both the request parameters and the
	 * task. Like the other builders, it overwrites _webTask.
	 */
	public WebServiceTask getNewSimplePostTask(int taskID,String requestUrl,Map<String, String> params  ,Object tag ,Map<String, File> files ,int timeOut ) {
		_webTask = WebServiceTask.getNewTask(taskID, requestUrl,
				_webListener, TaskParams.REQ_MODE_POST);
		_webTask.setTag(tag);
		int timeout = timeOut;
		if(timeOut<5) timeout =DEFAULT_TIMEOUT;
		_webTask.getRequestParam().setTimeout(timeout);
		_webTask.getRequestParam().setRequestParams(params);
		_webTask.getRequestParam().setReqFiles(files);
		_webTask.getRequestParam().setContext(this);
		_webTask.setContext(this);
		MyLog.d(TAG, "mode = " + _webTask.getRequestParam().getRequestMode());
		return _webTask;
	}
	/**
	 * Uses the response bitmap, or the shared placeholder when there is none; the result can still
	 * be null if the placeholder asset fails to load.
	 */
	public Bitmap getItemImage(TaskResult result )
	{
		Bitmap bmp = result.getResponseBitmap();
		if( bmp == null ) {
			bmp = getBitmapNoImage();
		}
		return bmp;
	}
	public int getBackMode() {
		return _backMode;
	}

	public void setBackMode(int mode) {
		_backMode = mode;
	}
	/**
	 * Created once on first use and kept for the life of this activity.
	 */
	public Configurations getConfig()
	{
		if(_config == null) {
			_config = new Configurations(this);
		}
		return _config;
	}
	/**
	 * One listener shared by every task created here. It routes by result type, and an exception
	 * thrown by a handler is shown as a system error dialog with its stack trace. The finally
	 * block clears _isRequesting whatever the outcome.
	 */
	private  TaskAdapter _webListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
			try {
				if( result.result == TaskResult.TASK_RESULT.SUCCESS ) {
					BaseActivity.this.onTaskSuccess(task,result);
				}else if( result.result== TaskResult.TASK_RESULT.TOKEN_EXPIRED )
				{
					BaseActivity.this.onTokenExpired(task,result);
				}else
				{
					BaseActivity.this.onTaskFailure(task,result);
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
				showSystemErrorDialog(ex);
			}finally
			{
				_isRequesting = false;
			}
        }

    };
	//----------------------------------------------------------------
    public void askForLogin(boolean allowClose){
    	// The login screen opens only when not already logged in. allowClose travels as
    	// PARAM_KEY_ALLOW_CLOSE.
    	if( !GlobalData.getInstance().isAlreadyLogin() ) {
			// allowClose travels as PARAM_KEY_ALLOW_CLOSE.
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra(LoginActivity.PARAM_KEY_ALLOW_CLOSE, allowClose);
	    	startActivity(intent);
    	}    		
    }
	/**
	 * A push message opens its thread as not closed. selectedQuestion is cleared so the chat
	 * screen does not pick up an earlier question, and the push bean itself travels in the intent.
	 */
	public void goChatActivity(PushChatMessageBean q)
	{
		Intent intent = new Intent(this,SimpleChatActivity.class);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_THREAD_ID,q.threadID);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_THREAD_TYPE, q.threadType );
		intent.putExtra(SimpleChatActivity.KEY_PARAM_IS_CLOSED, false );
		intent.putExtra(SimpleChatActivity.KEY_PARAM_TARGET_USER_ID, q.userID);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_CHAT_TITLE,q.userNick);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_PUSH_BEAN, q);
		GlobalData.getInstance().selectedQuestion = null;
		startActivity(intent);
	}
	/**
	 * An issue thread counts as closed when its status is ISSUE_STATUS_CLOSED. The question is
	 * also shared through GlobalData.selectedQuestion.
	 */
	public void goChatActivity(QuestionItem q)
	{
		Intent intent = new Intent(this,SimpleChatActivity.class);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_THREAD_ID,q.issueID);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_THREAD_TYPE, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE );
		intent.putExtra(SimpleChatActivity.KEY_PARAM_IS_CLOSED, q.status==QuestionItem.ISSUE_STATUS_CLOSED );
		intent.putExtra(SimpleChatActivity.KEY_PARAM_TARGET_USER_ID, q.targetUserID);
	    intent.putExtra(SimpleChatActivity.KEY_PARAM_CHAT_TITLE,q.userNick);
	    GlobalData.getInstance().selectedQuestion = q;
	    startActivity(intent);
	}
	/**
	 * An order thread counts as closed when its status is ORDER_STATUS_CLOSED. The order is also
	 * shared through GlobalData.selectedOrder.
	 */
	public void goChatActivity(OrderItemBean q)
	{
		Intent intent = new Intent(this,SimpleChatActivity.class);
		intent.putExtra(SimpleChatActivity.KEY_PARAM_THREAD_ID,q.getOrderID());
		intent.putExtra(SimpleChatActivity.KEY_PARAM_THREAD_TYPE, ChatMessageItem.CHAT_THREAD_TYPE_ORDER );
		intent.putExtra(SimpleChatActivity.KEY_PARAM_IS_CLOSED, q.status==OrderItemBean.ORDER_STATUS_CLOSED );
		intent.putExtra(SimpleChatActivity.KEY_PARAM_TARGET_USER_ID, q.getCustomerUserID());
		intent.putExtra(SimpleChatActivity.KEY_PARAM_CHAT_TITLE,q.customerName );
		GlobalData.getInstance().selectedOrder = q;
		startActivity(intent);
	}
	
	public void goViewOrderDetail(OrderItemBean bean)
	{
		// start mode of the order detail page, chosen by order status
		int mode = OrderDetailActivity.START_MODE_VIEW_ORDER;
		// For example, ORDER_STATUS_RETURN_REQ opens START_MODE_RETURN; any status not listed
		// keeps START_MODE_VIEW_ORDER.
		if( bean.status == OrderItemBean.ORDER_STATUS_UNSEND ) {
			mode = OrderDetailActivity.START_MODE_SEND_GOODS;
		}else if( bean.status == OrderItemBean.ORDER_STATUS_RETURN_REQ ) {
			mode = OrderDetailActivity.START_MODE_RETURN;
		}else if( bean.status == OrderItemBean.ORDER_STATUS_EXCHANGE_REQ ) {
			mode = OrderDetailActivity.START_MODE_EXCHANGE;
		}
		goViewOrderDetail(bean,mode);
	}
	/**
	 * The order reaches the detail screen through GlobalData.selectedOrder; only the start mode
	 * goes in the intent.
	 */
	public void goViewOrderDetail(OrderItemBean bean,int mode) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		GlobalData.getInstance().selectedOrder = bean;
		intent.putExtra(OrderDetailActivity.KEY_START_MODE, mode);
		startActivity(intent);
	}
	/**
	 * Steps in order: clear the stored login, finish every stacked activity, disconnect the MQTT
	 * connection for this client handle if one exists, then open the login screen unless a
	 * LoginActivity is still on the stack.
	 */
	public void goLogout() {
			getConfig().clearLoginInfo();
			ActivityStack.getInstance().finish(null);
			Connection connection = Connections.getInstance(this).getConnection(DefaultMqttConfiguration.getClientHandle(this));
			if(connection!=null)connection.disconnect();
			if( ActivityStack.getInstance().get(LoginActivity.class) == null ) {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
	}
	public void startProgressDialog()
	{
    	// Shows the default progress text.
    	startProgressDialog(R.string.msg_progress_text);
	}
	public void startProgressDialog(int resId)
	{
    	startProgressDialog(getString(resId));
	}
	public void bindProgressDialog(WebServiceTask task)
	{
		// Expects a dialog that startProgressDialog has already created.
		_progressDialog.bind(task);
	}
	public String getMyContactString()
	{
		// Fills the {0}, {1} and {2} placeholders with store name, real name and mobile; for
		// example "{0}: {1} {2}" becomes "Shop: Name 123".
		return this.getResources().getString(R.string.msg_guide_contact).
				replace("{0}",getConfig().getUserStoreName()).
				replace("{1}",getConfig().getUserRealName()).
				replace("{2}",getConfig().getUserMobile());

	}
	public void startProgressDialog(String msg)
	{
		// If a dialog already exists the call does nothing, and the new message is not applied;
		// setProgressMsg changes the text of a dialog that is showing. The dialog cannot be
		// cancelled by the user.
		if(_progressDialog == null)
		{

			try{  
				_progressDialog = new CustomProgressDialog(this);
				_progressDialog.setCancelable(false);
				_progressDialog.setMessage(msg);
				_progressDialog.show();
			}catch(Exception e)  
			{  
				e.printStackTrace();  
			}  
		}
	}
	/**
	 * Setting the field back to null lets the next startProgressDialog build a fresh dialog.
	 */
	public void stopProgressDialog()
	{
		try {  
            if(_progressDialog != null)  
            {  
            	_progressDialog.dismiss();  
            	_progressDialog = null;  
            }  
        }catch(Exception e)  
        {  
            e.printStackTrace();  
        } 
	}
    public void setProgressMsg(String msg)
    {
         if( _progressDialog != null )
         {
        	 _progressDialog.setMessage(msg);
         }
    }
    /**
     * Back and OK both dismiss the dialog, and both also finish the activity when finishThis is
     * true. An exception while building or showing it is printed and ignored.
     */
    public void showErrorDialog(String msg,final boolean finishThis)
    {
		try{  
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	         builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        	 
	        	@Override  
	        	public boolean onKey(DialogInterface dialog, int keyCode,  
	        			KeyEvent event) {  
	        		boolean notIntercept = false;  
	        		if(keyCode == KeyEvent.KEYCODE_BACK)
	        		{  
	        			dialog.dismiss();  
	        			if(finishThis) BaseActivity.this.finish();
	        			return true;  
	        		}
	        		return notIntercept;  
	        	}  
	          });

	         builder.setMessage(msg)  
	               .setTitle(R.string.error)  
	               .setCancelable(true)  
	               .setIcon(android.R.drawable.ic_dialog_alert)  
	               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {   
	                   public void onClick(DialogInterface dialog, int id) {
	                       dialog.dismiss();
	                       if(finishThis) BaseActivity.this.finish();
	                   }   
	               })
	               .show();   
	      }  
	      catch(Exception e)  
	      {  
	    	  e.printStackTrace();  
	      }  
   }

	/**
	 * Opens HostActivity and switches the shared tab host to its first tab if one is registered;
	 * errors are ignored.
	 */
	private void goMainActivity() {
		try {
			Intent ii = new Intent(this, HostActivity.class);
			startActivity(ii);
			if (GlobalData.getInstance().tabHost != null) {
				GlobalData.getInstance().tabHost.setCurrentTab(0);
			}
		} catch (Exception e) {
		}
	} 
    public void showWrongResponseDialog()
    {
    	showErrorDialog("System Error , Wrong Response.");
    }
	public void  showErrorDialog(String msg)
	{
		showErrorDialog(msg,false);
	}
    public void showNetworkErrorDialog(String msg)
    {
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    public void showNetworkErrorDialog()
    {
    	String msg = getString(R.string.connect_failuer_toast);
		// NETWORK_STATUS_NONE from isNetWorkAvaliable selects the network-unavailable text; any
		// other value keeps the generic failure text.
		int netStatus = UtilCommon.isNetWorkAvaliable(this);
		if(netStatus == UtilCommon.NETWORK_STATUS_NONE) {
			msg =  getString(R.string.network_unavailable);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
  
	/**
	 * The message holds the exception text, then one indented line per stack frame, each ending in
	 * CRLF. It is shown without finishing the activity.
	 */
	public void showSystemErrorDialog(Exception ex)
	{
		String s = "";    	
		s += "System Error.\r\n"+ex.getMessage()+"\r\n";
		for(int i=0;i<ex.getStackTrace().length;i++)
		{
			s+= "  "+ex.getStackTrace()[i]+"\r\n";
		}
		showErrorDialog(s);
	}
	//------------------------------
	public void setHeaderMode(int mode)
	{
		// Every optional control is hidden first, null-safely, and then the chosen mode shows only
		// what it needs. The cases use the views without null checks, so a view missing from the
		// layout throws, and the catch leaves the header partly set. HEADER_MODE_TITLE and unknown
		// values leave all of them hidden.
		try {
			if (_btnBack != null) _btnBack.setVisibility(View.GONE);
			if (_btnNewMessage != null) _btnNewMessage.setVisibility(View.GONE);
			if (_btnCancel != null) _btnCancel.setVisibility(View.GONE);
			if (_btnSave != null) _btnSave.setVisibility(View.GONE);
			if (_layoutNewMessage != null) _layoutNewMessage.setVisibility(View.GONE);
			if (_imageViewUnread != null) _imageViewUnread.setVisibility(View.GONE);
			if (_layoutSelectIssue != null) _layoutSelectIssue.setVisibility(View.GONE);
			if (_layoutSelectOrder != null) _layoutSelectOrder.setVisibility(View.GONE);

			switch (mode)
			{
				case HEADER_MODE_TITLE: {
					break;
				}
				case HEADER_MODE_TITLE_NEW_QUESTION: {
					// INVISIBLE rather than GONE keeps the back button's space, so the header
					// layout does not shift.
					_btnBack.setVisibility(View.INVISIBLE);
					_btnNewMessage.setVisibility(View.VISIBLE);
                    _layoutNewMessage.setVisibility(View.VISIBLE);
					break;
				}
				case HEADER_MODE_CANCEL_TITLE_SAVE: {
                    _btnCancel.setVisibility(View.VISIBLE);
					_btnSave.setText(R.string.button_save);
					_btnSave.setVisibility(View.VISIBLE);
					break;
				}
				case HEADER_MODE_BACK_TITLE: {
					_btnBack.setVisibility(View.VISIBLE);
                    _layoutNewMessage.setVisibility(View.INVISIBLE);
					break;
				}
				case HEADER_MODE_BACK_TITLE_NEW_QUESTION: {
					_btnBack.setVisibility(View.VISIBLE);
                    _layoutNewMessage.setVisibility(View.VISIBLE);
					break;
				}
				case HEADER_MODE_BACK_CONFIRM: {
					_btnBack.setVisibility(View.VISIBLE);
					_btnSave.setText(R.string.ok);
					_btnSave.setVisibility(View.VISIBLE);
					break;
				}
				case HEADER_MODE_ISSUE_ORDER:{
					_layoutSelectIssue.setVisibility(View.VISIBLE);
                    _layoutSelectOrder.setVisibility(View.VISIBLE);
					// The title is hidden only in this mode; no other case makes it visible again.
					_txtTitle.setVisibility(View.GONE);
					break;
				}
				case HEADER_MODE_BACK_EDIT: {
					_btnBack.setVisibility(View.VISIBLE);
					_btnSave.setText("编辑");
					_btnSave.setVisibility(View.VISIBLE);
					break;
				}
				case HEADER_MODE_CANCEL_DONE: {
					_btnCancel.setVisibility(View.VISIBLE);
					_btnSave.setText("完成");
					_btnSave.setVisibility(View.VISIBLE);

					break;
				}

			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public  void   initHeader(){
		 initHeader(HEADER_MODE_BACK_TITLE);
	}
	/**
	 * Looks up every header view by id; any view the layout lacks stays null and gets no listener.
	 * Back and Cancel both go to onBackClick. The test-version label is filled and then hidden.
	 * setHeaderMode runs last, and any exception is swallowed.
	 */
	public  void   initHeader(int headerMode)
	{
		try {
			  _txtTitle = (TextView)findViewById(R.id.txtHeaderTitle);
			  _btnBack=(Button)findViewById(R.id.btnHeaderGoBack);
	          _btnNewMessage =(Button) findViewById(R.id.btnHeaderNewMessage);
	          _btnCancel =(TextView) findViewById(R.id.btnHeaderCancel);
	          _btnSave =(TextView) findViewById(R.id.btnHeaderSave);
			  _layoutNewMessage = findViewById(R.id.layoutHeadrNewMessage);
			  _imageViewUnread =  (ImageView) findViewById(R.id.imageViewUnread);
			  _btnSelectIssue =(TextView) findViewById(R.id.btnHeaderSelectIssue);
		      _btnSelectOrder =(TextView) findViewById(R.id.btnHeaderSelectOrder);
			  _txtUnreadIssue =(TextView) findViewById(R.id.textViewUnreadIssue);
			  _txtUnreadOrder =(TextView) findViewById(R.id.textViewUnreadOrder);
			  _tabLineIssue = (ImageView)findViewById(R.id.id_tab_line_issue);
			  _tabLineOrder = (ImageView)findViewById(R.id.id_tab_line_order);
			  _layoutSelectIssue = findViewById(R.id.layoutSelectIssue);
              _layoutSelectOrder = findViewById(R.id.layoutSelectOrder);
			  _txtIsTestVersion = (TextView)findViewById(R.id.txtTestVersion);
			  if (_txtIsTestVersion != null) {
				  // The label tells the sandbox server from the production one, based on
				  // getConfig().isServerSandbox().
				  _txtIsTestVersion.setText("测试版(" + (getConfig().isServerSandbox() ? "Sand" : "Prod") + ")");
				  _txtIsTestVersion.setVisibility(View.GONE);
			  }
			 //---------------------------------------------------
	        if(_btnBack!=null) {
	                _btnBack.setOnClickListener(new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick(View arg0)
	                    {
	                        onBackClick(arg0);
	                    }
	                });
	          }
	        if(_btnCancel !=null) {
	            _btnCancel.setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View arg0)
	                {
	                	   onBackClick(arg0);
	                }
	            });
	        }
			if(_btnSave!=null) {
				_btnSave.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						onSaveClick(arg0);
					}
				});
			}
			if(_btnNewMessage !=null) {
				_btnNewMessage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						onNewMessageClick(arg0);
					}
				});
			}
			if( _layoutSelectOrder !=null) {
				_layoutSelectOrder.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						onSelectOrder(v);
					}
				});
			}
			if( _layoutSelectIssue !=null) {
				_layoutSelectIssue.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						onSelectIssue(v);
					}
				});
            }
            setHeaderMode(headerMode);
		} catch (Exception ex)
		{

		}
	}
	/**
	 * Works on _imageViewUnread directly, so it relies on initHeader having found that view.
	 */
	public void setHeaderNewMessage(boolean any)
	{
		int visible = View.GONE;
		if( any ) {
			visible = View.VISIBLE;
		}
        _imageViewUnread.setVisibility(visible);
    }
	/**
	 * Default action for the Back and Cancel header buttons: finish this activity.
	 */
	public void   onBackClick(View view){
		finish();
	}
	public void   onSaveClick(View view){
	}
    public void   onNewMessageClick(View view){
    }
	/**
	 * The base version always reports the issue tab as selected.
	 */
	public boolean isSelectedHeaderIssue(){return true;}
	/**
	 * Only visibility changes: a count above 0 shows the marker, and 0 or a negative count hides
	 * it; the number itself is not displayed.
	 */
	public void setHeaderIssueUnread(int cnt) {
		if( _txtUnreadIssue != null ) {
			_txtUnreadIssue.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
		}
	}
	public void setHeaderOrderUnread(int cnt) {
		if( _txtUnreadOrder != null ) {
			_txtUnreadOrder.setVisibility(cnt>0?View.VISIBLE:View.GONE);
		}
	}
	public void onSelectOrder(View view){
		// The selected tab gets the highlight colour and its underline, and is disabled so it
		// cannot be tapped again; the other tab is set the opposite way. Both text views must
		// exist, and the tab lines are then assumed present.
		if(_btnSelectIssue != null && _btnSelectOrder != null) {
			_btnSelectOrder.setTextColor(getResources().getColor(_RES_COLOR_HEAD_SELECT));
			_btnSelectOrder.setEnabled(false);
			_tabLineOrder.setVisibility(View.VISIBLE);

			_btnSelectIssue.setTextColor(getResources().getColor(_RES_COLOR_HEAD_NON_SELECT));
			_btnSelectIssue.setEnabled(true);
			_tabLineIssue.setVisibility(View.INVISIBLE);

		}
	}
	public void onSelectIssue(View view){
		if(_btnSelectIssue != null && _btnSelectOrder != null) {
			_btnSelectOrder.setTextColor(getResources().getColor(_RES_COLOR_HEAD_NON_SELECT));
			_btnSelectOrder.setEnabled(true);
			_tabLineOrder.setVisibility(View.INVISIBLE);

			_btnSelectIssue.setTextColor(getResources().getColor(_RES_COLOR_HEAD_SELECT));
			_btnSelectIssue.setEnabled(false);
			_tabLineIssue.setVisibility(View.VISIBLE);
		}
	}
    public void setTitleText(String s){
    	// A null string is ignored, and so is a call made before initHeader has found the title.
    	if( _txtTitle != null && s!=null )
    	{
    		_txtTitle.setText(s);
    	}
    }
	public void setTitleTextById(int id){
		setTitleText(this.getResources().getString(id));
	}

	public void requestServerDataAsyn(String url )
	{
	}
	//------------------------------
	public Bitmap  getBitmapNoImage()
	{
		// The first successful call decodes noimage.png from assets into the static cache, and
		// later calls reuse it. After an IO error it returns null, and the next call tries again.
		InputStream is;
		Bitmap bmp = null;
         if( _noImage != null  ) {
              bmp = _noImage;
         }else {
            try {
	        	is = this.getResources().getAssets().open("noimage.png");
	            bmp = BitmapFactory.decodeStream(is);
                is.close();
	            _noImage = bmp;
	        } catch (IOException e1) {
	 
	            e1.printStackTrace();
	        }
         }
		return  bmp ;
	}
	public String encodeString(String s )
	{
		// Replaces ? and & with '-' and CR or LF with a space; for example "a?b&c\nd" becomes
		// "a-b-c d". decodeString returns its input unchanged, so the replacement is not undone.
		return s.replace('?', '-').replace('&', '-').replace('\r', ' ').replace('\n', ' ');
	}
	public String decodeString(String s)
	{
		return s;
	}

	private void shutdown(){
		 // "Shutdown" only moves to the home screen; it does not finish the activity.
		 goDesktop();
	}

	 private void goDesktop(){
		 // A MAIN intent in the HOME category brings up the launcher and sends this task to the
		 // background.
		 Intent intent = new Intent();
	     intent.setAction(Intent.ACTION_MAIN);
	     intent.addCategory(Intent.CATEGORY_HOME);
	     startActivity(intent);
	 } 

	//---------------------------------------------------------------------------
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back is always consumed here and returns true. In BACK_MODE_EXIT_APP it goes to the home
    	// screen; otherwise it finishes the activity. Other keys go to super.
    	boolean go = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(_backMode ==  BACK_MODE_EXIT_APP)
			{
				shutdown();
			}else {
				finish();
			}
		}else
		{
			go = super.onKeyDown(keyCode, event);
		}
    	return  go;
    }

    private void stopChatService() {
		// Broadcasts the SERVICE_COMMAND_STOP_PUSH command under KEY_SERVICE_ACTION_COMMAND.
		MyLog.d("Base","Send Stop Service Command");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.KEY_SERVICE_COMMAND,Constants.SERVICE_COMMAND_STOP_PUSH);
		intent.setAction(Constants.KEY_SERVICE_ACTION_COMMAND);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	public void reconnectChatService() {
		// Broadcasts START_PUSH only when a connection object exists and is disconnected; with no
		// connection object, nothing is sent.
		Connection c = Connections.getInstance(this).getConnection(DefaultMqttConfiguration.getClientHandle(this));
		if(c != null && !c.isConnected() ) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.KEY_SERVICE_COMMAND,Constants.SERVICE_COMMAND_START_PUSH);
			intent.setAction(Constants.KEY_SERVICE_ACTION_COMMAND);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}
	public void mergeChatLatestMessage(QuestionItem q)
	{
		// Copies the latest stored message text and its formatted time into the question; if no
		// message is found, the question stays as it was.
		ChatMessageItem msg = getLatestChatMessage(q.issueID, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
		if( msg != null ) {
			q.lastMessage = msg.message;
			q.anwserLastTime = UtilCommon.getDateString(msg.getDateTime());
		}
	}
	public void mergeChatLatestMessage(OrderItemBean q)
	{
		getLatestChatMessage(q.getOrderID(),ChatMessageItem.CHAT_THREAD_TYPE_ORDER);
   	}

	public void goAboutActivity(int mode) {
		Intent intent = new Intent(this, AboutActivity.class);
		// The mode reaches AboutActivity as PARAM_START_MODE.
		intent.putExtra(AboutActivity.PARAM_START_MODE,mode);
		startActivity(intent);
	}

    /**
     * Only the first item of the lookup is used. Image and audio messages have their text replaced
     * by the localized picture or voice label, changing the returned item. Any error returns null.
     */
    private ChatMessageItem getLatestChatMessage(String threadID , int threadType )
	{
		try {
			// Opens the chat database for this lookup only and closes it after find; any exception
			// is printed and null is returned.
			ChatMessageDB2 db = new ChatMessageDB2(this);
			List<ChatMessageItem> chats = db.find(threadID, threadType, 1, 1);
			db.close();
			if( chats != null && chats.size()>0) {
				String s = chats.get(0).message;
				// image and voice messages are shown by their type name
				switch (chats.get(0).getMessageType()) {
					case  ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE:s=getString(R.string.picture);break;
					case  ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO:s=getString(R.string.voice);break;
					default:break;
				}
				chats.get(0).message = s;
				return chats.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
        }
		return null;
	}
	public  void  processExitEvent(){
		// Exit confirmation: tapping outside does not close it, but the key listener lets Back
		// dismiss it. OK finishes this activity and then goes to the home screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean c = false;
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					c = true;
				}
				return c;
			}
		});
		builder.setMessage("exiting @-@ ?")
				.setTitle("exit")
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	BaseActivity.this.finish();
	            shutdown();
	        }
	    })
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	      }
	   }).show();
	}
	/**
	 * Default handlers only dismiss the dialog; yesNoID and param let an overriding handler tell
	 * dialogs and their data apart.
	 */
	public void onConfirmClickYes(int yesNoID,DialogInterface dialog,Object param)
	{
		 dialog.dismiss();
	}
	public void onConfirmClickNo(int yesNoID,DialogInterface dialog,Object param)
	{
		dialog.dismiss();
	}
	public void showYesNoDialog(final int yesNoID , String info,final Object param )
	{
		// Cancellable and with a Cancel button.
		this.showYesNoDialog(yesNoID,info,param,true,true);
	}
	public void showYesNoDialog(final int yesNoID , String info,final Object param , final boolean cancelAble,boolean includeCancelButton)
	{
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					boolean notIntercept = false;
					if(cancelAble && keyCode == KeyEvent.KEYCODE_BACK)
					{
						dialog.dismiss();
						return true;
					}
					return notIntercept;
				}
			});
			builder.setMessage(info)
					.setTitle(R.string.prompt)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(cancelAble)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BaseActivity.this.onConfirmClickYes(yesNoID,dialog,param);
						}
					});
			if( includeCancelButton) {

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BaseActivity.this.onConfirmClickNo(yesNoID,dialog,param);
					}
				});
			}
			builder.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//-----------------------------------------------
	private ArrayAdapter<String> getTakeOrSelectImageAdapter(List<String> items){
		// Uses the platform's single-choice row layout, so each label gets a radio button.
		return new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, android.R.id.text1, items);
	}
	public void startPhoneCall(String phone)
	{
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		startActivity(intent);
	}

	public boolean isPermitted(String p) {
		// Checks whether the calling process or this app holds the permission, logging the raw
		// result code.
		int r = checkCallingOrSelfPermission(p);
		MyLog.d(TAG,p + " = " + r);
		return r == PackageManager.PERMISSION_GRANTED;
	}
	public boolean isPermittedRecordAudio()
	{
			return isPermitted(Manifest.permission.RECORD_AUDIO);
	}
	public boolean isPermittedTakePhoto()
	{
		return isPermitted(Manifest.permission.CAMERA);
	}

	public String getConfirmStringTakeOrder(OrderItemBean itemBean) {
		// Appends the goods name, unit price and quantity on separate lines below the confirmation
		// text.
		return getString(R.string.msg_confirm_take_order)+
				"\n ============\n 商品："+itemBean.goodsName + "\n 单价："+itemBean.price +"\n 数量："+ itemBean.amount;
	}
}
