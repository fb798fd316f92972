/*
 * Collects a name and a reward for a new income category, checks them on the device, and posts
 * them to the server. goConfirm validates in a fixed order: the name is present, the reward has a
 * digit, the name length, then the reward ceiling. It then builds an IncomeCatelogItem and calls
 * requestAddCatalog. The reply comes back through onTaskSuccess or onTaskFailure under
 * _TASK_ID_NEW_CATALOG, and only a success response closes the screen.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.IncomeCatelogItem;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

/**
 * Form for a new income category. The outcome is reported through GlobalData.dialogResult
 * (DIALOG_RESULT_OK saved, DIALOG_RESULT_CANCEL cancelled), not through setResult.
 */
public class NewIncomeCatelogActivity extends BaseActivity {

	/**
	 * Names longer than this are rejected, and the value also replaces "{0}" in the too-long error
	 * text.
	 */
	private static final int MAX_LEN_CATA_NAME = 6;	// 分类名称的最大长度
	private static final int MAX_INCOME_REWARD = 9999; // 收益的最大值

	public static final int EDIT_MODE_NEW = 1;
	public static final int EDIT_MODE_UPDATE = 2;
	
	private static final int _TASK_ID_NEW_CATALOG = 1;
	
	private EditText _editCateName;
	private EditText _editCateReward;
	
	/**
	 * Shows the progress dialog and binds it to the task before the request goes out. The reward
	 * is sent as the text of the double, so a reward of 120 is sent as "120.0".
	 */
	private void requestAddCatalog(IncomeCatelogItem item)
	{
		this.startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_NEW_CATALOG);
		bindProgressDialog(task);
		
		ServiceNet2.reqAddIncomeCatalog(task, item.cateName, "" + item.reward);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_income_catelog);
		initView();
	}
	
	private void initView()
	{
		_editCateName = (EditText)findViewById(R.id.editTextCatelogName);
		_editCateReward = (EditText)findViewById(R.id.editTextReward);
	}
	
	public void goCancel(View v)
	{
		// Cancel value. A successful save sets DIALOG_RESULT_OK.
		GlobalData.getInstance().dialogResult = Constants.DIALOG_RESULT_CANCEL;
		this.finish();
	}
	
	public void goConfirm(View v)
	{
		if(TextUtils.isEmpty(_editCateName.getText())) {
			_editCateName.setError(getString(R.string.ask_for_catalog_name));
			_editCateName.requestFocus();
			return;
		}
		
		// Passes any text that contains at least one digit, such as "15". An empty field fails
		// here and shows the reward prompt.
		if(!_editCateReward.getText().toString().matches(".*[0-9].*")) {
			_editCateReward.setError(getString(R.string.ask_for_reward));
			_editCateReward.requestFocus();
			return;
		}

		String strName = getString(R.string.msg_catalog_name_too_long);
		strName = strName.replace("{0}", "" + MAX_LEN_CATA_NAME);
		// Length is counted in characters: a 6-character name passes and a 7-character name is
		// rejected.
		if(_editCateName.length() > MAX_LEN_CATA_NAME) {
			 _editCateName.setError(strName);
			 _editCateName.requestFocus();
			 return;
		}
		
		// The ceiling is inclusive: 9999 is accepted and 9999.5 is rejected.
		if(Double.parseDouble(_editCateReward.getText().toString()) > MAX_INCOME_REWARD) {
			 _editCateReward.setError(getString(R.string.msg_catalog_reward_too_long));
			 _editCateReward.requestFocus();
			 return;
		}
		
		IncomeCatelogItem item = new IncomeCatelogItem(_editCateName.getText().toString(),
				Double.parseDouble(_editCateReward.getText().toString()));
		
		requestAddCatalog(item);
	}
	
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		// Only the reply to this task is handled here; any other task returns true without
		// reaching the base handler.
		if (task.getTaskId() == _TASK_ID_NEW_CATALOG) {
			stopProgressDialog();
			
			ServerResponseBaseBean beanResponse = new ServerResponseBaseBean();
			// A reply that cannot be parsed shows the wrong-response dialog. A parsed reply with a
			// non-success code shows the server's errorDetail and leaves the form open so the user
			// can try again.
			if (beanResponse.parseJson(result.getResponse()))
			{
				if (beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS)
				{
					Toast.makeText(this, R.string.msg_income_catalog_save_success, Toast.LENGTH_SHORT).show();
					GlobalData.getInstance().dialogResult = Constants.DIALOG_RESULT_OK;
					finish();
				}
				else
					Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
			else
			{
				showWrongResponseDialog();
			}
			
			stopProgressDialog();
			return super.onTaskSuccess(task, result);
		}
		return true;
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		// A network failure shows the error dialog and keeps the form open, and dialogResult is
		// not changed.
		if (task.getTaskId() == _TASK_ID_NEW_CATALOG) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
		}
		return true;
	}
}
