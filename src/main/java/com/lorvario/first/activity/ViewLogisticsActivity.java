/*
 * Shows the tracking entries for the order held in GlobalData.selectedOrder. onCreate reads that
 * order, initView binds an empty _datas list to the adapter, and only then does
 * requestOrderLogistics post the request, so the list exists by the time the reply arrives. On
 * success the parsed entries are appended, re-ordered and shown. An error code or a failed request
 * closes the progress dialog and reports the problem.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvario.first.Adapter.LogisticsDetailAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.LogisticsBean;
import com.lorvario.first.Bean.LogisticsResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.maxwin.view.XListView;

public class ViewLogisticsActivity extends BaseActivity {
    private XListView _lv;
    private List<LogisticsBean> _datas;
    private LogisticsDetailAdapter _adapter;
    /**
     * This id tells the callbacks for this request apart from other tasks that reach the shared
     * base-class handlers.
     */
    private static final int _TASK_ID_GET_LOGISTICS = 1;

    private OrderItemBean _order;

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        if(task.getTaskId() == _TASK_ID_GET_LOGISTICS) {
            LogisticsResponseBean bean = new LogisticsResponseBean();
            bean.parseJson(result.getResponse());
            if (bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                _datas.addAll(bean.logisticsBeanList);
                // Sorting by LogisticsBean's natural order and then reversing yields the opposite
                // of that order; for example, ascending entries A, B, C are shown as C, B, A.
                Collections.sort(_datas);
                Collections.reverse(_datas);
                _adapter.notifyDataSetChanged();
            }
            else{
                // An error code leaves the list unchanged and shows the server's errorDetail in a
                // short toast.
                Toast.makeText(this, bean.errorDetail, Toast.LENGTH_SHORT).show();
            }
            stopProgressDialog();
        }
        return super.onTaskSuccess(task, result);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        if(task.getTaskId() == _TASK_ID_GET_LOGISTICS) {
            stopProgressDialog();
            showNetworkErrorDialog(result.getErrorMessage());
        }
        // Unlike onTaskSuccess, this never calls the base class and returns true for every task.
        return true;
    }

    private void requestOrderLogistics(String orderID){
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_LOGISTICS);
        // The dialog is started and bound to the task before reqGetOrderLogistics sends the
        // request, and both callbacks stop it.
        startProgressDialog();
        bindProgressDialog(task);
        ServiceNet2.reqGetOrderLogistics(task, orderID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_logistics);
        initHeader(HEADER_MODE_BACK_TITLE);
        setTitleTextById(R.string.title_activity_view_logistics);
        // Callers must set selectedOrder before starting this screen; if it is null, the order-ID
        // lookup on the next lines throws.
        _order = GlobalData.getInstance().selectedOrder;
        initView();
        requestOrderLogistics(_order.getOrderID());
    }

    private void initView(){
        _lv = (XListView)findViewById(R.id.listView) ;
        _lv.setVisibility(View.VISIBLE);
        // Pull-to-load and pull-to-refresh are both off, so the list is filled only by the single
        // request made in onCreate.
        _lv.setPullLoadEnable(false);
        _lv.setPullRefreshEnable(false);
        _datas = new ArrayList<LogisticsBean>();
        _adapter = new LogisticsDetailAdapter(this, _datas);
        _lv.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }
}
