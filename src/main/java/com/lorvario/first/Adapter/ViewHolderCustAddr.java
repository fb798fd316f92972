/*
 * Caches the three customer text views of a row and fills them from plain strings or from an
 * OrderItemBean. initViewHolder must run before either setter, and it leaves all three fields
 * empty.
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderCustAddr {
    TextView custName;
    TextView custPhone;
    TextView custAddr;

    public void initViewHolder(View root)
    {
        custName		=	(TextView)		root.findViewById(R.id.textViewCustName);
        custPhone		=	(TextView)		root.findViewById(R.id.textViewCustPhone);
        custAddr		=	(TextView)		root.findViewById(R.id.textViewCustAddr);

        // Clears the fields so a newly bound row shows no placeholder text from the layout.
        setViewHolderData("", "", "");
    }

    public void setViewHolderData(String custName, String phone, String addr)
    {
        this.custName.setText(custName);
        this.custPhone.setText(phone);
        this.custAddr.setText(addr);
    }

    /**
     * bean must be non-null; its name, phone and address go to the three views.
     */
    public void setViewHolderData(OrderItemBean bean)
    {
        setViewHolderData(bean.getCustomerRealName(), bean.getCustomerPhone(), bean.getCustomerAddress());
    }
}
