/*
 * Shows one step of a guide-profile picker as a list. The step number (1 to 9) arrives in the
 * launching Intent and does three jobs: it is the web task id, it picks which ServiceNet2 request
 * fetches the list, and it picks which JSON array action parses from the reply. Items already
 * recorded in GlobalData for that step are pre-marked, and a new choice is written back to
 * GlobalData in onClickNextStep. Steps 2 and 3 open this same activity for the next step with the
 * chosen id, and steps 2 to 4 register in a shared GlobalData list that step 4 finishes once an
 * area is picked; every other step returns RESULT_OK to its caller directly.
 */
package com.lorvario.first.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvario.first.Adapter.ModifyGuideInfoAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.Bean.SimpleDataResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.List;

public class ModifyGuideInfoActivity extends BaseActivity
{
	/**
	 * Intent extra keys: START_STEP carries the step number, START_PARAM the id chosen in the
	 * previous step, and END_PARAM the string returned with the result, which is empty in every
	 * call shown here.
	 */
	public static final String START_STEP = "edit_guide_info_start_step";
	public static final String START_PARAM = "edit_guide_info_start_param1";
	public static final String END_PARAM = "edit_guide_info_end_param1";

	public static final int START_MODE_STEP1 = 1;
	public static final int START_MODE_STEP2 = 2;
	public static final int START_MODE_STEP3 = 3;
	public static final int START_MODE_STEP4 = 4;
	public static final int START_MODE_STEP5 = 5;
	public static final int START_MODE_STEP6 = 6;
	public static final int START_MODE_STEP7 = 7;
	public static final int START_MODE_STEP8 = 8;
	public static final int START_MODE_STEP9 = 9;
	/**
	 * Upper bound of the step range the task callbacks accept, so task ids 1 to 9 are handled here
	 * and any other id goes only to the base class.
	 */
	public static final int START_MODE_MAX_STEPS = 9;

	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		// Only step-numbered tasks are handled, and the progress dialog is closed before parsing.
		// Any exception thrown by action is swallowed, for example get(0) on an empty stored list
		// for the step, which leaves the list as it was and shows no toast.
		if(task.getTaskId() >= START_MODE_STEP1 && task.getTaskId() <= START_MODE_MAX_STEPS) {
			stopProgressDialog();
			try{
				action(task.getTaskId(), result.getResponse());
			} catch(Exception e){
			}				    	
		}
		return super.onTaskSuccess(task, result);
	}
	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if(task.getTaskId() >= START_MODE_STEP1 && task.getTaskId() <= START_MODE_MAX_STEPS) {
			stopProgressDialog();
			// A network failure for a step only closes the dialog and shows the error text; the
			// items already shown are not cleared.
			showNetworkErrorDialog(result.getErrorMessage());
		}
		return super.onTaskFailure(task, result);
	}
	

    //刷新
    private void action(int tid, String response){
    	// Parses the reply into a fresh bean, then marks the entry that matches what GlobalData
    	// holds at slot tid-1. Steps 1 and 5 to 9 compare by id and steps 2 to 4 by code, and only
    	// the first match is marked.
    	SimpleDataResponseBean bean = new SimpleDataResponseBean();
    	boolean b = false;
    	switch(tid){
    		case START_MODE_STEP1:
    			b = bean.parseJson(response, "channels", "id", "name");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).id.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).id)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP2:
    			b = bean.parseJson(response, "provinces", "id", "name", "code");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).code.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).code)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP3:
    			b = bean.parseJson(response, "city_info", "id", "name", "code", "province_code");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).code.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).code)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP4:
    			b = bean.parseJson(response, "area_info", "id", "name", "code", "city_code");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).code.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).code)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP5:
    			b = bean.parseJson(response, "guide_store_info", "id", "name");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).id.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).id)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP6:
    			b = bean.parseJson(response, "category_info", "id", "name");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).id.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).id)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP7:
    			b = bean.parseJson(response, "brand_info", "id", "name");
    		    // The brand step is multi-select, so the stored ids are joined into a comma-fenced
    		    // string such as ",3,12," and each item is searched for as ",id,". This way id 1
    		    // does not match inside 12, and every stored brand gets marked.
    		    String selected = ",";
    		    for(int i=0; i< GlobalData.getInstance().getSelectedGuideItem(tid -1).size(); i++){
    		    	selected += GlobalData.getInstance().getSelectedGuideItem(tid -1).get(i).id + ",";
    		    }
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(selected.indexOf("," + bean.dataBeanList.get(i).id + ",") >= 0){
    		    		bean.dataBeanList.get(i).selected = true;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP8:
    			b = bean.parseJson(response, "banks", "id", "name");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).id.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).id)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		case START_MODE_STEP9:
    			b = bean.parseJson(response, "deliveries", "id", "name");
    		    for(int i=0; i< bean.dataBeanList.size(); i++){
    		    	if(bean.dataBeanList.get(i).id.equals(GlobalData.getInstance().getSelectedGuideItem(tid -1).get(0).id)){
    		    		bean.dataBeanList.get(i).selected = true;
    		    		break;
    		    	}
    		    }
    			break;
    		default:
    			return;
    	}
    	// _datas is refilled in place, keeping the same list object that initView handed to the
    	// adapter. A failed parse keeps the previous items and shows a failure toast; a successful
    	// parse with no items shows a no-data toast.
    	if(b){
    		_datas.clear();
    		_datas.addAll(bean.dataBeanList);
    		_adapter.notifyDataSetChanged();
    		
    		if(bean.dataBeanList.size() == 0){
                Toast.makeText(this, R.string.msg_none_data, Toast.LENGTH_SHORT).show();    			
    		}
    	}
    	else{
            Toast.makeText(this, R.string.msg_get_failed, Toast.LENGTH_SHORT).show();    			
    	}
	}
	
    //提交服务器，修改导购信息
    private void requestSaveGuideInfo(){
    	WebServiceTask task = getNewSimplePostTask(_TASK_ID_SAVE_GUIDE_INFO);
    	ServiceNet2.reqUpdateGuideHeadImage(task, "");
    }
	
	//获取渠道列表、获取省份列表、获取城市列表、获取地区列表、获取门店列表、获取品类列表、获取品牌列表、获取银行列表、获取物流列表
	private static final int _TASK_ID_GET_CHANNEL = 10;
	private static final int _TASK_ID_GET_PROVINCE = 11;
	private static final int _TASK_ID_GET_CITY = 12;
	private static final int _TASK_ID_GET_AREA = 13;
	private static final int _TASK_ID_GET_STORE = 14;
	private static final int _TASK_ID_GET_PRODUCT = 15;
	private static final int _TASK_ID_GET_BRAND = 16;
	private static final int _TASK_ID_SAVE_GUIDE_INFO = 20;
	//任务ID即步骤号
	private void requestListData(int startMode, String param1){
    	// Using the step as the task id is what lets onTaskSuccess route the reply to the matching
    	// parse in action. Steps 1, 2, 8 and 9 fetch without a parameter and steps 3 to 7 pass
    	// param1, which for steps 3 and 4 is the id chosen in the step before.
    	WebServiceTask task = getNewSimplePostTask(startMode);
    	startProgressDialog();
    	bindProgressDialog(task);
    	switch(startMode){
    	case START_MODE_STEP1:
    		ServiceNet2.reqGetChannelList(task);
    		break;
    	case START_MODE_STEP2:
    		ServiceNet2.reqGetRegionProvinceList(task);
    		break;
    	case START_MODE_STEP3:
    		ServiceNet2.reqGetRegionCityList(task, param1);
        	break;   		
    	case START_MODE_STEP4:
    		ServiceNet2.reqGetRegionAreaList(task, param1);
        	break;
    	case START_MODE_STEP5:
    		ServiceNet2.reqGetStoreList(task, param1);
        	break;
    	case START_MODE_STEP6:
    		ServiceNet2.reqGetProductList(task, param1);
        	break;
    	case START_MODE_STEP7:
    		ServiceNet2.reqGetBrandList(task, param1);
        	break;
    	case START_MODE_STEP8:
    		ServiceNet2.reqGetBankList(task);
        	break;
    	case START_MODE_STEP9:
    		ServiceNet2.reqGetEmsList(task);
        	break;
    	}    		
	}

	//标题
	private String[] _titles = new String[]{
	    	"渠道",
			"省，直辖市，自治区",
			"地市",
			"县区",
	    	"门店",
	    	"产品",
	    	"厂商",
	    	"银行",
	    	"物流"
		};
	//1、启动方式
	private int _startMode;
	/**
	 * Value of START_PARAM from the Intent, null when the extra is absent.
	 */
	private String _startParam;

	//页面对象
	private ListView _lv;
	private Button _btnNextStep;
	private View _layoutNextStep;
	//页面内容
	private List<SimpleDataBean> _datas;
	private ModifyGuideInfoAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_guide_info);
		
		initHeader(HEADER_MODE_BACK_TITLE);
		
		// Defaults to step 1 when no step extra is given. The value must stay within 1 to 9
		// because it indexes _titles as step minus one, so step 3 shows 地市.
		_startMode = getIntent().getIntExtra(START_STEP, START_MODE_STEP1);
		_startParam = getIntent().getStringExtra(START_PARAM);
		
		//初始化标题
		setTitleText(_titles[_startMode - 1]);
		//初始化页面
		initView();
		
		//保存Activity放在List中，以供后续批量销毁
		if((_startMode >= START_MODE_STEP2) && (_startMode <= START_MODE_STEP4)){
			// Only steps 2 to 4 are registered, being the chained region screens that step 4
			// closes together; other steps are never added.
			GlobalData.getInstance().getModifyGuideInfoActivities().add(this);
		}
		
		//初始数据
		requestListData(_startMode, _startParam);		
	}
	
	@Override
	protected void onDestroy() {
		// A step closed on its own leaves the list that step 4 finishes.
		GlobalData.getInstance().getModifyGuideInfoActivities().remove(this);
		super.onDestroy();
	}
	

	//初始化页面
	private void initView()
	{
		_lv = (ListView) findViewById(R.id.listView);
		_btnNextStep = (Button) findViewById(R.id.btnNextStep);
		_layoutNextStep = findViewById(R.id.layoutNextStep);
		
		//是否显示下一步
		_layoutNextStep.setVisibility(isMultiMode() ? View.VISIBLE : View.GONE);
		if(isMultiMode())
			_btnNextStep.setText("完成");//只有品牌，显示为完成
		
		//下一步
		_btnNextStep.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button passes fromUI false, which is the only path that saves and returns
				// for the brand step.
				onClickNextStep(false);
			}
		});
		
		//初始数据
		_datas = new ArrayList<SimpleDataBean>();
		_adapter = new ModifyGuideInfoAdapter(this, _datas, isMultiMode());
		_lv.setAdapter(_adapter);
		
        //单击
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List taps pass fromUI true: a single-select step still commits, while the brand
				// step only toggles.
				onListItemClick(position, true);
			} 	
        });
	}
	
	private boolean isMultiMode(){
		return isMultiMode(_startMode);
	}
	private boolean isMultiMode(int startMode){
		return startMode == START_MODE_STEP7;//品牌是多选，其他都是单选
	}
		
	//单击列表
	private void onListItemClick(int position, boolean fromUI){
		//赋值
		if(isMultiMode()){
			//多选时，每次单击都toggle
			_datas.get(position).selected = !_datas.get(position).selected;
		}
		else{
			// Every item is cleared except the tapped one, so exactly one stays selected.
			for(int i=0; i<_datas.size(); i++){
				_datas.get(i).selected = i == position;
			}
		}
		//更新UI
		_adapter.notifyDataSetChanged();
		
		//单选时直接提交；多选时要点下一步才提交
		onClickNextStep(fromUI);
	}
		
	
	//完成编辑
	private void setSelectionResult(String param1) {
		setSelectionResult(this, param1);
	}
	
	private void setSelectionResult(Activity activity, String param1) {
		// Puts END_PARAM on a result Intent, sets RESULT_OK and finishes the given activity, which
		// lets step 4 close the earlier chained screens as well as itself.
		Intent intent = new Intent();
		intent.putExtra(END_PARAM, param1);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	//进入下一步
	private void goNextStep(String param1){
		Intent intent = new Intent(this, ModifyGuideInfoActivity.class);
		// Opens a new instance of this activity one step further with the chosen id as that step's
		// request parameter; for example, a province id picked at step 2 becomes the city-list
		// parameter for step 3.
		intent.putExtra(START_STEP, _startMode + 1);
		intent.putExtra(START_PARAM, param1);
		startActivity(intent);
	}
	
	//点下一步（fromUI为true表示来自列表单击，false表示来自下一步按钮）
	private void onClickNextStep(boolean fromUI){
		boolean goNextHop = true;
		//清除无选择项
		List<SimpleDataBean> selects = new ArrayList<SimpleDataBean>();
		for(int i=0; i<_datas.size(); i++){
			if(_datas.get(i).selected){
				selects.add(_datas.get(i));
			}
		}
		//必须选择一项
		if(selects.size() == 0){
	        Toast.makeText(this, R.string.msg_select_at_least_one_item, Toast.LENGTH_SHORT).show();
	        return;
		}
		//赋值
		switch(_startMode){
        case START_MODE_STEP1:
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects.get(0));
			break;
		case START_MODE_STEP2:
			// Region steps keep a two-slot list: index 0 holds the committed value, which action
			// pre-marks, and index 1 holds the pending pick. The pending pick is appended on first
			// use and overwritten when the user returns and picks again.
			List<SimpleDataBean> lst2 = GlobalData.getInstance().getSelectedGuideItem(_startMode -1);
			if(lst2.size() == 1){
				lst2.add(selects.get(0));
			}
			else{
				lst2.set(1, selects.get(0));
			}
			break;
        case START_MODE_STEP3:
			List<SimpleDataBean> lst3 = GlobalData.getInstance().getSelectedGuideItem(_startMode -1);
			if(lst3.size() == 1){
				lst3.add(selects.get(0));
			}
			else{
				lst3.set(1, selects.get(0));
			}
			break;
        case START_MODE_STEP4:
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects.get(0));
        	// The area is stored in slot 3. Then index 1 of the city list (slot 2) and of the
        	// province list (slot 1) become their stored items, which commits the pending region
        	// picks.
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1 - 1, GlobalData.getInstance().getSelectedGuideItem(_startMode -1 - 1).get(1));
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1 - 2, GlobalData.getInstance().getSelectedGuideItem(_startMode -1 - 2).get(1));
			break;
        case START_MODE_STEP5:
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects.get(0));
			break;
        case START_MODE_STEP6:
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects.get(0));
			break;
        case START_MODE_STEP7:
        	// Brand picks are saved only from the button, as the whole selection list; taps just
        	// update the marks.
        	if(fromUI == false){
            	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects);
        	}
			break;
        case START_MODE_STEP8:
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects.get(0));
			break;
        case START_MODE_STEP9:
        	GlobalData.getInstance().setSelectedGuideItem(_startMode -1, selects.get(0));
			break;
        default:
        	return;
		}
		//下一步处理
		if(goNextHop){
		    switch(_startMode){
		    	case START_MODE_STEP1:
		    		setSelectionResult("");
		    		break;
		    	case START_MODE_STEP2:
					goNextStep(selects.get(0).id);//进入ModifyGuideInfoActivity
		    		break;
		    	case START_MODE_STEP3:
					goNextStep(selects.get(0).id);//进入ModifyGuideInfoActivity
		    		break;
		    	case START_MODE_STEP4:
		    		//顺序销毁Activity
		    		int cnt = GlobalData.getInstance().getModifyGuideInfoActivities().size();
		    		while(cnt > 0){
			    		Activity activity = GlobalData.getInstance().getModifyGuideInfoActivities().get(cnt - 1);
		    			setSelectionResult(activity, "");
			    		cnt--;
		    		}
		    		GlobalData.getInstance().getModifyGuideInfoActivities().clear();
		    		break;
		    	case START_MODE_STEP5:
		    		setSelectionResult("");
		    		break;
		    	case START_MODE_STEP6:
		    		setSelectionResult("");
		    		break;
		    	case START_MODE_STEP7:
		    		if(fromUI == false){
		    			setSelectionResult("");
		    		}
		    		break;
		    	case START_MODE_STEP8:
		    		setSelectionResult("");
		    		break;
		    	case START_MODE_STEP9:
		    		setSelectionResult("");
		    		break;
		    }		
		}
	}
}
