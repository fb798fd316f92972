/*
 * Lists the signed-in user's issues in a pull-to-refresh, load-more list, fetching pages from the
 * server, storing each issue as a chat thread locally, and adding unread counts, latest chat
 * message, close status and head images to each item. onCreate builds the view and asks for page
 * 1, and onTaskSuccess merges each returned page into the adapter. It then requests head images,
 * whose results come back through the same callback and are matched to items by issue ID. A
 * broadcast receiver, live between onStart and onStop, applies pushed issue changes and new-chat
 * notices. The _isBusyListIssue flag keeps one list request in flight and is cleared on both
 * success and failure.
 */
package com.lorvario.first.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorvario.first.Adapter.SelfMessageDataAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.IssueListResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Bean.SelfMessageBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.R;
import com.lorvario.first.pushbean.PushIssueStatusChangedBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class SelfMessageListActivity extends BaseActivity {

    private static final String TAG = "SelfMessageListActivity";

    /**
     * Intent extra key read into _startModeSelf by initView; when the extra is absent the mode
     * defaults to START_MODE_BOTH_LIST.
     */
    public static final String PARAM_START_MODE = "param_start_mode";

    public static final int START_MODE_ISSUE_LIST = 1;
    public static final int START_MODE_ORDER_LIST = 2;
    public static final int START_MODE_BOTH_LIST = 3;

    /**
     * Task IDs tell the callbacks apart; onTaskSuccess and onTaskFailure branch on the issue-list
     * and issue-head-image IDs.
     */
    private static final int _TASK_ID_GET_ISSUE_LIST = 1;
    private static final int _TASK_ID_GET_ORDER_LIST = 2;
    private static final int _TASK_ID_GET_IMAGE_HEAD_ISSUE = 3;
    private static final int _TASK_ID_GET_IMAGE_HEAD_ORDER = 4;
    private static final int _TASK_ID_REFRESH_ISSUE_LIST = 5;
    private static final int _TASK_ID_REFRESH_ORDER_LIST = 6;

    private XListView _lv;

    /**
     * Backing lists handed to SelfMessageDataAdapter in initView; refreshView iterates
     * _questionList directly.
     */
    private List<QuestionItem> _questionList;
    private List<OrderItemBean> _orderList;

    private int _startModeSelf;

    /**
     * Page number for the next issue request. It starts at 1 and is reset to 1 on pull-refresh and
     * forced refresh. After a non-empty page it becomes currentPage + 1, so a reply with
     * currentPage 3 makes the next load-more ask for page 4. An empty page leaves it unchanged.
     */
    private int _afterIDIssue;
    private int _afterIDOrder;

    private SelfMessageDataAdapter _adapter;

    DataReceiver _receiver;

    /**
     * True while an issue-list request is outstanding; requestMyQuestions ignores calls while it
     * is set.
     */
    private boolean _isBusyListIssue;
    private boolean _isBusyListOrder;

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        processBaseTaskActions(task, result);

        if (task.getTaskId() == _TASK_ID_GET_ISSUE_LIST) {
            stopProgressDialog();
            _lv.stopLoadMore();
            _lv.stopRefresh();
            // Stamps the pull-refresh header with the local time of this reply.
            _lv.setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());

            try {
                IssueListResponseBean rsp = new IssueListResponseBean();
                rsp.parseJson(result.getResponse());
                // On an empty page the adapter count decides the toast: zero items means the user
                // has no messages, otherwise the end of the list was reached.
                if (rsp.issueList == null || rsp.issueList.size() == 0) {
                    if (_adapter.getCount() == 0) {
                        Toast.makeText(this, R.string.msg_no_messages, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.msg_no_more_result, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Threads are written to ChatRoomDB before the merge so that getClosingStatus
                    // can later read their statuses back.
                    mergeThreadToDB(rsp.issueList);
                    _adapter.mergeIssue(rsp.issueList);

                    // Walks every adapter item, not just the new page, so each issue carries its
                    // latest chat message.
                    for (int i = 0; i < _adapter.getCount(); i++) {
                        SelfMessageBaseBean q = (SelfMessageBaseBean) _adapter.getItem(i);
                        if (q.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE) {
                            mergeChatLatestMessage(q.getIssue());
                        }
                    }

                    // Only issues still lacking a bitmap get a head-image request; the issue ID
                    // travels as the request's user tag.
                    for (int i = 0; i < _adapter.getCount(); i++) {
                        SelfMessageBaseBean q = (SelfMessageBaseBean) _adapter.getItem(i);
                        if (q.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE && q.getIssue().headImage == null) {
                            requestImage(q.getIssue().user_head_portrait, q.getIssue().issueID);
                        }
                    }

                    // Sorts after merging, then advances the page and redraws.
                    _adapter.sort();
                    _afterIDIssue = rsp.currentPage + 1;
                    _adapter.notifyDataSetChanged();
                }
                // Unread counts are refreshed even when the page came back empty.
                getUnreadStatus();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.msg_get_failed, Toast.LENGTH_SHORT).show();
            }
            _isBusyListIssue = false;
        } else if (task.getTaskId() == _TASK_ID_GET_IMAGE_HEAD_ISSUE) {
            // The user tag is the issue ID that requestImage attached, which setImage uses to find
            // the item.
            setImage(result.request.getUserTag(), result.getResponseBitmap());
        }
        return super.onTaskSuccess(task, result);
    }

    /**
     * Matches on the string form of the tag against getID and stops at the first matching issue
     * item; a null tag or a null bitmap is ignored.
     */
    private void setImage(Object issueID, Bitmap bmp) {
        if (issueID == null || bmp == null) {
            return;
        }

        for (int i = 0; i < _adapter.getCount(); i++) {
            SelfMessageBaseBean q = (SelfMessageBaseBean) _adapter.getItem(i);
            if (q.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE && q.getID().equals(issueID.toString())) {
                q.getIssue().headImage = bmp;
                _adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Skips the request when the URL is null or empty or when there is no issue ID to tag it with.
     */
    private void requestImage(String url, Object issueID) {
        if (url != null && url.length() > 0 && issueID != null) {
            requestNewImageTask(url, _TASK_ID_GET_IMAGE_HEAD_ISSUE, issueID);
        }
    }


    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        // Clears the busy flag and stops both list animations so the user can pull or load again
        // after the error dialog.
        if (task.getTaskId() == _TASK_ID_GET_ISSUE_LIST) {
            stopProgressDialog();
            _isBusyListIssue = false;
            _lv.stopLoadMore();
            _lv.stopRefresh();
            showNetworkErrorDialog(result.getErrorMessage());
        } else if (task.getTaskId() == _TASK_ID_GET_IMAGE_HEAD_ISSUE) {

        }

        return super.onTaskFailure(task, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_message_list);

        // initView must run first because the request callbacks use _lv and _adapter.
        initView();
        requestMyQuestions(true);
    }

    @Override
    protected void onStart() {
        // A fresh receiver is registered on each start and unregistered in onStop. The permission
        // argument limits delivery to senders holding Constants.PERMISSION_APP_BROADCAST.
        _receiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION);
        intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_CHAT_MSG);
        registerReceiver(_receiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(_receiver);
        super.onStop();
    }

    /**
     * With showProg set, a progress dialog is shown and bound to the task.
     */
    private void requestMyQuestions(boolean showProg) {
        if (!_isBusyListIssue) {
            _isBusyListIssue = true;
            WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_ISSUE_LIST);
            if (showProg) {
                startProgressDialog();
                bindProgressDialog(task);
            }

            ServiceNet2.reqGetMyIssueList(task, _afterIDIssue);
        }
    }

    private void initView() {
        _afterIDIssue = 1;

        _startModeSelf = getIntent().getIntExtra(PARAM_START_MODE, START_MODE_BOTH_LIST);

        _lv = (XListView) findViewById(R.id.listView);
        setBackMode(BACK_MODE_EXIT_APP);
        initHeader(HEADER_MODE_TITLE);
        setTitleTextById(R.string.tab_name_message_list);

        _lv.setPullRefreshEnable(true);
        _lv.setPullLoadEnable(true);
        _lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is pending just ends the animation. Otherwise the list is
                // cleared and reloaded from page 1 so old items are not duplicated.
                if (_isBusyListIssue) { _lv.stopRefresh(); return; }
                _afterIDIssue = 1;
                clearList();
                requestMyQuestions(true);
            }

            @Override
            public void onLoadMore() {
                // No busy check here; requestMyQuestions drops the call if a request is already
                // pending.
                requestMyQuestions(true);
            }
        });

        _questionList = new ArrayList<QuestionItem>();
        _orderList = new ArrayList<OrderItemBean>();

        _adapter = new SelfMessageDataAdapter(this, _questionList, _orderList);
        _lv.setAdapter(_adapter);
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelfMessageBaseBean q = (SelfMessageBaseBean) _lv.getItemAtPosition(position);
                if (q.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE) {
                    goChatActivity(q.getIssue());
                }
            }
        });
    }

    /**
     * Re-attaches the latest chat message to each question before redrawing.
     */
    private void refreshView() {
        for (QuestionItem q : _questionList) {
            mergeChatLatestMessage(q);
        }
        _adapter.notifyDataSetChanged();
    }

    private void clearList() {
        _adapter.clear();
        _adapter.notifyDataSetChanged();
    }

    /**
     * Re-reads unread counts and thread statuses from the local databases on every resume. The
     * forced-refresh flag is cleared before the request, so it triggers only one reload from page
     * 1, with no dialog and no list clearing.
     */
    @Override
    protected void onResume() {
        getUnreadStatus();
        getClosingStatus();

        _adapter.notifyDataSetChanged();

        refreshView();

        if (GlobalData.getInstance().forceRefreshSelf) {
            _afterIDIssue = 1;
            GlobalData.getInstance().forceRefreshSelf = false;
            requestMyQuestions(false);
        }

        super.onResume();
    }

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MyLog.d(TAG, "onReceive ");
                Bundle bundle = intent.getExtras();

                // One intent may carry an issue push, a chat push or both; each is handled
                // independently and exceptions are caught and printed.
                Serializable data = bundle.getSerializable(Constants.KEY_SERVICE_DATA_NEW_MY_QUESTION);
                if (data != null) {
                    onReceivePushIssue(data);
                }

                Serializable chatData = bundle.getSerializable(Constants.KEY_SERVICE_DATA_NEW_CHAT_MESSAGE);
                if (chatData != null) {
                    onReceivePushChat(chatData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A closed issue updates only the status and last answer time of the existing item, while an
     * ongoing issue is merged as a whole. Other statuses only refresh unread counts.
     */
    private synchronized void onReceivePushIssue(Serializable data) {
        MyLog.d(TAG, "onReceivePushIssue");
        if (data != null) {
            PushIssueStatusChangedBean bean = (PushIssueStatusChangedBean) data;
            QuestionItem q = new QuestionItem(bean);
            if (q.status == QuestionItem.ISSUE_STATUS_CLOSED) {
                _adapter.mergeIssueStatus(q.issueID, q.status, q.anwserLastTime);
            } else if (q.status == QuestionItem.ISSUE_STATUS_ONGO) {
                _adapter.mergeIssue(q);
            }
            getUnreadStatus();
            _adapter.notifyDataSetChanged();
        }
    }

    private synchronized void onReceivePushChat(Serializable data) {
        getUnreadStatus();
    }

    /**
     * Opens ChatMessageDB2 once for the loop and closes it afterwards. Each issue's unread count
     * comes from its issue-type chat thread.
     */
    private void getUnreadStatus() {
        ChatMessageDB2 db = new ChatMessageDB2(this);
        SelfMessageBaseBean bb;
        for (int i = 0; i < _adapter.getCount(); i++) {
            bb = (SelfMessageBaseBean) _adapter.getItem(i);
            if (bb.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE) {
                bb.getIssue().unread = db.getUnreadedMsgCountByThreadId(bb.getIssue().issueID, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
                mergeChatLatestMessage(bb.getIssue());
            }
        }
        db.close();

        _adapter.notifyDataSetChanged();
    }

    /**
     * Copies the status of the stored thread onto each issue; issues with no stored thread keep
     * the status the server sent.
     */
    private void getClosingStatus() {
        ChatRoomDB db = new ChatRoomDB(this);
        SelfMessageBaseBean bb;
        for (int i = 0; i < _adapter.getCount(); i++) {
            bb = (SelfMessageBaseBean) _adapter.getItem(i);
            if (bb.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE) {
                ChatRoomItem item = db.getThread(bb.getIssue().issueID, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
                if (item != null) {
                    bb.getIssue().status = item.status;
                }
            }
        }
        db.close();

        _adapter.notifyDataSetChanged();
    }

    /**
     * Wraps one issue in a list so the list overload does the database work.
     */
    private void mergeThreadToDB(QuestionItem issue) {
        List<QuestionItem> issues = new ArrayList<QuestionItem>();
        issues.add(issue);
        mergeThreadToDB(issues);
    }

    /**
     * A null list is a no-op; otherwise each issue is added or updated as a ChatRoomItem within
     * one database session.
     */
    private void mergeThreadToDB(List<QuestionItem> issues) {
        ChatRoomDB db;
        if (issues != null) {
            db = new ChatRoomDB(this);
            for (QuestionItem issue : issues) {
                db.addOrUpdate(new ChatRoomItem(issue));
            }
            db.close();
        }
    }

    /**
     * Broadcasts data under dataKey with the given action, without the permission the receiver
     * above requires.
     */
    private void sendNewPushNotify(String action, String dataKey, Serializable data) {
        MyLog.d(TAG, "send : " + action + " / " + dataKey);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(dataKey, data);

        intent.setAction(action);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
