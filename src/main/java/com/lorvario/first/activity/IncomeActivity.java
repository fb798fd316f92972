/*
 * Shows one month of income records in two tabs: a detail list grouped under day headers, and a
 * per-category report. Every request starts a progress dialog and sends a task, and each task ID
 * is answered in onTaskSuccess or onTaskFailure. A successful month query replaces the detail data
 * and refills the report list, then refreshList rebuilds the grouped rows and the totals. The
 * month picker first asks the server which year/month pairs exist, then loads the chosen month.
 * Vertical swipes on either list show or hide the year/month bar, and horizontal swipes switch
 * tabs.
 */
package com.lorvario.first.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.first.Adapter.IncomeDetailAdapter;
import com.lorvario.first.Adapter.IncomeReportAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.IncomeByCatelogItem;
import com.lorvario.first.Bean.IncomeDetailResponseBean;
import com.lorvario.first.Bean.IncomeItem;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Bean.YearMonthBean;
import com.lorvario.first.Bean.YearMonthResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IncomeActivity extends BaseActivity {
	
	/**
	 * Task IDs that onTaskSuccess and onTaskFailure use to tell which request a response belongs
	 * to.
	 */
	private final static int _TASK_ID_DELETE_CATALOG = 1;
	private final static int _TASK_ID_GET_AVALIABLE_MONTH_RANGE = 2;
	private final static int _TASK_ID_GET_INCOME_DETAIL_BY_MONTH = 3;
	private final static int _TASK_ID_ADD_NEW_INCOME = 4;
	private final static int _TASK_ID_GET_AVALIABLE_CATALOG = 5;
	private final static int _TASK_ID_DELETE_INCOME = 6;
	
	// views
	private ListView _listView;
	/**
	 * Report tab list, shown in place of _listView when the report tab is active.
	 */
	private ListView _listViewReport;
	
	
	private View _layoutReportHeader;
	private TextView _txtHeadDetail;
	private TextView _txtHeadReport;
	private ImageView _imgHeadDetail;
	private ImageView _imgHeadReport;
	private View _panelHeadDetail;
	private View _panelHeadReport;
	
	private ImageView _addNewIncome;
	private TextView _textViewSum;
	private TextView _textViewSaleCount;
	private TextView _textViewYear;
	private TextView _textViewMonth;
	private View _layoutYearMonth;
	
	private GestureDetector _detector;
	private Animation _showAnime;
	private Animation _hideAnime;
	
	// data
	private List<IncomeItem> _incomeDatas;
	/**
	 * Bound to the report adapter, so a response clears and refills it rather than assigning a new
	 * list.
	 */
	private List<IncomeByCatelogItem> _incomeReport;
	private List<YearMonthBean> _yearMonthes;
	/**
	 * Raw items of the selected month as returned by the server; refreshList derives _incomeDatas
	 * and the totals from it.
	 */
	private List<IncomeItem> _incomeDetails;
	private double _sumOfMonth;
	private int _countOfMonth;
	private int _selectedYear;
	private int _selectedMonth;
	
	private IncomeDetailAdapter _adapterDetail;
	private IncomeReportAdapter _adapterReport;
	
	/**
	 * Passed to showYesNoDialog so the confirmation can be identified; it is the only yes/no
	 * dialog this class opens.
	 */
	private static final int _YES_NO_ID_DELETE_INCOME = 0;
	
	private MyListOnTouchListener _listTouchListener = new MyListOnTouchListener();
	
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result){
		if(task.getTaskId() == _TASK_ID_DELETE_CATALOG){
		}else if(task.getTaskId() == _TASK_ID_GET_AVALIABLE_MONTH_RANGE){ // get year month range response
			// Each branch below stops the progress dialog started by the matching request method.
			stopProgressDialog();
			YearMonthResponseBean resp = new YearMonthResponseBean();
			if(resp.parseJson(result.getResponse())){
				if(resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
					_yearMonthes = resp.yearMonthBeans;
					// Reversing after the sort lists the months in descending order as
					// YearMonthBean's ordering defines them, so the picker starts with the newest
					// month.
					Collections.sort(_yearMonthes); // low to high
					Collections.reverse(_yearMonthes); // reverse it
					goSelectYearMonth();
				}else{
					Toast.makeText(this,
							R.string.msg_get_failed, 
							Toast.LENGTH_SHORT).show();
				}
			}else{
				showWrongResponseDialog();
			}
		}else if(task.getTaskId() == _TASK_ID_GET_INCOME_DETAIL_BY_MONTH){
			stopProgressDialog();
			IncomeDetailResponseBean resp = new IncomeDetailResponseBean();
			if(resp.parseJson(result.getResponse())){
				if(resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
					// Details are swapped by reference, but the report list is refilled in place
					// because its adapter holds that instance.
					_incomeDetails = resp.incomeItems;
					_incomeReport.clear();
					_incomeReport.addAll(resp.incomeByCatelogItems);
					refreshList();
				}else{
					Toast.makeText(this,
							R.string.msg_get_failed, 
							Toast.LENGTH_SHORT).show();
				}
			}else{
				showWrongResponseDialog();
			}
		}else if(task.getTaskId() == _TASK_ID_ADD_NEW_INCOME){
		}else if(task.getTaskId() == _TASK_ID_GET_AVALIABLE_CATALOG){
		}else if(task.getTaskId() == _TASK_ID_DELETE_INCOME){
			stopProgressDialog();
			ServerResponseBaseBean resp = new ServerResponseBaseBean();
			if(resp.parseJson(result.getResponse())){
				// After a delete, the whole month is queried again instead of removing the row
				// locally, so the totals and day headers are rebuilt from server data.
				if(resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
					// requery the data
					requestGetIncomeDetailByMonth(_selectedYear,_selectedMonth);
				}else{
					Toast.makeText(this,
							R.string.msg_save_failed, 
							Toast.LENGTH_SHORT).show();
				}
			}else{
				showWrongResponseDialog();
			}
		}
		return super.onTaskSuccess(task, result);
	}
	
	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if(task.getTaskId() == _TASK_ID_DELETE_CATALOG){
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}else if(task.getTaskId() == _TASK_ID_GET_AVALIABLE_MONTH_RANGE){ // get year month range response
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}else if(task.getTaskId() == _TASK_ID_GET_INCOME_DETAIL_BY_MONTH){
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}else if(task.getTaskId() == _TASK_ID_ADD_NEW_INCOME){
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}else if(task.getTaskId() == _TASK_ID_GET_AVALIABLE_CATALOG){
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}else if(task.getTaskId() == _TASK_ID_DELETE_INCOME){
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		return super.onTaskFailure(task, result);
	}
	
	private void requestGetYearMonthRange(){
		// Same pattern in all three request methods: show the dialog, create a task with the ID
		// the callbacks dispatch on, bind the dialog to it, then send.
		startProgressDialog();
		WebServiceTask req = getNewSimplePostTask(_TASK_ID_GET_AVALIABLE_MONTH_RANGE);
		bindProgressDialog(req);
		ServiceNet2.reqGetIncomeMonthRange(req);
	}
	
	private void requestGetIncomeDetailByMonth(int year, int month){
		startProgressDialog();
		WebServiceTask req = getNewSimplePostTask(_TASK_ID_GET_INCOME_DETAIL_BY_MONTH);
		bindProgressDialog(req);
		ServiceNet2.reqGetIncomeByMonth(req, year, month);
	}
	
	private void requestDeleteIncome(int incomeID){
		startProgressDialog();
		WebServiceTask req = getNewSimplePostTask(_TASK_ID_DELETE_INCOME);
		bindProgressDialog(req);
		// The income ID is sent as its decimal string form.
		ServiceNet2.reqDeleteIncomeIncome(req, incomeID+"");
	}
	
	/**
	 * Colour resources for the selected and unselected tab titles, resolved in ajustUI.
	 */
	private int RES_COLOR_HEAD_SELECT = R.color.header_text_color;
	private int RES_COLOR_HEAD_NON_SELECT = R.color.black_deep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		super.initHeader(HEADER_MODE_BACK_TITLE);
		setTitleTextById(R.string.title_activity_income);
		initView();
		// Runs while the month request started in initView is still pending, so the lists start
		// empty and the header shows the current year and month.
		refreshList();
	}
	
	private void onClickAjustUI(boolean isSelectDetail){
		ajustUI(isSelectDetail);
	}
	
	private boolean isDetailSelected(){
		// The tab state is read from the detail tab's underline, so ajustUI is the single place
		// that defines which tab is active.
		return _imgHeadDetail.getVisibility() == View.VISIBLE;
	}
	
	private void ajustUI(boolean isSelectDetail){
		if(isSelectDetail){
			_txtHeadDetail.setTextColor(getResources().getColor(RES_COLOR_HEAD_SELECT));
			_imgHeadDetail.setVisibility(View.VISIBLE);
			_txtHeadReport.setTextColor(getResources().getColor(RES_COLOR_HEAD_NON_SELECT));
			_imgHeadReport.setVisibility(View.INVISIBLE);
			_listView.setVisibility(View.VISIBLE);
			_listViewReport.setVisibility(View.GONE);
			// The report header row is only meaningful above the report list, so it is hidden with
			// it.
			_layoutReportHeader.setVisibility(View.GONE);
		}else{
			_txtHeadDetail.setTextColor(getResources().getColor(RES_COLOR_HEAD_NON_SELECT));
			_imgHeadDetail.setVisibility(View.INVISIBLE);
			_txtHeadReport.setTextColor(getResources().getColor(RES_COLOR_HEAD_SELECT));
			_imgHeadReport.setVisibility(View.VISIBLE);
			_listView.setVisibility(View.GONE);
			_listViewReport.setVisibility(View.VISIBLE);
			_layoutReportHeader.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		// Both animations scale from or to the view's top-left corner over 500 ms, used when the
		// year/month bar is shown or hidden.
		_showAnime = new ScaleAnimation(0,1,0,1);
		_showAnime.setDuration(500);
		
		_hideAnime = new ScaleAnimation(1,0,1,0);
		_hideAnime.setDuration(500);
		
		_listView = (ListView)findViewById(R.id.listViewIncome);
		_addNewIncome = (ImageView)findViewById(R.id.imageViewAddIncome);
		_textViewSum = (TextView)findViewById(R.id.textViewReward);
		_textViewSaleCount = (TextView)findViewById(R.id.textViewSaleCount);
		_textViewYear = (TextView)findViewById(R.id.textViewYear);
		_textViewMonth = (TextView)findViewById(R.id.textViewMonth);
		
		_layoutYearMonth = findViewById(R.id.layoutYearMonth);
		
		_txtHeadDetail = (TextView)findViewById(R.id.id_income_detail);
		_txtHeadReport = (TextView)findViewById(R.id.id_income_report);
		
		_imgHeadDetail = (ImageView)findViewById(R.id.id_tab_line_detail);
		_imgHeadReport = (ImageView)findViewById(R.id.id_tab_line_report);
		
		_listViewReport = (ListView) findViewById(R.id.listViewIncomeReport);
		
		_panelHeadDetail = findViewById(R.id.id_tab_income_detail);
		_panelHeadReport = findViewById(R.id.id_tab_income_report);
		_layoutReportHeader = findViewById(R.id.layoutReportHeader);
		
		setTextViewFont(R.id.textViewReward);
		setTextViewFont(R.id.textViewSaleCount);
		setTextViewFont(R.id.textViewMonth);

		_incomeDatas = new ArrayList<IncomeItem>();
		_incomeDetails = new ArrayList<IncomeItem>();
		_yearMonthes = new ArrayList<YearMonthBean>();
		_incomeReport = new ArrayList<IncomeByCatelogItem>();
		_adapterDetail = new IncomeDetailAdapter(this, _incomeDatas);
		_listView.setAdapter(_adapterDetail);
		
		_adapterReport =  new IncomeReportAdapter(this, _incomeReport);
		_listViewReport.setAdapter(_adapterReport);
		
		_panelHeadDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The check keeps a click on the tab that is already active from redoing the
				// layout.
				if(!(isDetailSelected()))
					onClickAjustUI(true);
			}
        });
		
		_panelHeadReport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isDetailSelected())
					onClickAjustUI(false);
			}
        });
		
		_addNewIncome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goAddNewIncome();
			}
        });
		
		// One listener instance serves both lists, so a touch started on one list and released on
		// the other is measured from the shared start point.
		_listView.setOnTouchListener(_listTouchListener);
		_listViewReport.setOnTouchListener(_listTouchListener);
		
		_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onIncomeLongClick(position);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		
		// Date.getYear counts years since 1900 and getMonth is zero-based, so adding 1900 and 1
		// gives the calendar year and a month in 1..12.
		Date dt = new Date(System.currentTimeMillis());
		ajustUI(true);
		_selectedYear = 1900+dt.getYear();
		_selectedMonth = dt.getMonth()+1;
		requestGetIncomeDetailByMonth(_selectedYear,_selectedMonth);
	}
	
	private void onIncomeLongClick(int position){
		IncomeItem item = (IncomeItem)_listView.getItemAtPosition(position);
		// Header rows are synthetic day separators with no income ID, so they cannot be deleted.
		if(item != null && item.isHeader == false){
			showYesNoDialog(_YES_NO_ID_DELETE_INCOME, 
					getString(R.string.msg_income_delete_confirm).replace("{0}", item.cateName + " x" + item.amount), 
					item);
		}
	}
	
	@Override
	public void onConfirmClickYes(int yesNoID, DialogInterface dialog, Object data){
		// The data object is the IncomeItem given to showYesNoDialog in onIncomeLongClick; the
		// yesNoID is not checked.
		requestDeleteIncome(((IncomeItem)data).incomeID);
		super.onConfirmClickYes(yesNoID, dialog, data);
	}
	
	private void goAddNewIncome(){
		Intent intent = new Intent(this, NewIncomeActivity.class);
		startActivity(intent);
	}
	
	public void onClickSelectYearMonth(View v){
		// The picker opens only after the month range arrives, through goSelectYearMonth in
		// onTaskSuccess.
		requestGetYearMonthRange();
	}
	
	private void goSelectYearMonth(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	boolean handled = false;
                // Back closes the picker without changing the selected month; other keys are left
                // to the default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                	dialog.dismiss();
                	handled = true;
                }
                return handled;
            }
        });
		// If the current selection is not among the server's months, the first (newest) entry is
		// preselected.
		int selectedIndex = 0;
		for(int i=0; i<_yearMonthes.size(); i++){
			YearMonthBean month = _yearMonthes.get(i);
			if(month.year == _selectedYear && month.month == _selectedMonth){
				selectedIndex = i;
				break;
			}
		}
		
		builder.setTitle(R.string.select_year_month_title)
		.setCancelable(true)
		.setSingleChoiceItems(getYearMonthAdapter(_yearMonthes), 
				selectedIndex, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int index) {
						// The index maps straight into _yearMonthes, which is the same list the
						// adapter displays.
						_selectedYear = _yearMonthes.get(index).year;
						_selectedMonth = _yearMonthes.get(index).month;
						requestGetIncomeDetailByMonth(_selectedYear,_selectedMonth);
						arg0.dismiss();
					}
				}
			)
		.show();
	}
	
	private void showSelectYearMonthDialog(){
		
	}
	
	private void refreshList(){
		// The totals are recomputed from scratch on every call, so calling it twice on the same
		// data gives the same result.
		_incomeDatas.clear();
		_sumOfMonth = 0;
		_countOfMonth = 0;
		IncomeItem item = null;
		for(IncomeItem it : _incomeDetails){
			// total is summed as money and amount as item count; the sum is rounded only for
			// display.
			_sumOfMonth += it.total;
			_countOfMonth += it.amount;
		}
		// With no items the header seed stays null, and the loop below does not run, so the lists
		// end up empty.
		if(_incomeDetails.size() > 0){
			item = new IncomeItem();
			item.isHeader = true;
			item.createTime = _incomeDetails.get(0).createTime;
			_incomeDatas.add(item);
		}
		for(int i=0; i<_incomeDetails.size(); i++){
			// Only the day of month is compared, so items are grouped by runs of consecutive
			// entries on the same day. For example, days 3, 3, 5 give header(3), item, item,
			// header(5), item.
			if(item.createTime.getDate() != _incomeDetails.get(i).createTime.getDate()){
				item = new IncomeItem();
				item.isHeader = true;
				item.createTime = _incomeDetails.get(i).createTime;
				_incomeDatas.add(item);
			}
			_incomeDatas.add(_incomeDetails.get(i));
		}
		_adapterDetail.notifyDataSetChanged();
		_adapterReport.notifyDataSetChanged();
		_textViewSum.setText(""+Math.round(_sumOfMonth));
		_textViewSaleCount.setText(""+_countOfMonth);
		// The year text gets the localized year suffix; the month number is shown on its own.
		_textViewYear.setText(_selectedYear+getString(R.string.txt_year));
		_textViewMonth.setText(""+_selectedMonth);
	}
	
	private ArrayAdapter<YearMonthBean> getYearMonthAdapter(final List<YearMonthBean> items){
		// The dialog shows each YearMonthBean using its toString through the platform's
		// single-choice row layout.
		return new ArrayAdapter<YearMonthBean>(
        		this, 
        		android.R.layout.select_dialog_singlechoice, 
        		android.R.id.text1, 
        		items);
	}
	
	@Override
	protected void onResume() {
		// A result of OK in the shared GlobalData is taken as a sign that income may have changed,
		// so the current month is requested again. The refreshList that follows redraws the data
		// already held while the request runs.
		if( GlobalData.getInstance().dialogResult == Constants.DIALOG_RESULT_OK){
			requestGetIncomeDetailByMonth(_selectedYear,_selectedMonth);
			refreshList();
		}
		super.onResume();
	}
	
	/**
	 * Measures the travel between finger down and the end of the gesture to choose between
	 * toggling the year/month bar and switching tabs.
	 */
	private class MyListOnTouchListener implements View.OnTouchListener{
		/**
		 * Raw screen coordinates of the last ACTION_DOWN, kept between calls.
		 */
		float lastX ;
		float lastY ;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = 0;
			float y = 0;
			switch(event.getAction()){
			// Down only records the start point.
			case MotionEvent.ACTION_DOWN://手指按下事件
				lastY = event.getRawY();
				lastX = event.getRawX();
				break;
			// Moves are ignored; only the final position matters.
			case MotionEvent.ACTION_MOVE://手指滑动事件
				break;
			// Any other action, such as up or cancel, ends the gesture and is measured against the
			// recorded start point.
			default:
				y = event.getRawY() - lastY;
				x = event.getRawX() - lastX;
				// A vertical travel of more than DELTA_Y raw pixels wins over horizontal travel. Down
				// shows the year/month bar and up hides it. The visibility checks stop the
				// animation from replaying when the bar is already in that state.
				if(y>DELTA_Y){
					if(_layoutYearMonth.getVisibility() != View.VISIBLE){
						_layoutYearMonth.startAnimation(_showAnime);
						_layoutYearMonth.setVisibility(View.VISIBLE);
					}
				}else if(y<-DELTA_Y){
					if(_layoutYearMonth.getVisibility() != View.GONE){
						_layoutYearMonth.startAnimation(_hideAnime);
						_layoutYearMonth.setVisibility(View.GONE);
					}
				}else{
					// Only a mostly horizontal swipe of more than DELTA_X pixels switches between the
					// detail and report tabs.
					if(Math.abs(x) > DELTA_X){
						onClickAjustUI(!isDetailSelected());
					}
				}
				break;
			}
			// Returning false leaves the event to the list, so scrolling, item clicks and long
			// clicks still work.
			return false;
		}
	}
}
