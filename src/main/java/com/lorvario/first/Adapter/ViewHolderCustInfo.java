/*
 * Binds a customer header row: name, distance, head image, and chat and call buttons.
 * initViewHolder registers fixed listeners on the buttons once; they forward clicks to whatever
 * listeners were last set through setOnClickChat or setOnClickDial, so callbacks can be swapped
 * without re-registering. The phone number is kept as the call button's tag. The call button is
 * shown only when dialing is enabled and the phone is non-empty, and refreshButtonDial reapplies
 * this rule whenever either value changes.
 */
package com.lorvario.first.Adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderCustInfo {
    ImageView custHead;
    TextView custName;
    TextView distance;
    Button btnChat;
    Button btnCall;
    private View.OnClickListener _listenerDial;
    private View.OnClickListener _listenerChat;
    private boolean _showDialButton;

    public void initViewHolder(View root)
    {
        // Dialing is enabled again on every init, so a recycled holder does not keep an earlier
        // setDialVisible(false).
        _showDialButton = true;
        custName		=	(TextView)		root.findViewById(R.id.textViewCustTitle);
        custHead		=	(ImageView)		root.findViewById(R.id.imageViewCustHead);
        distance		=	(TextView)		root.findViewById(R.id.textViewCustDistance);
        btnChat		= 	(Button)		root.findViewById(R.id.btnCustChat);
        btnCall			= 	(Button)		root.findViewById(R.id.btnCustCall);
        // A click with no listener set is ignored. The view passed on is the button itself, so a
        // dial listener can read the phone from its tag.
        btnChat.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if ( _listenerChat != null )
                    _listenerChat.onClick(v);
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if ( _listenerDial != null )
                    _listenerDial.onClick(v);
            }
        });

        // Starts blank: empty texts, the default head image for the null bitmap, and a hidden call
        // button for the empty phone.
        setViewHolderData("", "", null, "");
    }

    private void onClickDialCustomer(View v) {
    }
    private void onCLickChatCustomer(View v) {
    }

    public void setOnClickDial(View.OnClickListener listener)
    {
        _listenerDial = listener;
    }
    public void setOnClickChat(View.OnClickListener listener)
    {
        _listenerChat = listener;
    }

    public void setViewHolderData(String custName, String distance, Bitmap headBmp, String phone)
    {
        this.custName.setText(custName);
        this.distance.setText(distance);
        if ( headBmp != null)
            this.custHead.setImageBitmap(headBmp);
        else
            this.custHead.setImageResource(R.drawable.fi_def_user_head);

        // The phone is kept only in the tag; refreshButtonDial and the dial listener read it from
        // there.
        btnCall.setTag(phone);

        refreshButtonDial();
    }

    public void setDialVisible(boolean inputEnable){
        _showDialButton = inputEnable;
        refreshButtonDial();
    }

    private void refreshButtonDial()
    {
        // A null tag counts as an empty phone. Example: dialing enabled with an empty phone gives
        // INVISIBLE, and dialing disabled gives INVISIBLE whatever the phone. INVISIBLE keeps the
        // button's layout space.
        String phone = btnCall.getTag()==null?"":btnCall.getTag().toString();
        if ( _showDialButton )
        {
            if ( phone == null || phone.length() == 0 )
                btnCall.setVisibility(View.INVISIBLE);
            else
                btnCall.setVisibility(View.VISIBLE);
        }
        else
        {
            btnCall.setVisibility(View.INVISIBLE);
        }
    }

    public void setChatVisible(boolean enable)
    {
        // INVISIBLE rather than GONE, so the row layout keeps the chat button's space either way.
        this.btnChat.setVisibility(enable?View.VISIBLE:View.INVISIBLE);
    }

    public void setViewHolderData(OrderItemBean bean)
    {
        // A null customerHead falls back to the default head image.
        setViewHolderData(bean.customerName, bean.distance, bean.customerHead==null?null:bean.customerHead.bitmap, bean.getCustomerPhone());
    }
}
