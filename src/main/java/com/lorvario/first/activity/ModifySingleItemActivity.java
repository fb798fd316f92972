/*
 * Edits one text value passed in the launching Intent and hands the new text back as
 * KEY_MODIFY_VALUE. In direct-update mode, which is the default, saving first posts the value to
 * the server under a field name chosen from KEY_TARGET_KEY, and the value is returned only after a
 * success code comes back. Otherwise the value is returned at once without any request.
 */
package com.lorvario.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.Biz.ServiceNet;
import com.lorvario.first.R;

import java.util.Map;

public class ModifySingleItemActivity extends BaseActivity {

	public static final String KEY_MODIFY_TITLE = "key_modify_title";
	public static final String KEY_MODIFY_VALUE = "key_modify_value";
	public static final String KEY_TARGET_KEY = "key_target_key";
    public static final String KEY_DIRECT_UPDATE = "direct_update";

    //真正修改属性用到的任务ID
    private static final int _TASK_ID_MODIFY_GUIDE_INFO = 1;

    /**
     * Read from the Intent in onCreate, where a missing extra means true; it also picks the header
     * mode, cancel/save versus back/confirm.
     */
    private boolean _directUpdate = false;
    private TextView _textViewTitle;
    private EditText _editTextValue;

	
	private String _title;
	private String _value;
	private String _newValue;
	/**
	 * Field selector from KEY_TARGET_KEY, 0 when the extra is absent.
	 */
	private int _keyID;

	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		if(task.getTaskId() == _TASK_ID_MODIFY_GUIDE_INFO) {
			ServerResponseBaseBean bean = new ServerResponseBaseBean();
			// A reply that parses with the success code ends the screen with the new value. A
			// parsed error code shows the server's detail text, and an unparseable reply shows a
			// generic dialog; in both of these cases the screen stays open for another try.
			if(bean.parseJson(result.getResponse())){
				if(bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
			    	Intent intent = new Intent();
			    	intent.putExtra(KEY_MODIFY_VALUE, _newValue);//回传的数据
			    	setResult(RESULT_OK, intent);//回传的状态
			    	finish();
				}
				else{
		    		showErrorDialog(bean.errorDetail);
				}
		    }else{
		    	showWrongResponseDialog();
		    }			
		}
		return super.onTaskSuccess(task, result);
	}
	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		// Transport failures are left entirely to the base class.
		return super.onTaskFailure(task, result);
	}
	
	
	//修改导购信息的单个字段
    private void requestModify(){
    	// KEY_TARGET_KEY from KEY_REAL_NAME to KEY_MANUFACTURE selects the field name sent. Any
    	// other value still sends the request, but without the new value.
    	Map<String, String> map = ServiceNet.getParamUpdateGuideUser(getConfig().getUserId());
    	String strKey = null;
    	switch(_keyID){
    	case KeyValueBean.KEY_REAL_NAME:
    		strKey = "real_name";
    		break;
    	case KeyValueBean.KEY_PHONE:
    		strKey = "mobile_phone";
    		break;
    	case KeyValueBean.KEY_CITY:
    		strKey = "city";
    		break;
    	case KeyValueBean.KEY_CHANNEL:
    		strKey = "channel_platform";
    		break;
    	case KeyValueBean.KEY_STORE_NAME:
    		strKey = "store_name";
    		break;
    	case KeyValueBean.KEY_STORE_ADDR:
    		strKey = "store_address";
    		break;
    	case KeyValueBean.KEY_MANUFACTURE:
    		strKey = "manufacturer";
    		break;
    	}
    	if(strKey != null){
        	map.put(strKey, _newValue);
    	}
        startProgressDialog();
        // The same task id is the one onTaskSuccess checks to pick out this reply.
        requestNewSimplePostTask(_TASK_ID_MODIFY_GUIDE_INFO, map);
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_single_item);

	    _directUpdate = getIntent().getBooleanExtra(KEY_DIRECT_UPDATE, true);
		_title = getIntent().getStringExtra(KEY_MODIFY_TITLE);
		_value = getIntent().getStringExtra(KEY_MODIFY_VALUE);
		_keyID = getIntent().getIntExtra(KEY_TARGET_KEY, 0);
		if(_directUpdate){
		    initHeader(HEADER_MODE_CANCEL_TITLE_SAVE);
		}
		else{
		    initHeader(HEADER_MODE_BACK_CONFIRM);
		}
		setTitleText(_title);
		
		initView();
	}

	
	//初始化控件
	private void initView(){
		_textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		_editTextValue = (EditText) findViewById(R.id.editTextValue);
		//标题
		_textViewTitle.setText(_title);
		//名称
		_editTextValue.setText(_value);
	}
	
	
	//保存
	@Override
	public void onSaveClick(View v) {
		_newValue = _editTextValue.getText().toString();
		// Empty input is rejected with the please-input message followed by the field title. Text
		// made only of spaces has a nonzero length and passes.
		if(_newValue.length() == 0){
			showErrorDialog(getString(R.string.msg_please_input) + _title);
		}
		else{
			if(_directUpdate){
                //请求服务器修改
				requestModify();
			}
			else{
		    	Intent intent = new Intent();
		    	intent.putExtra(KEY_MODIFY_VALUE, _newValue);//回传的数据
		    	setResult(RESULT_OK, intent);//回传的状态
		    	finish();
			}
		}
	}
}
