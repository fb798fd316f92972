/*
 * Shows the user's withdrawable and total withdrawal amounts and the linked bank card, and lets
 * the user edit the card or request a withdrawal. A fetch runs on resume only while
 * GlobalData.forceRefreshCashing is true. onCreate sets that flag, so the first onResume fetches,
 * and setting it again causes one fetch on a later resume. A successful fetch updates the card
 * fields, _isCardAvaliable, the layouts and the button. A successful withdrawal request closes the
 * page. Server errors show errorDetail in a toast, and network failures show the error dialog.
 */
package com.lorvario.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.GuideAccountBean;
import com.lorvario.first.Bean.GuideAccountResponseBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

/**
 * 我的提现
 */

public class CashingActivity extends BaseActivity {

    private static final String _RETRIVING = "0";

    private static final int _TASK_ID_GET_DEFAULT_BANK_CARD = 1;
    private static final int _TASK_ID_GET_MY_CASHING = 2;
    private static final int _TASK_ID_TAKE_CASH = 3;

    /**
     * 可发起提现金额
     */
    private TextView _textViewAvaliableCashing;
    /**
     * 总申请提现金额
     */
    private TextView _textViewTotalCashing;
    /**
     * 银行卡列表，只有一个item，点击进入NewBankCardActivity
     */
    private View _layoutCards;
    /**
     * 没有银行卡
     */
    private View _layoutCardNone;
    /**
     * 已有银行卡
     */
    private View _layoutCardAvaliable;
    /**
     * 立即提现按钮
     */
    private Button _btnTakeCash;

    /**
     * 银行卡类型
     */
    private TextView _textViewCardCatalog;
    /**
     * 开户人
     */
    private TextView _textViewCardHolder;
    /**
     * 银行卡号码
     */
    private TextView _textViewCardNumber;

    /**
     * Null until the first successful fetch. onSelectingCard reads its fields only when
     * _isCardAvaliable is true, and both are set in the same success step.
     */
    private GuideAccountBean _bankCard;

    /**
     * 银行卡是否可用
     */
    private boolean _isCardAvaliable = false;

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_GET_MY_CASHING) {
            stopProgressDialog();
            GuideAccountResponseBean response = new GuideAccountResponseBean();
            // The return value of parseJson is not checked; only errorCode decides the branch.
            response.parseJson(result.getResponse());
            if (response.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // This flag controls which card layout refreshView() shows and which extras
                // onSelectingCard sends.
                _isCardAvaliable = response.account.isHavingCardNumber;
                _bankCard = response.account;
                // The card area stays hidden from initView until the first successful fetch.
                _layoutCards.setVisibility(View.VISIBLE);
                // The holder name comes from getConfig().getUserRealName(), not from the fetched
                // account.
                refreshBankNo(_bankCard.bank.name, getConfig().getUserRealName(), _bankCard.cardNumber);
                refreshView(response.account.cashingTotal, response.account.cashingAvaliable);
                refreshView();
                // With 120.5 available, the label becomes "申请提现(120.5)". Whether the button is
                // enabled was already decided by refreshView(total, avaliable).
                if (_bankCard.cashingAvaliable > 0) {
                    _btnTakeCash.setText("申请提现(" + response.account.cashingAvaliable + ")");
                } else {
                    _btnTakeCash.setText("申请提现");
                }
            } else {
                Toast.makeText(this, response.errorDetail, Toast.LENGTH_SHORT).show();
            }
        } else if (task.getTaskId() == _TASK_ID_TAKE_CASH) {
            stopProgressDialog();
            ServerResponseBaseBean response = new ServerResponseBaseBean();
            response.parseJson(result.getResponse());
            if (response.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // 发送成功，返回
                Toast.makeText(this, "请求发送成功！", Toast.LENGTH_SHORT).show();
                // The page closes only on a success code. An error code leaves it open so the user
                // can retry.
                finish();
            } else {
                Toast.makeText(this, response.errorDetail, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onTaskSuccess(task, result);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_GET_MY_CASHING) {
            stopProgressDialog();
            showNetworkErrorDialog(result.getErrorMessage());
        } else if (task.getTaskId() == _TASK_ID_TAKE_CASH) {
            stopProgressDialog();
            showNetworkErrorDialog(result.getErrorMessage());
        }
        return super.onTaskFailure(task, result);
    }

    private void requestGetMyCashing() {
        // The task is created before the progress dialog starts, and the dialog is bound to this
        // task before the request is sent through ServiceNet2.
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_MY_CASHING);
        startProgressDialog();
        bindProgressDialog(task);
        ServiceNet2.reqAskAvaliableCashing(task);
    }

    private void requestTakeCash() {
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_TAKE_CASH);
        startProgressDialog();
        bindProgressDialog(task);
        ServiceNet2.reqTakeCash(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashing);
        initHeader(HEADER_MODE_BACK_TITLE);
        setTitleTextById(R.string.title_activity_cashing);
        initView();
        // Placeholder values before the first fetch. Zero amounts display as "0.0", and the
        // withdraw button stays disabled.
        refreshView(0, 0);
        refreshBankNo("", "", "");
        // onResume runs after onCreate, so setting the flag here makes the first resume fetch the
        // account.
        GlobalData.getInstance().forceRefreshCashing = true;
    }

    @Override
    protected void onResume() {
        if (GlobalData.getInstance().forceRefreshCashing) {
            // The flag is cleared before the request, so each time it is set, only one fetch
            // follows.
            GlobalData.getInstance().forceRefreshCashing = false;
            requestGetMyCashing();
        }
        super.onResume();
    }

    private void refreshBankNo(String bankName, String holder, String cardNo) {
        _textViewCardCatalog.setText(bankName);
        _textViewCardHolder.setText(holder);
        _textViewCardNumber.setText(cardNo);
    }

    private void refreshView() {
        // The two layouts are always opposite: exactly one of them is visible.
        _layoutCardNone.setVisibility(_isCardAvaliable ? View.GONE : View.VISIBLE);
        _layoutCardAvaliable.setVisibility(_isCardAvaliable ? View.VISIBLE : View.GONE);
    }

    private void refreshView(double total, double avaliable) {
        // 可提现金额
        _textViewAvaliableCashing.setText(avaliable + "");
        // 一共提现
        _textViewTotalCashing.setText(total + "");
        // 提现按钮
        _btnTakeCash.setEnabled(avaliable > 0);
    }

    private void initView() {
        _layoutCards = findViewById(R.id.layoutCards);
        _layoutCardAvaliable = findViewById(R.id.layoutCardAvaliable);
        _layoutCardNone = findViewById(R.id.layoutCardNone);
        _textViewAvaliableCashing = (TextView) findViewById(R.id.textViewAvaliableCashing);
        _textViewCardCatalog = (TextView) findViewById(R.id.textViewCardCatalog);
        _textViewCardHolder = (TextView) findViewById(R.id.textViewCardReceiver);
        _textViewCardNumber = (TextView) findViewById(R.id.textViewCardNumber);
        _textViewTotalCashing = (TextView) findViewById(R.id.textViewTotalCashing);
        _btnTakeCash = (Button) findViewById(R.id.btnTakeCash);
        _layoutCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectingCard(_isCardAvaliable);
            }
        });
        _btnTakeCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTakeCash();
            }
        });
        // The button stays disabled until a fetch reports a positive available amount.
        _btnTakeCash.setEnabled(false);
        _layoutCards.setVisibility(View.GONE);
    }

    /**
     * Both branches open NewBankCardActivity in START_MODE_MODIFY_CARD. Without a card, the extras are empty
     * strings; otherwise they carry the current card's bank, number and account ID.
     */
    private void onSelectingCard(boolean cardAvaliable) {
        // 选择银行卡
        Intent intent;
        if (!cardAvaliable) {
            intent = new Intent(this, NewBankCardActivity.class);
            intent.putExtra(NewBankCardActivity.PARAM_START_MODE, NewBankCardActivity.START_MODE_MODIFY_CARD);
            intent.putExtra(NewBankCardActivity.PARAM_BANK_ID, "");
            intent.putExtra(NewBankCardActivity.PARAM_BANK_NAME, "");
            intent.putExtra(NewBankCardActivity.PARAM_CARD_NO, "");
            intent.putExtra(NewBankCardActivity.PARAM_ACCOUNT_ID, "");
            startActivity(intent);
        } else {
            intent = new Intent(this, NewBankCardActivity.class);
            intent.putExtra(NewBankCardActivity.PARAM_START_MODE, NewBankCardActivity.START_MODE_MODIFY_CARD);
            // These values come from the last fetched account, so the edit screen opens with the
            // current card filled in.
            intent.putExtra(NewBankCardActivity.PARAM_BANK_ID, _bankCard.bank.id);
            intent.putExtra(NewBankCardActivity.PARAM_BANK_NAME, _bankCard.bank.name);
            intent.putExtra(NewBankCardActivity.PARAM_CARD_NO, _bankCard.cardNumber);
            intent.putExtra(NewBankCardActivity.PARAM_ACCOUNT_ID, _bankCard.accountID);
            startActivity(intent);
        }
    }

    private void onClickTakeCash() {
        // 请求发送
        // 发送成功会退出到上一级，失败提示失败信息
        requestTakeCash();
    }
}
