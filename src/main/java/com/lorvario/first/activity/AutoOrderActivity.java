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
        initHeader(HEADER_MODE_TITLE);
        // This page shows only the title and exits the app on back, unlike the other pages here.
        setBackMode(BACK_MODE_EXIT_APP);
        setTitleTextById(R.string.title_activity_auto_order);
        initView();
    }

    private void initView() {

    }

}
