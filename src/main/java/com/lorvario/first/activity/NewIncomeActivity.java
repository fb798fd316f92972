/*
 * Records one income entry. The user picks an income catalog from a grid loaded from the server,
 * sets a count between 1 and MAX_INCOME_AMOUNT, and saves, after which the screen closes. Every
 * network call is a task with its own id, shown under the progress dialog and answered through
 * onTaskSuccess or onTaskFailure. _allCatalog, the cell views in _allCataCtrl and _selectedCatelog
 * are kept in step: refreshCatelog rebuilds the cells from the list, and the selection is matched
 * by cateID rather than by object. A trailing "+" cell opens NewIncomeCatelogActivity.
 */
package com.lorvario.first.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.IncomeCatalogResponseBean;
import com.lorvario.first.Bean.IncomeCatelogItem;
import com.lorvario.first.Bean.IncomeItem;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewIncomeActivity extends BaseActivity {
	/**
	 * Upper bound for _amount in onClickPlus; onClickMinus keeps it at 1 or more.
	 */
	private static final int MAX_INCOME_AMOUNT = 99;
	private static final String TAG = "NewIncomeActivity";
	/**
	 * Cells per table row; also divides the screen width for each cell and sets its ems.
	 */
	private static final int _ITEMS_COUNT_PER_ROW = 4;
	private static final int _YES_NO_ID_DELETE = 1;

	private static final int _TASK_ID_DELETE_CATALOG = 1;
	private static final int _TASK_ID_GET_AVALIABLE_MONTH_RANGE = 2;
	private static final int _TASK_ID_GET_INCOME_DETAIL_BY_MONTH = 3;
	private static final int _TASK_ID_ADD_NEW_INCOME = 4;
	private static final int _TASK_ID_GET_AVALIABLE_CATALOG = 5;
	private static final int _TASK_ID_DELETE_INCOME = 6;

	private static final int COLOR_NORMAL = Color.rgb(238, 238, 238);
	private static final int COLOR_PUSH = Color.rgb(235, 101, 2);
	private static final int ID_TAKE_PHOTO = 1;
	private static final int BG_NORMAL = R.drawable.shape_income_catalog;
	private static final int BG_PRESSED = R.drawable.shape_income_catalog_pressed;

	private int _screenWidth;
	private int _defaultBackground;

	private List<IncomeCatelogItem> _allCatalog;

	private TableLayout _tableCatelog;
	private TextView _textViewAmount;
	private TextView _textViewSum;
	private EditText _editNote;
	private Button _btnPlus;
	private Button _btnMinus;
	private ImageView _imageViewTakePhoto;

	/**
	 * Cell views in build order, the last one being the "+" cell with a null tag; searched by
	 * cateID to move the highlight.
	 */
	private List<View> _allCataCtrl;
	private MyButtonOnTouchListener _plusListener;
	private MyButtonOnTouchListener _minusListener;

	/**
	 * Count of the selected income, from 1 to MAX_INCOME_AMOUNT once initView has run; multiplied
	 * by the catalog's reward in calculateSum.
	 */
	private int _amount = 0;
	private IncomeCatelogItem _selectedCatelog;
	private String _photoFile;

	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		ServerResponseBaseBean item;
		switch (task.getTaskId()) {
		case _TASK_ID_GET_AVALIABLE_MONTH_RANGE:
			// not used yet
			break;
		case _TASK_ID_GET_INCOME_DETAIL_BY_MONTH:
			// not used yet
			break;
		case _TASK_ID_DELETE_CATALOG:
			stopProgressDialog();
			item = new ServerResponseBaseBean();
			if (item.parseJson(result.getResponse())) {
				if (item.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
					// The task tag holds the cateID set in requestDeleteCatalog; a selection of
					// that catalog is dropped, so calculateSum below falls back to "0".
					if (_selectedCatelog != null
							&& _selectedCatelog.cateID == (Integer) task
									.getTag()) {
						_selectedCatelog = null;
					}
					// Finds the list entry with the deleted id, the last one if ids repeat, and
					// rebuilds the grid only if it is still present.
					IncomeCatelogItem c2del = null;
					for (IncomeCatelogItem c : _allCatalog) {
						if (c.cateID == (Integer) task.getTag()) {
							c2del = c;
						}
					}
					if (c2del != null) {
						_allCatalog.remove(c2del);
						refreshCatelog();
					}
					calculateSum();
				} else {
					Toast.makeText(this, R.string.msg_save_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				showWrongResponseDialog();
			}
			stopProgressDialog();
			break;
		case _TASK_ID_ADD_NEW_INCOME:
			stopProgressDialog();
			item = new ServerResponseBaseBean();
			if (item.parseJson(result.getResponse())) {
				if (item.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
					// dialogResult is shared through GlobalData. onCatelogClick sets it to
					// DIALOG_RESULT_NONE before opening NewIncomeCatelogActivity, and
					// DIALOG_RESULT_OK at onResume reloads the catalog.
					GlobalData.getInstance().dialogResult = Constants.DIALOG_RESULT_OK;
					finish();
				} else {
					Toast.makeText(this, R.string.msg_save_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				showWrongResponseDialog();
			}
			stopProgressDialog();
			break;
		case _TASK_ID_DELETE_INCOME:
			// not used yet
			break;
		case _TASK_ID_GET_AVALIABLE_CATALOG:
			stopProgressDialog();
			IncomeCatalogResponseBean bean = new IncomeCatalogResponseBean();
			if (bean.parseJson(result.getResponse())) {
				if (bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
					// The server list replaces _allCatalog as a whole; _selectedCatelog is kept,
					// and getNewCatelog highlights it again by cateID if it is still listed.
					_allCatalog = bean.catelogItems;
					refreshCatelog();
				} else {
					Toast.makeText(this, R.string.msg_get_failed,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				showWrongResponseDialog();
			}
			stopProgressDialog();
			break;
		default:
			break;
		}
		return super.onTaskSuccess(task, result);
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		// Each listed task id fails the same way: the progress dialog is dismissed and the
		// result's error message is shown in the network error dialog.
		switch (task.getTaskId()) {
		case _TASK_ID_ADD_NEW_INCOME:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			break;
		case _TASK_ID_DELETE_CATALOG:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			break;
		case _TASK_ID_DELETE_INCOME:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			break;
		case _TASK_ID_GET_AVALIABLE_MONTH_RANGE:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			break;
		case _TASK_ID_GET_INCOME_DETAIL_BY_MONTH:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			break;
		case _TASK_ID_GET_AVALIABLE_CATALOG:
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			break;
		default:
			break;
		}
		return super.onTaskFailure(task, result);
	}

	private void requestDeleteCatalog(int id) {
		startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_DELETE_CATALOG);
		// The id rides on the task so the success handler knows which catalog to remove.
		task.setTag(id);
		bindProgressDialog(task);
		ServiceNet2.reqDeleteIncomeCatalog(task, id + "");
	}

	private void requestAddNewIncome(IncomeItem item) {
		startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_ADD_NEW_INCOME);
		bindProgressDialog(task);
		// Only the catalog id, amount and total are passed, each turned into a string.
		ServiceNet2.reqAddIncomeIncome(task, item.cateID + "", item.amount
				+ "", item.total + "");
	}

	private void requestGetAvaliableCatalog() {
		startProgressDialog();
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_AVALIABLE_CATALOG);
		bindProgressDialog(task);
		ServiceNet2.reqGetIncomeCatalogList(task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_income);
		initHeader(HEADER_MODE_CANCEL_TITLE_SAVE);
		setTitleTextById(R.string.title_activity_new_income);

		initView();
	}

	private void initView() {
		_tableCatelog = (TableLayout) findViewById(R.id.tableCatelog);
		_textViewAmount = (TextView) findViewById(R.id.textViewAmount);
		_textViewSum = (TextView) findViewById(R.id.textViewSum);
		_editNote = (EditText) findViewById(R.id.editTextNote);
		_imageViewTakePhoto = (ImageView) findViewById(R.id.imageViewTakePhoto);

		_btnMinus = (Button) findViewById(R.id.btnMinus);
		_btnPlus = (Button) findViewById(R.id.btnPlus);
		setTextViewFont(R.id.textViewSum);
		_plusListener = new MyButtonOnTouchListener();
		_minusListener = new MyButtonOnTouchListener();
		_plusListener.setOnCLickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickPlus(v);
			}
		});
		_minusListener.setOnCLickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickMinus(v);
			}
		});
		_btnPlus.setOnTouchListener(_plusListener);
		_btnMinus.setOnTouchListener(_minusListener);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		_screenWidth = dm.widthPixels;

		// Starting state: count 1, nothing selected, sum "0", and empty lists until the catalog
		// request answers.
		_amount = 1;
		_textViewAmount.setText(_amount + "");
		_selectedCatelog = null;
		_textViewSum.setText("0");

		_defaultBackground = Color.rgb(192, 192, 192);
		_allCataCtrl = new ArrayList<View>();
		_allCatalog = new ArrayList<IncomeCatelogItem>();
		requestGetAvaliableCatalog();
	}

	public void onClickTakePhoto(View v) {
		goTakeOrSelectImage(SELECT_IMAGE_MODE_BOTH);
	}

	@Override
	public void onAfterSelectImageOrTakePhoto(String imageFile, int requestCode) {
		try {
			super.onAfterSelectImageOrTakePhoto(imageFile, requestCode);
			// A null file keeps the earlier photo; an exception from the base handling or the
			// image load is shown as a toast, not thrown.
			if (imageFile != null) {
				_photoFile = imageFile;
				_imageViewTakePhoto.setImageURI(Uri.fromFile(new File(
						imageFile)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the grid from _allCatalog plus one trailing "+" cell, so there are size + 1 cells
	 * in rows of four. The outer loop runs to size inclusive so that cell always gets a row. With
	 * 3 catalogs, one row holds three items and "+"; with 4, the first row is full and a second
	 * row holds only "+"; with none, a single row holds only "+".
	 */
	private void refreshCatelog() {
		_allCataCtrl.clear();
		_tableCatelog.removeAllViews();
		for (int i = 0; i <= _allCatalog.size(); i += _ITEMS_COUNT_PER_ROW) {
			TableRow row = new TableRow(this);
			for (int j = 0; j < _ITEMS_COUNT_PER_ROW; j++) {
				if (i + j > _allCatalog.size()) {
					break;
				}
				String title;
				IncomeCatelogItem cate;
				if (i + j == _allCatalog.size()) {
					title = "+";
					cate = null;
				} else {
					title = _allCatalog.get(i + j).cateName;
					cate = _allCatalog.get(i + j);
				}
				View temp = getNewCatelog(title, cate);
				_allCataCtrl.add(temp);
				// TableRow gives its children TableRow.LayoutParams, a LinearLayout.LayoutParams
				// subclass, so the cast after addView holds; it adds a 20px left and bottom
				// margin.
				row.addView(temp);
				((LinearLayout.LayoutParams) temp.getLayoutParams()).setMargins(
						20, 0, 0, 20);
			}
			_tableCatelog.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.FILL_PARENT));
		}
	}

	private View getNewCatelog(String title, IncomeCatelogItem tag) {
		TextView button = new TextView(this);
		if (title.equals("+")) {
			button.setText(title);
			button.setTextSize(14);
		} else {
			button.setTextSize(14);
			button.setText(title);
		}
		// Each cell gets a quarter of the screen width, e.g. 270px on a 1080px-wide display.
		button.setWidth(_screenWidth / _ITEMS_COUNT_PER_ROW);
		button.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setSingleLine();
		button.setPadding(10, 10, 10, 10);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setGravity(Gravity.CENTER);
		button.setEms(_ITEMS_COUNT_PER_ROW);
		button.setTextColor(Color.BLACK);
		button.setBackgroundResource(BG_NORMAL);
		// Keeps the highlight across rebuilds for the catalog whose cateID matches the selection;
		// the "+" cell never matches because its tag is null.
		if (_selectedCatelog != null && tag != null
				&& _selectedCatelog.cateID == tag.cateID) {
			button.setBackgroundResource(BG_PRESSED);
		}

		button.setTag(tag);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCatelogClick(v);
			}
		});
		button.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the plain click does not also fire.
				onCatalogLongClick(v);
				return true;
			}
		});
		return button;
	}

	private void onCatalogLongClick(View v) {
		IncomeCatelogItem cate = (IncomeCatelogItem) v.getTag();
		// The "+" cell carries no item, so long-pressing it does nothing. Otherwise the item
		// travels as the dialog's attached object, and "{0}" in the message is replaced by its
		// name.
		if (cate != null) {
			showYesNoDialog(
					_YES_NO_ID_DELETE,
					getString(R.string.msg_catalog_delete_confirm).replace(
							"{0}", cate.cateName), cate);
		}
	}

	@Override
	public void onConfirmClickYes(int yesNoID, DialogInterface dialog,
			Object attachedObject) {
		// attachedObject is the catalog item from onCatalogLongClick, the only yes/no dialog
		// opened here, so yesNoID is not checked.
		requestDeleteCatalog(((IncomeCatelogItem) attachedObject).cateID);
		super.onConfirmClickYes(yesNoID, dialog, attachedObject);
	}

	private void onCatelogClick(View v) {
		if (v.getTag() == null) {
			GlobalData.getInstance().dialogResult = Constants.DIALOG_RESULT_NONE;
			Intent intent = new Intent(this, NewIncomeCatelogActivity.class);
			startActivity(intent);
		} else {

			// The old highlight is found by cateID among the current cells, since _selectedCatelog
			// may be an object from an earlier list.
			if (_selectedCatelog != null) {
				for (View c : _allCataCtrl) {
					if (c.getTag() != null
							&& ((IncomeCatelogItem) c.getTag()).cateID == _selectedCatelog.cateID) {
						c.setBackgroundResource(BG_NORMAL);
						break;
					}
				}
			}
			v.setBackgroundResource(BG_PRESSED);
			_selectedCatelog = (IncomeCatelogItem) v.getTag();
			calculateSum();
		}
	}

	@Override
	protected void onResume() {
		// A new request is sent, and meanwhile the grid is redrawn from the current list; the
		// response rebuilds it again.
		if (GlobalData.getInstance().dialogResult == Constants.DIALOG_RESULT_OK) {
			requestGetAvaliableCatalog();
			refreshCatelog();
		}
		// Puts the pressed background back on the selected cell, looked up by cateID.
		if (_selectedCatelog != null) {
			for (View c : _allCataCtrl) {
				if (c.getTag() != null
						&& ((IncomeCatelogItem) c.getTag()).cateID == _selectedCatelog.cateID) {
					c.setBackgroundResource(BG_PRESSED);
					break;
				}
			}
		}
		super.onResume();
	}

	/**
	 * Shows _amount times the selected catalog's reward, or "0" with no selection; called after
	 * every count or selection change.
	 */
	private void calculateSum() {
		if (_selectedCatelog != null) {
			_textViewSum.setText(_amount * _selectedCatelog.reward + "");
		} else {
			_textViewSum.setText("0");
		}
	}

	private boolean onLongClickPlus() {
		return true;
	}

	public void onClickPlus(View v) {
		// At 99, further clicks leave the count unchanged but still refresh the text and the sum.
		if (_amount < MAX_INCOME_AMOUNT) {
			_amount++;
		}
		_textViewAmount.setText("" + _amount);
		calculateSum();
	}

	private boolean onLongClickMinus() {
		return true;
	}

	public void onClickMinus(View v) {
		// The count never drops below 1; at 1 a click leaves it at 1.
		if (_amount > 1) {
			_amount--;
		}
		_textViewAmount.setText("" + _amount);
		calculateSum();
	}

	@Override
	public void onSaveClick(View view) {
		goConfirm(view);
		super.onSaveClick(view);
	}

	public void goCancel(View v) {
		GlobalData.getInstance().dialogResult = Constants.DIALOG_RESULT_CANCEL;
		finish();
	}

	public void goConfirm(View v) {
		// Without a selected catalog, an error dialog asks for one and nothing is sent.
		if (_selectedCatelog == null) {
			showErrorDialog(getString(R.string.select_catalog));
		} else {
			IncomeItem item = new IncomeItem(_selectedCatelog, _amount, "");
			item.note = _editNote.getText().toString();
			item.imageFile = _photoFile;
			item.cateID = _selectedCatelog.cateID;
			requestAddNewIncome(item);
		}
	}

	// Repeats the click every TICKS ms while the button is held down
	private class MyButtonOnTouchListener implements View.OnTouchListener {
		/**
		 * Delay in milliseconds before the first repeat and between repeats.
		 */
		private static final int TICKS = 300;
		private View.OnClickListener _onClick;
		/**
		 * Set on release, cancel or a drag outside the view; the runnable checks it after each
		 * click to decide whether to post itself again.
		 */
		private boolean _stoped;
		private Handler handler = new Handler();

		public void setOnCLickListener(View.OnClickListener onClick) {
			_onClick = onClick;
		}

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (_onClick != null) {
					// Listeners get a null view, so the wrapped onClickPlus and onClickMinus must
					// not use their argument.
					_onClick.onClick(null);
				}
				if (!_stoped) {
					handler.postDelayed(runnable, TICKS);
				}
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_stoped = false;
				// The first step happens after TICKS, not on press. A chain left from an earlier
				// press is dropped first.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, TICKS);
				break;
			case MotionEvent.ACTION_MOVE:
				// Coordinates are relative to the view, so a value below 0 or past its width or
				// height means the finger left the button.
				if (event.getY() < 0 || event.getX() < 0
						|| event.getY() > v.getHeight()
						|| event.getX() > v.getWidth()) {
					_stoped = true;
				}
				break;
			default:
				_stoped = true;
			}
			// Returning false leaves the event unconsumed, so the button's own touch and click
			// handling still runs.
			return false;
		}
	}
}
