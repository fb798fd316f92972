/*
 * Collects the old password, a new password and its confirmation, and checks them locally. A
 * change request goes to ServiceNet2 only when every check passes. On a success code it shows a
 * toast and closes the page. On a server error it shows errorDetail, and on a network failure it
 * shows the error dialog.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseActivity {

    /**
     * 新旧密码
     */
    private EditText _editOldPwd, _editPassword1, _editPassword2;
    /**
     * 提交按钮
     */
    private Button _btnChangePassword;

    /**
     * Copies of the field text taken when the submit button is clicked. requestChangePassword
     * reads _oldPassword and _password1.
     */
    private String _oldPassword, _password1, _password2;

    private static final int _TASK_ID_CHANGE_PASSWORD = 1;

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_CHANGE_PASSWORD) {
            stopProgressDialog();
            ServerResponseBaseBean response = new ServerResponseBaseBean();
            // The result of parseJson is ignored; only errorCode decides success.
            response.parseJson(result.getResponse());
            if (response.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // 重置密码成功
                Toast.makeText(this, R.string.msg_reset_password_success, Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(this,response.errorDetail,Toast.LENGTH_SHORT).show();
            }
        }
        return super.onTaskSuccess(task, result);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_CHANGE_PASSWORD) {
            stopProgressDialog();
            showNetworkErrorDialog(result.getErrorMessage());
        }
        return super.onTaskFailure(task, result);
    }

    private void requestChangePassword() {
        startProgressDialog();
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_CHANGE_PASSWORD);
        bindProgressDialog(task);
        // Sends the old password and the first new entry. The confirmation is used only for the
        // local match check.
        ServiceNet2.reqChangePassword(task, _oldPassword, _password1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initHeader(HEADER_MODE_BACK_TITLE);
        setTitleTextById(R.string.title_activity_change_password);
        initView();
    }

    private void initView() {
        _editOldPwd = (EditText) findViewById(R.id.editTextOld);
        _editPassword1 = (EditText) findViewById(R.id.editTextNew);
        _editPassword2 = (EditText) findViewById(R.id.editTextConfirm);
        _btnChangePassword = (Button) findViewById(R.id.btnSavePassword);
        _btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePasswordClick(v);
            }
        });
    }

    /**
     * Checks run in a fixed order: all three fields for emptiness, then each length, then the
     * match. The first failure marks and focuses its field and ends the method. For example, a
     * 3-character old password with an empty new field reports "not input" on the new field, not a
     * length error on the old one. Text is not trimmed, so spaces count toward length and
     * matching.
     */
    public void onChangePasswordClick(View view) {
        _oldPassword = _editOldPwd.getText().toString();
        _password1 = _editPassword1.getText().toString();
        _password2 = _editPassword2.getText().toString();
        if (_oldPassword.length() == 0){
            _editOldPwd.setError(getString(R.string.msg_password_not_input));
            _editOldPwd.requestFocus();
        } else if (_password1.length() == 0) {
            _editPassword1.setError(getString(R.string.msg_password_not_input));
            _editPassword1.requestFocus();
        } else if (_password2.length() == 0) {
            _editPassword2.setError(getString(R.string.msg_password_not_input));
            _editPassword2.requestFocus();
        } else if (_oldPassword.length() < Constants.PASSWORD_MIN_LENGTH || _oldPassword.length() > Constants.PASSWORD_MAX_LENGTH) {
            _editOldPwd.setError(getString(R.string.msg_error_password_illegal));
            _editOldPwd.requestFocus();
        } else if (_password1.length() < Constants.PASSWORD_MIN_LENGTH || _password1.length() > Constants.PASSWORD_MAX_LENGTH) {
            _editPassword1.setError(getString(R.string.msg_error_password_illegal));
            _editPassword1.requestFocus();
        } else if (_password2.length() < Constants.PASSWORD_MIN_LENGTH || _password2.length() > Constants.PASSWORD_MAX_LENGTH) {
            _editPassword2.setError(getString(R.string.msg_error_password_illegal));
            _editPassword2.requestFocus();
        } else if (!_password2.equals(_password1)) {
            _editPassword2.setError(getString(R.string.msg_password_not_same));
            _editPassword2.requestFocus();
        } else {
            // 请求服务器重置密码
            requestChangePassword();
        }
    }

}
