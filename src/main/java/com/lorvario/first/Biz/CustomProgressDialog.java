/*
 * Shows a progress bar with a message in a dialog that the user cannot cancel by the usual means,
 * built from an inflated layout in the constructor. The only ways out are the close image and the
 * back key, and both go through onClickClose. Titles are ignored, messages go into the layout's
 * text view, and bind keeps a WebServiceTask reference.
 */
package com.lorvario.first.Biz;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.R;

public class CustomProgressDialog extends AlertDialog {
	private ProgressBar progressBar;
	private TextView txtMsg;
	private Context _context;
	private WebServiceTask _task = null;
	private View _imgClose;

	public CustomProgressDialog(Context context) {
		super(context);
		_context = context;
		initView();
	}

	/**
	 * Left empty on purpose, so any title passed in is discarded and the dialog never shows one.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void setMessage(CharSequence msg) {
		// txtMsg is filled in initView during construction, so this is null only if the layout has
		// no view with that id.
		if (txtMsg != null) {
			txtMsg.setText(msg);
		}
	}

	public void bind(WebServiceTask task) {
		_task = task;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// The back key is consumed and closes the dialog itself, because setCancelable(false)
		// would otherwise make it do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			onClickClose();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void onClickClose() {
		// cancel runs any cancel listener before the dialog goes away.
		cancel();
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// Blocks the default back-key and touch-outside cancel, leaving onClickClose as the only
		// way to close.
		this.setCancelable(false);
		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_xiao_er_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		txtMsg = (TextView) view.findViewById(R.id.txt_progress_msg);
		_imgClose = view.findViewById(R.id.imageViewClose);
		_imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickClose();
			}
		});
		this.setView(view);
	}
}
