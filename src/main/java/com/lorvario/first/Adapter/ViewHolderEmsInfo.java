/*
 * Shows a carrier name and tracking number in one of two modes: read-only, with the number as
 * plain text, or editable, with the number in an EditText and an expander. setReadonly switches
 * which number view and the expander are visible. getEmsNumber reads from the number view the
 * current mode shows. The selected carrier ID is held only in _selectedID, not in any view.
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderEmsInfo {
	public TextView emsName;
	TextView emsNumber;
	EditText edName;
	public EditText edNumber;
	View expander;
	
	public void initViewHolder(View view) {
		emsName = (TextView)view.findViewById(R.id.textViewEMSName);
		emsNumber = (TextView)view.findViewById(R.id.textViewEMSNumber);
		edName = (EditText)view.findViewById(R.id.editTexEmsName);
		edNumber = (EditText)view.findViewById(R.id.editTextEmsNumber);
		
		expander = view.findViewById(R.id.imageViewExpander);
		
		// _readonly starts true, but this call sets it false, so every initialized holder begins
		// in editable mode.
		setReadonly(false);
		setViewHolderData("", "");
	}

	public boolean isReadonly() {
		return _readonly;
	}

	public void setReadonly(boolean readonly) {
		this._readonly = readonly;
		
		emsName.setVisibility(View.VISIBLE);
		emsNumber.setVisibility(readonly ? View.VISIBLE : View.GONE);
		edName.setVisibility(View.GONE);
		edNumber.setVisibility(readonly ? View.GONE : View.VISIBLE);
		
		expander.setVisibility(readonly ? View.GONE : View.VISIBLE);
	}

	public void setViewHolderData(String name, String num) {		
		emsName.setText(name);
		emsNumber.setText(num);
		// Both number views get the same text, so switching mode after filling still shows the
		// same number.
		edNumber.setText(num);
    }
	
	public void setViewHolderData(OrderItemBean item) {		
		setViewHolderData(item.getEmsName(), item.getEmsNumber());
	}
	
	private boolean _readonly = true;
	private String _selectedID = "";
	
	public String getEmsName() {
		return emsName.getText().toString();
	}

	public void setEmsName(String name) {
		this.emsName.setText(name);
	}

	public String getEmsID() {
		return _selectedID;
	}

	public void setEmsID(String emsID) {
		this._selectedID = emsID;
	}

	public String getEmsNumber() {
		// The value comes from the visible view: in editable mode it is whatever the user typed,
		// not the value last set.
		return _readonly ? emsNumber.getText().toString() : edNumber.getText().toString();
	}

	public void setEmsNumberError() {
		// The field's hint text serves as the error message, and focus moves to the field so the
		// user can correct it.
		edNumber.setError(edNumber.getHint());
		edNumber.requestFocus();
	}
	
	public void setEmsNameError() {
	}
}
