/*
 * Runs the first screen of a two-screen phone flow, used both for registration and for password
 * reset. A tap on Next reads and checks the phone number, then asks for confirmation in a yes/no
 * dialog. On Yes it posts the number to the server to request an SMS code. A successful reply
 * opens RegisteUser2 with the start mode and number. The screen stores itself in GlobalData so the
 * second screen can finish it when the flow ends.
 */
package com.lorvario.first.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;

public class RegisteUser1 extends BaseActivity {

	private EditText _editUserName;
	private TextView _txtUserAgreement;
	private View _layoutAgreement;
	/**
	 * Captured when Next is tapped and read again on Yes and when opening step two, so every later
	 * step uses that one value.
	 */
	private String _phoneNumber;

	/**
	 * RegisteUser2 reads the mode back with this same key.
	 */
	public final static String KEY_START_MODE = "startMode";
	public final static int START_MODE_REGIST = 1;
	public final static int START_MODE_RESET_PASSWORD = 2;

	private int _startMode = 0;

	private static final int _YES_NO_ID_SEND_SMS = 1;
	private static final int _TASK_ID_SEND_PHONE_TO_SERVER = 1;

	@Override
	public boolean onTaskSuccess(GenericTask aTask, TaskResult aResult) {
		// Only the SMS request is handled here; any other task goes straight to the base class.
		if (aTask.getTaskId() == _TASK_ID_SEND_PHONE_TO_SERVER) {
			// 发送校验码
			stopProgressDialog();
			ServerResponseBaseBean baseBean = new ServerResponseBaseBean();
			// A reply that cannot be parsed gets the wrong-response dialog; a parsed reply with a
			// non-success code shows the server's error detail instead.
			if (baseBean.parseJson(aResult.getResponse())) {
				if (baseBean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
					// This screen is not finished here; it stays on the back stack until
					// RegisteUser2 finishes it through GlobalData.
					goNextStep();
				} else {
					showErrorDialog(baseBean.errorDetail);
				}
			} else {
				showWrongResponseDialog();
			}
		}
		return super.onTaskSuccess(aTask, aResult);
	}

	@Override
	public boolean onTaskFailure(GenericTask aTask, TaskResult aResult) {
		if (aTask.getTaskId() == _TASK_ID_SEND_PHONE_TO_SERVER) {
			stopProgressDialog();
			showNetworkErrorDialog(aResult.getErrorMessage());
		}
		return super.onTaskFailure(aTask, aResult);
	}

	private void requestSendPhoneToServer(String phone) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_SEND_PHONE_TO_SERVER);
		startProgressDialog();
		bindProgressDialog(task);
		// Registration also uses the reset-password SMS request, so both modes send the same call.
		ServiceNet2.reqAskForSmsResetPassword(task, phone);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe_user1);

		initHeader(HEADER_MODE_BACK_TITLE);

		initView();

		setTitleTextById(R.string.title_activity_registe_user1);

		// RegisteUser2.onFinishedThis reads this reference to finish this screen once the flow
		// completes.
		GlobalData.getInstance().RegistStep1 = this;
	}

	private void initView() {
		_editUserName = (EditText) findViewById(R.id.editTextUserName);
		_txtUserAgreement = (TextView) findViewById(R.id.textViewUserAgreement);
		_txtUserAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickUserAgreement(v);
			}
		});

		_layoutAgreement = findViewById(R.id.layoutUserAgreement);

		// A missing extra defaults to START_MODE_REGIST. Any other mode hides the agreement row.
		_startMode = getIntent().getIntExtra(KEY_START_MODE, START_MODE_REGIST);

		if (_startMode != START_MODE_REGIST) {
			// INVISIBLE rather than GONE, so the row still takes up its space in the layout.
			_layoutAgreement.setVisibility(View.INVISIBLE);
		}
	}

	public void onClickNext1(View v) {
		_phoneNumber = _editUserName.getText().toString();
		// An invalid number only puts an error on the field; no dialog appears and nothing is
		// sent.
		if (checkMobile(_phoneNumber)) {
			showYesNoDialog(_YES_NO_ID_SEND_SMS,
					getString(R.string.msg_confirm_send_sms) + _phoneNumber,
					null);
		}
	}

	@Override
	public void onConfirmClickYes(int aYesNoID, DialogInterface aDialog,
			Object aData) {
		// The dialog ID is not compared, so any Yes on this screen sends the stored number.
		requestSendPhoneToServer(_phoneNumber);
		super.onConfirmClickYes(aYesNoID, aDialog, aData);
	}

	private void goNextStep() {
		Intent intent = new Intent(this, RegisteUser2.class);
		// Forwarding the mode lets step two pick its title, button text and which request to send.
		intent.putExtra(RegisteUser1.KEY_START_MODE, _startMode);
		intent.putExtra(RegisteUser2.KEY_PHONE_NUMBER, _phoneNumber);
		startActivity(intent);
	}

	private boolean checkMobile(String pn) {
		boolean bRet = true;
		// The check fails on null or when UtilCommon.isPhone rejects the text.
		if (pn == null || !UtilCommon.isPhone(pn)) {
			_editUserName.setError(getString(R.string.msg_wrong_phone_number));
			bRet = false;
		}
		return bRet;
	}

	public void onClickUserAgreement(View v) {
		// show the user agreement page
		goAboutActivity(AboutActivity.START_MODE_AGREEMENT);
	}
}
