/*
 * Lets the user enter a bank card's holder name, card number and bank, then saves it to the
 * server, either as a new card or as a change to an existing one. initView copies the intent
 * extras into _bankCard and _selectedBank. The bank choice goes to and from
 * ModifyGuideInfoActivity through GlobalData slot 7 and request code 20. onSaveClick validates the
 * fields and calls requestAddBankCard. The reply comes back through onTaskSuccess or
 * onTaskFailure; on success GlobalData's forceRefreshCashing flag is set and the screen closes.
 */
package com.lorvario.first.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.GuideAccountBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

public class NewBankCardActivity extends BaseActivity {
	/**
	 * One task id for both the add and the modify request, so a single branch in onTaskSuccess and
	 * onTaskFailure handles either reply.
	 */
	private static final int _TASK_ID_ADD_CARD = 1;

	public static final String PARAM_START_MODE = "start_mode";
	public static final String PARAM_BANK_NAME = "p.bank.name";
	public static final String PARAM_BANK_ID = "p.bank.id";
	public static final String PARAM_CARD_NO = "p.card.no";
	public static final String PARAM_ACCOUNT_ID = "p.account.id";

	/**
	 * START_MODE_NEW_CARD is the default when the extra is absent; the mode only picks the title
	 * and the starting field contents.
	 */
	public static final int START_MODE_NEW_CARD = 1;
	public static final int START_MODE_MODIFY_CARD = 2;

	private TextView _textViewBankName;
	private TextView _textViewHolderName;
	private EditText _editCardNumber;
	private View _layoutBankName;
	private Button _btnAddCard;

	private GuideAccountBean _bankCard;
	private int _startMode;

	private String _holderName;
	private String _cardNumber;

	/**
	 * On ERROR_CODE_SUCCESS it sets forceRefreshCashing, shows a toast and closes the screen; any
	 * other code shows the server's errorDetail and leaves the screen open.
	 */
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		ServerResponseBaseBean item;
		switch (task.getTaskId()) {
		case _TASK_ID_ADD_CARD:
			stopProgressDialog();
			item = new ServerResponseBaseBean();
			item.parseJson(result.getResponse());
			if (item.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				GlobalData.getInstance().forceRefreshCashing = true;
				Toast.makeText(this, R.string.msg_save_success,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, item.errorDetail, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
		return super.onTaskSuccess(task, result);
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		switch (task.getTaskId()) {
		case _TASK_ID_ADD_CARD:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			break;
		default:
			break;
		}
		return super.onTaskFailure(task, result);
	}

	private void requestAddBankCard(String holderName, String cardNo,
			String bankId) {
		WebServiceTask task;
		// The request kind follows accountID, not _startMode. A null or empty id, as when no
		// PARAM_ACCOUNT_ID extra was sent, adds a card; an id such as "42" modifies that account.
		if (TextUtils.isEmpty(_bankCard.accountID)) {
			task = getNewSimplePostTask(_TASK_ID_ADD_CARD);
			startProgressDialog();
			bindProgressDialog(task);
			ServiceNet2.reqAddBackCard(task, holderName, cardNo, bankId);
		} else {
			task = getNewSimplePostTask(_TASK_ID_ADD_CARD);
			startProgressDialog();
			bindProgressDialog(task);
			ServiceNet2.reqModifyBackCard(task, _bankCard.accountID,
					holderName, cardNo, bankId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bank_card);
		initHeader(HEADER_MODE_BACK_TITLE);
		initView();
	}

	private void initView() {
		_startMode = getIntent().getIntExtra(PARAM_START_MODE,
				START_MODE_NEW_CARD);

		_bankCard = new GuideAccountBean();
		_bankCard.accountID = getIntent().getStringExtra(PARAM_ACCOUNT_ID);
		_bankCard.cardNumber = getIntent().getStringExtra(PARAM_CARD_NO);
		_bankCard.bank.id = getIntent().getStringExtra(PARAM_BANK_ID);
		_bankCard.bank.name = getIntent().getStringExtra(PARAM_BANK_NAME);
		// _selectedBank starts as the passed-in bank and is also stored in GlobalData slot 7, the
		// slot onActivityResult reads later, so saving without picking again sends the original
		// bank id.
		_selectedBank = new SimpleDataBean();
		_selectedBank.id = _bankCard.bank.id;
		_selectedBank.name = _bankCard.bank.name;
		GlobalData.getInstance().setSelectedGuideItem(7, _selectedBank);

		_textViewBankName = (TextView) findViewById(R.id.textViewBankName);
		_textViewHolderName = (TextView) findViewById(R.id.textViewCardReceiver);
		_editCardNumber = (EditText) findViewById(R.id.editCardNumber);
		_layoutBankName = findViewById(R.id.layoutSelectBank);
		_btnAddCard = (Button) findViewById(R.id.btnAdd);
		_layoutBankName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSelectBank();
			}
		});

		_btnAddCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
		});

		// New mode blanks every field; modify mode fills them from _bankCard, with the holder
		// taken from the user's real name in config.
		if (_startMode == START_MODE_NEW_CARD) {
			setTitleTextById(R.string.title_activity_new_bank_card);
			_textViewBankName.setText("");
			_textViewHolderName.setText("");
			_editCardNumber.setText("");
		} else {
			setTitleTextById(R.string.title_activity_new_bank_card_modify);
			refreshView(_bankCard);
		}
	}

	private void refreshView(GuideAccountBean bankCard) {
		_textViewBankName.setText(bankCard.bank.name);
		_textViewHolderName.setText(getConfig().getUserRealName());
		_editCardNumber.setText(bankCard.cardNumber);
	}

	/**
	 * Checks run in the order holder name, card number, bank name, and stop at the first empty
	 * one. An empty text field gets its hint as error text and takes focus, while an empty bank
	 * name opens the picker instead. Only when all three are filled is the request sent, with
	 * _selectedBank.id.
	 */
	@Override
	public void onSaveClick(View view) {
		_holderName = _textViewHolderName.getText().toString();
		_cardNumber = _editCardNumber.getText().toString();
		if (_holderName.length() < 1) {
			_textViewHolderName.setError(_textViewHolderName.getHint()
					.toString());
			_textViewHolderName.requestFocus();
		} else if (_cardNumber.length() < 1) {
			_editCardNumber.setError(_editCardNumber.getHint().toString());
			_editCardNumber.requestFocus();
		} else if (_textViewBankName.getText().length() < 1) {
			goSelectBank();
		} else {
			requestAddBankCard(_holderName, _cardNumber, _selectedBank.id);
		}
	}

	/**
	 * Opens the picker at START_MODE_STEP8 with an empty start parameter; request code 20 is the
	 * one onActivityResult matches.
	 */
	private void goSelectBank() {
		Intent intent = new Intent(this, ModifyGuideInfoActivity.class);
		intent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP8);
		intent.putExtra(ModifyGuideInfoActivity.START_PARAM, "");
		startActivityForResult(intent, 20);
	}

	/**
	 * Bank whose id is sent on save; replaced each time the picker returns RESULT_OK.
	 */
	SimpleDataBean _selectedBank;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20:
				// The first entry of GlobalData slot 7 becomes the chosen bank; other request
				// codes and non-OK results keep the previous choice.
				_selectedBank = GlobalData
						.getInstance()
						.getSelectedGuideItem(7).get(0);
				_textViewBankName.setText(_selectedBank.name);
				break;
			default:
				break;
			}
		}
	}
}
