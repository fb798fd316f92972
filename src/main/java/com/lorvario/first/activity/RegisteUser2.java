/*
 * Runs the second screen of the registration or password-reset flow: the user enters the SMS code
 * and a password typed twice. Once the input passes local checks, registration mode asks the
 * server to validate the code and then opens GuiderInfoActivity with the code, password and
 * number. Reset mode instead sends the new password and, on success, shows a dialog that finishes
 * both screens. The resend button stays locked for 60 seconds, counted down by a Handler runnable
 * that restarts after each successful resend. Server callbacks are told apart by task ID and read
 * the fields captured when Next was tapped.
 */
package com.lorvario.first.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

public class RegisteUser2 extends BaseActivity {

	public final static String KEY_PHONE_NUMBER = "phone_number";

	private Button _btnResendSMS;
	private Button _btnNext;
	private TextView _editSMSCode;
	private TextView _editPassword1;
	private TextView _editPassword2;

	private String _confirmCode;
	private String _password1;
	private String _password2;
	private String _phoneNumber;

	private static final int _TASK_ID_ASK_RESEND_SMS_CODE = 1;
	private static final int _TASK_ID_NEXT_CONFIRM_PASSWORD = 2;
	private static final int _TASK_ID_CHECK_FOR_SMS_CODE = 3;

	private int _startMode;

	private Handler _resetSMSHandler;
	private static final int _RESEND_TIMER_CONST = 60;
	private long _resetButtonTimer;
	/**
	 * Re-posts itself every second until 60 s have passed since _resetButtonTimer, then re-enables
	 * the button; nothing is pending after that.
	 */
	private Runnable _resetSMSRunnable = new Runnable() {

		@Override
		public void run() {
			if (_btnResendSMS != null) {
				long ticks = System.currentTimeMillis() - _resetButtonTimer;
				// Elapsed time is in milliseconds, so the lock lasts until more than 60000 ms have
				// passed.
				if (ticks > _RESEND_TIMER_CONST * 1000) {
					_btnResendSMS.setEnabled(true);
					_btnResendSMS
							.setText(R.string.button_resend);
				} else {
					// Shows the seconds left by truncating division: at 12500 ms, (12500 - 60000)
					// / 1000 = -47 and abs gives 47. The first run at about 100 ms shows 59.
					_btnResendSMS
							.setText(getString(R.string.resend)
									+ "("
									+ (int) Math.abs((ticks - _RESEND_TIMER_CONST * 1000) / 1000)
									+ ")");
					_resetSMSHandler.postDelayed(_resetSMSRunnable, 1000);
				}
			}
		}
	};

	/**
	 * Must run after initView, because it disables _btnResendSMS. The Handler belongs to the
	 * thread that calls this, which is the UI thread here.
	 */
	private void startResetTimer() {
		_resetSMSHandler = new Handler();
		_resetButtonTimer = System.currentTimeMillis();
		_btnResendSMS.setEnabled(false);
		_resetSMSHandler.postDelayed(_resetSMSRunnable, 100);
	}

	/**
	 * RegistStep2 is this screen itself, set in onCreate, so both flow screens close together.
	 */
	private void onFinishedThis() {
		if (GlobalData.getInstance().RegistStep1 != null) {
			GlobalData.getInstance().RegistStep1.finish();
		}
		if (GlobalData.getInstance().RegistStep2 != null) {
			GlobalData.getInstance().RegistStep2.finish();
		}
	}

	/**
	 * The dialog cannot be cancelled, so only the Back key handler or the OK button dismisses it,
	 * and both end the flow. Any exception while building it is only printed.
	 */
	private void showFinishSetDialog(String aMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// 绑定dialog退出事件
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bRet = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						onFinishedThis();
						bRet = true;
					}
					// True consumes Back; other keys fall through to the dialog.
					return bRet;
				}
			});

			builder.setMessage(aMessage)
					.setTitle(R.string.ok)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									onFinishedThis();
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTaskSuccess(GenericTask aTask, TaskResult aResult) {
		ServerResponseBaseBean response = new ServerResponseBaseBean();
		// The reply is parsed before the task ID is checked, so a parse failure or error code
		// shows the same dialog for every task.
		if (response.parseJson(aResult.getResponse())) {
			if (response.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				if (aTask.getTaskId() == _TASK_ID_NEXT_CONFIRM_PASSWORD) {
					stopProgressDialog();
					// This task is only started in reset mode (see onClickSendPassword), so this
					// check holds whenever the reply arrives.
					if (_startMode != RegisteUser1.START_MODE_REGIST) {
						// 重置密码，成功后结束activity
						showFinishSetDialog(getString(R.string.msg_reset_password_success));
					}
				} else if (aTask.getTaskId() == _TASK_ID_ASK_RESEND_SMS_CODE) {
					stopProgressDialog();
					// A successful resend locks the button for another 60 seconds.
					startResetTimer();
				} else if (aTask.getTaskId() == _TASK_ID_CHECK_FOR_SMS_CODE) {
					stopProgressDialog();
					Intent intent = new Intent(this, GuiderInfoActivity.class);
					// Passes the code, both-checked password and number on to the guide page, in
					// the before-registration mode.
					intent.putExtra(GuiderInfoActivity.KEY_START_MODE, GuiderInfoActivity.START_MODE_MOFIFY_BEFORE_REGIST);
					intent.putExtra(GuiderInfoActivity.KEY_SMS_CODE,
							_confirmCode);
					intent.putExtra(GuiderInfoActivity.KEY_PASSWORD,
							_password1);
					// Uses this class's key, which the guide screen is expected to read.
					intent.putExtra(KEY_PHONE_NUMBER,
							_phoneNumber);
					startActivity(intent);
				}
			} else {
				showErrorDialog(response.errorDetail);
			}
		} else {
			showWrongResponseDialog();
		}
		return super.onTaskSuccess(aTask, aResult);
	}

	@Override
	public boolean onTaskFailure(GenericTask aTask, TaskResult aResult) {
		// All three tasks react the same way to a network failure: the progress dialog is closed
		// and the error message is shown.
		if (aTask.getTaskId() == _TASK_ID_NEXT_CONFIRM_PASSWORD) {
			stopProgressDialog();
			showNetworkErrorDialog(aResult.getErrorMessage());
			stopProgressDialog();
		} else if (aTask.getTaskId() == _TASK_ID_ASK_RESEND_SMS_CODE) {
			stopProgressDialog();
			showNetworkErrorDialog(aResult.getErrorMessage());
			stopProgressDialog();
		} else if (aTask.getTaskId() == _TASK_ID_CHECK_FOR_SMS_CODE) {
			stopProgressDialog();
			showNetworkErrorDialog(aResult.getErrorMessage());
			stopProgressDialog();
		}
		return super.onTaskFailure(aTask, aResult);
	}

	private void requestConfirmCode() {
		startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_ASK_RESEND_SMS_CODE);
		bindProgressDialog(task);
		// Step one asks for the code this way in either mode, so a resend does too.
		ServiceNet2.reqAskForSmsResetPassword(task, _phoneNumber);
	}

	/**
	 * Reset mode: sends the number, the SMS code and the first password, which equals the second
	 * by now.
	 */
	private void requestSetupPassword() {
		startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_NEXT_CONFIRM_PASSWORD);
		bindProgressDialog(task);
		ServiceNet2.reqResetPassword(task, _phoneNumber, _confirmCode,
				_password1);
	}

	/**
	 * Registration mode: only the code is checked here; the password goes on to the guide screen.
	 */
	private void requestCheckForSmsCode() {
		startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_CHECK_FOR_SMS_CODE);
		bindProgressDialog(task);
		ServiceNet2.reqValidSmsCodeResetPassword(task, _phoneNumber,
				_confirmCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe_user2);

		initHeader(HEADER_MODE_BACK_TITLE);

		initView();

		GlobalData.getInstance().RegistStep2 = this;

		// Starts the lock at once, because step one has just sent a code.
		startResetTimer();
	}

	private void initView() {
		_editSMSCode = (EditText) findViewById(R.id.editTextConfirmCode);
		_editPassword1 = (EditText) findViewById(R.id.editTextPassword1);
		_editPassword2 = (EditText) findViewById(R.id.editTextPassword2);
		_btnResendSMS = (Button) findViewById(R.id.btnResendConfirmCode);
		_btnNext = (Button) findViewById(R.id.btnNext1);

		_btnResendSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickResendSMS(v);
			}
		});

		_btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSendPassword(v);
			}
		});

		// The number comes from step one; a missing mode counts as registration.
		_phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
		_startMode = getIntent().getIntExtra(RegisteUser1.KEY_START_MODE, RegisteUser1.START_MODE_REGIST);
		if (_startMode == RegisteUser1.START_MODE_REGIST) {
			setTitleTextById(R.string.title_activity_registe_user2);
			_btnNext.setText(R.string.button_next);
		} else {
			setTitleTextById(R.string.title_reset_password);
			_btnNext.setText(R.string.ok);
		}
	}

	private void onClickResendSMS(View v) {
		requestConfirmCode();
	}

	private void onClickSendPassword(View v) {
		// Stored in fields so that onTaskSuccess forwards exactly the values that were sent.
		_confirmCode = _editSMSCode.getText().toString();
		_password1 = _editPassword1.getText().toString();
		_password2 = _editPassword2.getText().toString();

		// Checks run in this order and stop at the first failure, so only one field at a time gets
		// the error and focus.
		if (_confirmCode.length() == 0) {
			_editSMSCode
					.setError(getString(R.string.msg_confirm_code_not_input));
			_editSMSCode.requestFocus();
		} else if (_password1.length() == 0) {
			_editPassword1.setError(getString(R.string.msg_password_not_input));
			_editPassword1.requestFocus();
		} else if (_password2.length() == 0) {
			_editPassword2.setError(getString(R.string.msg_password_not_input));
			_editPassword2.requestFocus();
		} else if (_password1.length() < Constants.PASSWORD_MIN_LENGTH || _password1.length() > Constants.PASSWORD_MAX_LENGTH) {
			_editPassword1
					.setError(getString(R.string.msg_error_password_illegal));
			_editPassword1.requestFocus();
		} else if (_password2.length() < Constants.PASSWORD_MIN_LENGTH || _password2.length() > Constants.PASSWORD_MAX_LENGTH) {
			_editPassword2
					.setError(getString(R.string.msg_error_password_illegal));
			_editPassword2.requestFocus();
		} else if (!_password2.equals(_password1)) {
			_editPassword2.setError(getString(R.string.msg_password_not_same));
			_editPassword2.requestFocus();
		} else {
			// 注册转入到引导页，重置密码不转
			if (_startMode == RegisteUser1.START_MODE_REGIST) {
				requestCheckForSmsCode();
			} else {
				requestSetupPassword();
			}
		}
	}
}
