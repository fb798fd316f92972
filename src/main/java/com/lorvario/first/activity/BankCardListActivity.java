/*
 * Fetches the user's bank cards with a post task and shows them in a single-choice list. The
 * result replaces the contents of one list that the adapter shares, and the adapter is then told
 * to redraw. onCreate runs initView before the request, because the success callback needs _datas
 * and _adapter to exist.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvario.first.Adapter.BankCardDetailAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Bean.BankCardItemBean;
import com.lorvario.first.Bean.GuiderCardNumberListResponseBean;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表
 */

public class BankCardListActivity extends BaseActivity {

    /**
     * Passed to getNewSimplePostTask so the callbacks can tell this request's results from others.
     */
    private static final int _TASK_ID_GET_BANK_CARD_LIST = 1;

    /**
     * 列表视图
     */
    private ListView _listView1;
    /**
     * 列表数据
     */
    private List<BankCardItemBean> _datas;
    /**
     * 列表适配体
     */
    private BankCardDetailAdapter _adapter;

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        // Results from other task ids skip this block and go only to the base class.
        if (task.getTaskId() == _TASK_ID_GET_BANK_CARD_LIST) {
            GuiderCardNumberListResponseBean response = new GuiderCardNumberListResponseBean();
            // If parsing fails, the wrong-response dialog is shown and the list keeps its previous
            // contents.
            if (response.parseJson(result.getResponse())) {
                // The list is cleared and refilled in place, not replaced. The adapter holds this
                // same list object, so assigning a new list would leave the adapter showing the
                // old one.
                _datas.clear();
                _datas.addAll(response.bankCardItemBeanList);
                _adapter.notifyDataSetChanged();
            } else {
                showWrongResponseDialog();
            }
        }
        return super.onTaskSuccess(task, result);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_GET_BANK_CARD_LIST) {
            showNetworkErrorDialog(result.getErrorMessage());
        }
        return super.onTaskFailure(task, result);
    }

    private void requestGetBankList() {
        startProgressDialog();
        // The returned task is not kept here. The task id alone routes its outcome to
        // onTaskSuccess or onTaskFailure.
        getNewSimplePostTask(_TASK_ID_GET_BANK_CARD_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
        initHeader(HEADER_MODE_BACK_TITLE);
        setTitleTextById(R.string.title_activity_bank_card_list);
        initView();
        requestGetBankList();
    }

    private void initView() {
        _listView1 = (ListView) findViewById(R.id.listView1);
        // The adapter shares this list instance; later updates change its contents, not the
        // reference.
        _datas = new ArrayList<BankCardItemBean>();

        _adapter = new BankCardDetailAdapter(this, _datas);
        _listView1.setAdapter(_adapter);

        _listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    /**
     * Every flag is rewritten, so at most one card stays selected. With three cards and a tap at
     * position 1, the flags become false, true, false.
     */
    private void onListItemClick(int pos) {
        // 单选，更新全部选中标志
        for (int i = 0; i < _datas.size(); i++) {
            _datas.get(i).selected = i == pos;
        }
        _adapter.notifyDataSetChanged();
    }

}
