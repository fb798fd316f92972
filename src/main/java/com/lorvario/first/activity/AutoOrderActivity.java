package com.lorvario.first.activity;

import android.os.Bundle;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.R;

/**
 * 感知接单
 */
public class AutoOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_order);
        initHeader(1);
        // This page uses header mode 1 and back mode 2, unlike the other pages here.
        setBackMode(2);
        setTitleTextById(R.string.title_activity_auto_order);
        initView();
    }

    private void initView() {

    }

}
