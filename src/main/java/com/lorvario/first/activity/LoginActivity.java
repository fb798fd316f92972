/*
 * Login screen that fills in saved credentials, checks that neither field is empty, and posts a
 * login with the device UID. The control path is onLoginClick or the keyboard Go action, then
 * requestLogin, then onTaskSuccess, then onLoginOK. On success the user profile is saved to config
 * and HostActivity replaces this screen. An intent extra can disable the back key so the screen
 * can't be dismissed.
 */
package com.lorvario.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.LoginResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.mqtt.Connections;

public class LoginActivity extends BaseActivity {

	public static final String TAG = "LoginActivity"; // //用于记录日志的标识
	/**
	 * Read in initView with a default of true; when false, onKeyDown ignores the back key.
	 */
	public static final String PARAM_KEY_ALLOW_CLOSE = "allow_close_activity";
	private static final int _TASK_ID_LOGIN = 1;

	private Button _btnRegist; // 注册用户
	private TextView _txtForgotPassword;
	private EditText _editUserName;
	private EditText _editPassword;
	/**
	 * Captured at click time so that the credentials saved after success are exactly the ones that
	 * were sent.
	 */
	private String _loginName;
	private String _loginPwd;

	private boolean _allowClose;

	/**
	 * 请求返回
	 */
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		if (_TASK_ID_LOGIN == task.getTaskId()) {
			stopProgressDialog();
			onLoginOK(result.getResponse());
		}

		return true;
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if (_TASK_ID_LOGIN == task.getTaskId()) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}

		return super.onTaskFailure(task, result);
	}

	/**
	 * Shows progress, empties the stored user token, then posts name, password and the UID from
	 * UtilCommon, with the dialog bound to the request.
	 */
	private void requestLogin(String user, String pwd) {

		// 显示进度条
		startProgressDialog();

		// 清除旧的token
		getConfig().setUserToken("");

		WebServiceTask request = getNewSimplePostTask(_TASK_ID_LOGIN);
		bindProgressDialog(request);
		ServiceNet2.reqLogin(request, user, pwd, UtilCommon.getMyUID(this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		super.initHeader(HEADER_MODE_TITLE);// 初始化标题和返回按钮
		setTitleTextById(R.string.title_activity_login);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		_editUserName = (EditText) findViewById(R.id.editTextUserName);
		_editPassword = (EditText) findViewById(R.id.editTextPassword);
		_editUserName.setText(getConfig().getLoginName());// 填写登陆过的手机号
		_editPassword.setText(getConfig().getLoginPassword());// 填写登陆过的手机密码

		_editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Go key on the password field takes the same path as the login button;
				// returning false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					LoginActivity.this.onLoginClick(null);
				}
				return false;
			}
		});

		_btnRegist = (Button) findViewById(R.id.btnRegist);
		_txtForgotPassword = (TextView) findViewById(R.id.textViewForgotPassword);
		_txtForgotPassword.setVisibility(View.VISIBLE);
		_txtForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickForgotPassword(v);
			}
		});
		// The register button is hidden, while forgot-password opens RegisteUser1 in
		// reset-password mode.
		_btnRegist.setVisibility(View.GONE);

		_allowClose = getIntent().getBooleanExtra(PARAM_KEY_ALLOW_CLOSE, true);
	}

	private void onClickRegist(View v) {
		Intent intent = new Intent(this, RegisteUser1.class);
		intent.putExtra(RegisteUser1.KEY_START_MODE, RegisteUser1.START_MODE_REGIST);// 用于注册
		startActivity(intent);
	}

	private void onClickForgotPassword(View v) {
		Intent intent = new Intent(this, RegisteUser1.class);
		intent.putExtra(RegisteUser1.KEY_START_MODE, RegisteUser1.START_MODE_RESET_PASSWORD);// 用于忘记密码
		startActivity(intent);

	}

	/**
	 * An empty field shows its own hint as the error and takes focus, with the name checked first;
	 * the request is sent only when both fields are filled.
	 */
	public void onLoginClick(View v) {
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		_loginName = _editUserName.getText().toString();
		_loginPwd = _editPassword.getText().toString();
		hideSoftKeyborad(btnLogin);

		// 选择帐号验证
		if (TextUtils.isEmpty(_editUserName.getText())) {
			_editUserName.setError(_editUserName.getHint().toString());
			_editUserName.requestFocus();
		} else if (TextUtils.isEmpty(_editPassword.getText())) {
			_editPassword.setError(_editPassword.getHint().toString());
			_editPassword.requestFocus();
		} else {
			requestLogin(_loginName, _loginPwd);
		}
	}

	private void doLoginFinish() {
		Intent intent = new Intent(this, HostActivity.class);
		startActivity(intent);

		// Finishing removes the login screen, so back from HostActivity does not return here.
		finish();
	}

	/**
	 * There are three outcomes. Unparseable JSON shows the wrong-response dialog, and a
	 * non-success errorCode shows the server's errorDetail. Success marks the user logged in,
	 * clears the existing MQTT connections, saves the profile fields and opens the host screen.
	 */
	private void onLoginOK(String jsonString) {
		LoginResponseBean loginResponse = new LoginResponseBean();

		if (loginResponse.parseJson(jsonString)) {
			if (loginResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				GlobalData.getInstance().setAlreadyLogin(true);
				Connections.getInstance(this).clearConnections();
				getConfig().setUserId(loginResponse.guiderItem.id);
				getConfig().setLoginName(_loginName);
				getConfig().setLoginPassword(_loginPwd);
				getConfig().setUserMobile(loginResponse.guiderItem.mobile);
				getConfig().setStoreChannel(loginResponse.guiderItem.store.channel.name);
				getConfig().setUserStoreName(loginResponse.guiderItem.store.storeName);
				getConfig().setUserRealName(loginResponse.guiderItem.realName);

				doLoginFinish();
			} else {
				showErrorDialog(loginResponse.errorDetail);
			}
		} else {
			showWrongResponseDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false while closing is disallowed consumes nothing, so the activity stays open
		// instead of going back.
		if (keyCode == KeyEvent.KEYCODE_BACK && !_allowClose) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
