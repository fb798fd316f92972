/*
 * Runs one chat thread, about either an issue or an order, named by the thread ID and type in the
 * launching Intent. Each outgoing text, image or audio message is first stored in the local
 * message database as failed, then added to the on-screen list as sending, then delivered. Text is
 * published straight over MQTT; image and audio first get an upload token, upload the file, and
 * publish the returned file key instead. Publish callbacks and task results write the final status
 * back to the database and redraw the adapter. Incoming chat and issue-status broadcasts are
 * received between onStart and onStop and reload rows from the database into the list.
 */
package com.lorvario.first.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lorvario.first.Adapter.ChatMessageAdapter;
import com.lorvario.first.Adapter.ViewHolderGoodsInfo;
import com.lorvario.first.Adapter.ViewHolderIssue;
import com.lorvario.first.Adapter.ViewHolderOrderNumber;
import com.lorvario.first.Adapter.ViewHolderOrderPrices;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatResponseBean;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.IssueByIdResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Bean.UpFileTokenBean;
import com.lorvario.first.Biz.DefaultMqttConfiguration;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.R;
import com.lorvario.first.Utils.AudioPlayerUtil;
import com.lorvario.first.Utils.AudioRecorderUtil;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.Utils.UtilSys;
import com.lorvario.first.mqtt.Connection;
import com.lorvario.first.mqtt.Connections;
import com.lorvario.first.pushbean.PushChatMessageBean;
import com.lorvario.first.pushbean.PushIssueStatusChangedBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONObject;

/**
 * Methods called here without a local definition, such as getNewSimplePostTask, showYesNoDialog,
 * hideSoftKeyborad and goTakeOrSelectImage, are inherited from BaseActivity, and the overrides
 * below receive that base class's task, dialog and image-picker callbacks.
 */
public class SimpleChatActivity extends BaseActivity {

    /**
     * Used only in refreshList, where it is added to the list's current row count to set
     * _loadedChatCount, e.g. 25 rows listed gives 35.
     */
    private static final int CHAT_PAGE_SIZE = 10;

    /**
     * Mode values for ajustChatUI. Only the text and audio values have a branch there, so passing
     * the image value leaves every view as it was.
     */
    private static final int _SET_CHAT_MODE_TEXT = 1;
    private static final int _SET_CHAT_MODE_AUDIO = 2;
    private static final int _SET_CHAT_MODE_IMAGE = 3;

    /**
     * Passed to getNewSimplePostTask and compared in onTaskSuccess and onTaskFailure to route each
     * result. For send and token tasks the ChatMessageItem travels as the task tag and is cast
     * back from it.
     */
    private static final int _TASK_ID_SEND_MESSAGE = 1;
    private static final int _TASK_ID_FETCH_LIST = 2;
    private static final int _TASK_ID_GET_TOKEN = 3;
    private static final int _TASK_ID_GET_ISSUE_BY_ID = 4;
    /**
     * onConfirmClickYes casts the param of any confirmed dialog to ChatMessageItem without
     * checking this ID, so every yes/no dialog opened by this activity must pass a message as its
     * param.
     */
    private static final int _YES_NO_ID_RESEND = 1;

    /**
     * A new receiver is created in each onStart and unregistered in the matching onStop, so one
     * exists only while the screen is started.
     */
    private DataReceiver _receiver;
    private ChatMessageAdapterEx _adapter;
    private View _recordingContainer;
    private ImageView _micImage;
    private TextView _recordingHint;
    private Button _btnSendText;
    private EditText _txtChat;
    private AudioRecorderUtil _recorder;
    private AudioPlayerUtil _player;
    private Button _btnSelectImage;
    private Button _btnSetModeText;
    private Button _btnSetModeAudio;
    private Button _btnPressToSpeak;
    private LinearLayout _chatHeader;
    private LinearLayout _layoutChat;
    private ImageView _imageViewSendContact;
    private XListView _listView;
    private LinearLayout _questionArea;
    private LinearLayout _orderArea;
    private ViewHolderIssue _holderIssue;
    private ViewHolderOrder _holderOrder;
    /**
     * The same list object is handed to _adapter, so the send methods can append to it directly
     * and the adapter shows the new row after notifyDataSetChanged.
     */
    private List<ChatMessageItem> _chatList;
    private String _targetUserID;
    private String _threadID;
    private int _threadType;
    /**
     * Starts from the Intent and is only ever set to true afterwards, in tellGuideThreadClosed.
     * Once true, the input row stays hidden for the life of the screen.
     */
    private boolean _threadClosed;
    /**
     * True while the text box holds at least one character. In text mode ajustChatUI shows the
     * send button when it is set and the image button when it is not.
     */
    private boolean _showSendTextButton;
    /**
     * Written only by refreshList.
     */
    private int _loadedChatCount = 0;
    private int _questionAreaHeight = -1;
    private String _chatTitle;


    /**
     * Intent extra keys read by initData. The thread ID and type identify the thread; the closed
     * flag, target user, title and push bean are optional, with the defaults applied in initData.
     */
    public static final String KEY_PARAM_THREAD_ID = "key_param_thread_id";
    public static final String KEY_PARAM_THREAD_TYPE = "key_param_thread_type";
    public static final String KEY_PARAM_IS_CLOSED = "key_param_thread_closed";
    public static final String KEY_PARAM_PUSH_BEAN = "key_param_chat_push_bean";
    public static final String KEY_PARAM_TARGET_USER_ID = "key_param_target_user_id";
    public static final String KEY_PARAM_CHAT_TITLE = "key_param_chat_title";

    private static final String TAG = "SimpleChatActivity";

    @Override
    public void onConfirmClickYes(int yesNoID, DialogInterface dialog, Object param) {
        // Resend path: the message object already in the list is flipped to sending and delivered
        // again, so its database _id is reused and no new row is added.
        ChatMessageItem msg = (ChatMessageItem) param;
        msg.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SENDING;
        requestSendMessage(msg);
        super.onConfirmClickYes(yesNoID, dialog, param);
    }

    /**
     * Routes each finished task by its ID. A send result marks the tagged message sent. A fetch
     * result is stored and merged. A token result starts the upload, or marks the message failed
     * on a non-success error code. An issue result refreshes the header.
     */
    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_SEND_MESSAGE) {
            ChatMessageItem msg = (ChatMessageItem) task.getTag();
            msg.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SUCCESS;
            // A database helper is opened and closed around each single update, the same pattern
            // used by every database access in this activity.
            ChatMessageDB2 db = new ChatMessageDB2(this);
            db.updateSended(msg._id, msg.sendStatus);
            db.close();
            _adapter.notifyDataSetChanged();
        } else if (task.getTaskId() == _TASK_ID_FETCH_LIST) {
            parseFetchResponse(result.getResponse());
        } else if (task.getTaskId() == _TASK_ID_GET_TOKEN) {
            ChatMessageItem msg = (ChatMessageItem) task.getTag();
            UpFileTokenBean bean = new UpFileTokenBean();
            bean.parseJson(result.getResponse());
            if (bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // The upload key is bean.fileUID, and that key, not the local path, becomes the
                // message body once the upload succeeds.
                uploadFile(bean.token, bean.fileUID, new File(msg.mediaFile), msg);
            } else {
                updateMsgSendFailedStatus(msg);
            }
        } else if (task.getTaskId() == _TASK_ID_GET_ISSUE_BY_ID) {
            IssueByIdResponseBean bean = new IssueByIdResponseBean();
            bean.parseJson(result.getResponse());
            if (bean.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
                // A non-success error code for the issue lookup leaves the header as it was.
                refreshHolderIssue(bean.issue);
            }
        }
        return super.onTaskSuccess(task, result);
    }

    /**
     * For send and token tasks, a transport failure marks the tagged message failed before the
     * error dialog is shown, so the row's state is already updated behind the dialog.
     */
    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        if (task.getTaskId() == _TASK_ID_SEND_MESSAGE) {
            ChatMessageItem msg = (ChatMessageItem) task.getTag();
            updateMsgSendFailedStatus(msg);
            showNetworkErrorDialog(result.getErrorMessage());
        } else if (task.getTaskId() == _TASK_ID_FETCH_LIST) {
            // fetch failures are ignored
        } else if (task.getTaskId() == _TASK_ID_GET_TOKEN) {
            ChatMessageItem msg = (ChatMessageItem) task.getTag();
            updateMsgSendFailedStatus(msg);
            showNetworkErrorDialog(result.getErrorMessage());
        } else if (task.getTaskId() == _TASK_ID_GET_ISSUE_BY_ID) {
            showNetworkErrorDialog(result.getErrorMessage());
        }
        return super.onTaskFailure(task, result);
    }

    /**
     * Sets failed on the in-memory item and on its database row, keyed by _id, then redraws the
     * list. Called from the upload, publish and task failure paths.
     */
    private void updateMsgSendFailedStatus(ChatMessageItem msg) {
        msg.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_FAILED;
        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.updateSended(msg._id, msg.sendStatus);
        db.close();
        _adapter.notifyDataSetChanged();
    }

    /**
     * Success counterpart of updateMsgSendFailedStatus. It is reached only through
     * PublishCallback.onSuccess, so a message counts as sent once its MQTT publish completes.
     */
    private void updateMsgSendSuccessStatus(ChatMessageItem msg) {
        msg.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SUCCESS;
        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.updateSended(msg._id, msg.sendStatus);
        db.close();
        _adapter.notifyDataSetChanged();
    }

    /**
     * Uploads the local media file under key fid with the server-issued token. An OK response
     * publishes the message, and any other response marks it failed. msg is captured by the
     * anonymous handler, so the object that gets updated is the same one shown in the list.
     */
    private void uploadFile(String token, String fid, File file, ChatMessageItem msg) {
        UploadManager uploadManager = UtilSys.newUploadManager();
        uploadManager.put(file, fid, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo.isOK()) {
                    // Only the in-memory body changes here. The later status writes pass nothing
                    // but sendStatus to updateSended, and mediaFile is left untouched, so a resend
                    // uploads the same local file again.
                    msg.message = fid;
                    sendPushMessage(msg);
                } else {
                    updateMsgSendFailedStatus(msg);
                }
            }
        }, null);
    }

    /**
     * Selects the row at index getCount() - 1 so the newest message is in view.
     */
    private void moveToListBottom() {
        _listView.setSelection(_listView.getCount() - 1);
    }

    /**
     * Picks the delivery path from messageType, and a null message does nothing. For media, the
     * message rides as the task tag so onTaskSuccess and onTaskFailure can find it again.
     */
    private void requestSendMessage(ChatMessageItem msg) {
        if (msg != null) {
            switch (msg.messageType) {
                case ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE:
                case ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO: {
                    // media messages are uploaded first, then pushed
                    WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_TOKEN);
                    task.setTag(msg);
                    ServiceNet2.reqGetUpFileToken(task);
                    break;
                }
                default:
                    sendPushMessage(msg);
                    break;
            }
        }
    }

    /**
     * The response comes back in onTaskSuccess under _TASK_ID_GET_ISSUE_BY_ID, and a failure shows
     * only an error dialog.
     */
    private void requestIssueByID(String issueID) {
        WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_ISSUE_BY_ID);
        ServiceNet2.reqGetMyIssueList(task, issueID);
    }

    /**
     * Publishes the message as JSON bytes on the shared MQTT connection looked up by this app's
     * client handle. Order threads use the order chat topic and every other type uses the issue
     * chat topic, both built from the target user and thread ID. The publish is not retained, and
     * its outcome arrives later in PublishCallback. With no connection the message is marked
     * failed at once. A publish that throws marks it failed and asks the base class to reconnect.
     */
    private void publishMessage(ChatMessageItem msg) {
        Connection connection = Connections.getInstance(this).getConnection(
                DefaultMqttConfiguration.getClientHandle(this));

        if (connection == null) {
            updateMsgSendFailedStatus(msg);
            return;
        }
        PushChatMessageBean bean = new PushChatMessageBean(msg);
        try {
            connection.getClient().publish(_threadType == ChatMessageItem.CHAT_THREAD_TYPE_ORDER
                            ? DefaultMqttConfiguration.getPublishTopicOrderChat(_targetUserID, _threadID)
                            : DefaultMqttConfiguration.getPublishTopicIssueChat(_targetUserID, _threadID),
                    bean.toJson().getBytes(), DefaultMqttConfiguration.QOS_PUBLISH, false, null, new PublishCallback(msg));
        } catch (Exception e) {
            e.printStackTrace();
            updateMsgSendFailedStatus(msg);
            reconnectChatService();
        }
    }

    /**
     * The one entry point for publishing, used both by the direct text path and after a successful
     * media upload.
     */
    private void sendPushMessage(ChatMessageItem msg) {
        publishMessage(msg);
    }

    /**
     * initView must run before initData, because initData merges into _adapter and toggles views
     * that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_chat);
        initHeader(HEADER_MODE_BACK_TITLE);
        initView();
        initData(getIntent());
    }

    /**
     * Only hides the input row and the contact button. Passing false does not show them again, so
     * nothing here reopens a closed thread.
     */
    private void closeThread(boolean close) {
        if (close) {
            _layoutChat.setVisibility(View.GONE);
            _imageViewSendContact.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the thread identity from the Intent, marks its stored messages read, loads all of them
     * into the list, applies the closed state, and fills the issue or order header.
     */
    private void initData(Intent intent) {
        _threadID = intent.getStringExtra(KEY_PARAM_THREAD_ID);
        _threadType = intent.getIntExtra(KEY_PARAM_THREAD_TYPE, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
        // A missing flag counts as closed, so a caller must pass false explicitly for the input
        // row to stay visible.
        _threadClosed = intent.getBooleanExtra(KEY_PARAM_IS_CLOSED, true);
        _targetUserID = intent.getStringExtra(KEY_PARAM_TARGET_USER_ID);
        _chatTitle = intent.getStringExtra(KEY_PARAM_CHAT_TITLE);

        // May be null. For issue threads it is used only as a partial header when GlobalData has
        // no selected question.
        PushChatMessageBean bean = (PushChatMessageBean) intent.getSerializableExtra(KEY_PARAM_PUSH_BEAN);

        ChatMessageDB2 db = new ChatMessageDB2(this);
        // updateReaded runs before find, so the rows loaded next reflect its change.
        db.updateReaded(_threadID, _threadType);
        List<ChatMessageItem> items = db.find(
                _threadID,
                _threadType);
        db.close();
        _adapter.merge(items);
        _adapter.notifyDataSetChanged();
        moveToListBottom();

        closeThread(_threadClosed);

        // Any thread type other than issue shows the order area, while the header data below is
        // filled only for the issue and order types.
        if (_threadType == ChatMessageItem.CHAT_THREAD_TYPE_ISSUE) {
            _questionArea.setVisibility(View.VISIBLE);
            _orderArea.setVisibility(View.GONE);
        } else {
            _questionArea.setVisibility(View.GONE);
            _orderArea.setVisibility(View.VISIBLE);
        }

        setTitleText(_chatTitle);
        if (_threadType == ChatMessageItem.CHAT_THREAD_TYPE_ISSUE) {

            // A question already selected elsewhere and kept in GlobalData fills the header with
            // no network call. Otherwise the push bean gives a partial header, and the full issue
            // is requested by thread ID to replace it.
            if (GlobalData.getInstance().selectedQuestion != null) {
                refreshHolderIssue(GlobalData.getInstance().selectedQuestion);
            } else {
                refreshHolderIssue(bean);
                requestIssueByID(_threadID);
            }
        } else if (_threadType == ChatMessageItem.CHAT_THREAD_TYPE_ORDER) {
            refreshHolderOrder();
        }
    }

    @Override
    protected void onStart() {
        GlobalData.getInstance().isChatActivityAlive = true;
        _receiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION);
        intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_CHAT_MSG);
        // Only senders holding the app broadcast permission can deliver these actions. With a null
        // scheduler handler, onReceive runs on the main thread, so it can update views directly.
        registerReceiver(_receiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Undoes onStart in reverse and marks the thread read once more, so messages stored while
        // the screen was visible count as read.
        GlobalData.getInstance().isChatActivityAlive = false;
        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.updateReaded(_threadID, _threadType);
        db.close();
        unregisterReceiver(_receiver);
        super.onStop();
    }

    /**
     * Reloads the whole thread from the database each time the screen comes back, merging it into
     * the adapter. It then checks the stored thread record and closes the input if that record is
     * closed; a missing record changes nothing.
     */
    @Override
    protected void onResume() {
        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.updateReaded(_threadID, _threadType);
        List<ChatMessageItem> items = db.find(_threadID, _threadType);
        db.close();
        _adapter.merge(items);
        _adapter.notifyDataSetChanged();

        ChatRoomDB db2 = new ChatRoomDB(this);
        ChatRoomItem item = db2.getThread(_threadID, _threadType);
        db2.close();
        if (item != null && item.closed) {
            tellGuideThreadClosed();
        }
        super.onResume();
    }

    private void refreshHolderOrder() {
        // The order comes only from GlobalData.selectedOrder, not from an Intent extra, so it must
        // be set before an order chat is opened.
        _holderOrder.setViewHolderData(GlobalData.getInstance().selectedOrder);
    }

    private void refreshHolderIssue(QuestionItem item) {
        _holderIssue.setViewHolderDataChat(item);
    }

    /**
     * Builds a partial QuestionItem holding only the ID, last answer time and nickname from the
     * push. A null bean leaves the header unchanged.
     */
    private void refreshHolderIssue(PushChatMessageBean bean) {
        if (bean != null) {
            QuestionItem item = new QuestionItem();
            item.issueID = bean.threadID;
            // The Date constructor treats bean.timestamp as epoch milliseconds.
            item.anwserLastTime = UtilCommon.getDateString(new Date(bean.timestamp));
            MyLog.d(TAG, item.anwserLastTime + "/" + bean.timestamp);
            item.userNick = bean.userNick;
            _holderIssue.setViewHolderDataChat(item);

        }
    }

    private void goViewLink(String url) {
        Intent intent = new Intent(this, ViewLinkActivity.class);
        intent.putExtra(ViewLinkActivity.PARAM_LINK_URL, url);
        startActivity(intent);
    }

    private void goViewIssueLink(QuestionItem q) {
        if (q != null) {
            goViewLink(q.productLink);
        }
    }

    /**
     * Looks up every view, binds the adapter to _chatList, attaches the input, list and recording
     * listeners, and leaves the input bar in text mode.
     */
    private void initView() {
        _showSendTextButton = false;
        _txtChat = (EditText) findViewById(R.id.txtChat);
        _btnSendText = (Button) findViewById(R.id.btnSendMessage);
        _listView = (XListView) findViewById(R.id.listView);
        _btnSelectImage = (Button) findViewById(R.id.btnSelectImage);
        _imageViewSendContact = (ImageView) findViewById(R.id.imageViewSendContact);
        _btnSetModeText = (Button) findViewById(R.id.btnSetModeText);
        _btnSetModeAudio = (Button) findViewById(R.id.btnSetModeAudio);
        _btnPressToSpeak = (Button) findViewById(R.id.btnPressToSpeak);
        _recordingContainer = findViewById(R.id.recording_container);
        _micImage = (ImageView) findViewById(R.id.mic_image);
        _recordingHint = (TextView) findViewById(R.id.recording_hint);
        _questionArea = (LinearLayout) findViewById(R.id.layoutQuestionInfo);
        _orderArea = (LinearLayout) findViewById(R.id.layoutOrderInfo);
        _chatHeader = (LinearLayout) findViewById(R.id.layoutChatHeader);
        _layoutChat = (LinearLayout) findViewById(R.id.layoutChat);
        _holderIssue = new ViewHolderIssue();
        _btnPressToSpeak.setText(R.string.button_pushtotalk);
        // Both holders search the whole window's view tree, so the IDs they look for must be
        // unique in this layout.
        _holderIssue.initViewHolder(getWindow().getDecorView());
        _holderOrder = new ViewHolderOrder();
        _holderOrder.initView(getWindow().getDecorView());

        _chatList = new ArrayList<ChatMessageItem>();
        _adapter = new ChatMessageAdapterEx(this, _chatList);
        _listView.setAdapter(_adapter);


        _txtChat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyborad(v);
                }
            }
        });


        _txtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit. For example, clearing the box after a send sets it to
                // false, which hides the send button and shows the image button again.
                _showSendTextButton = s != null && s.length() > 0;
                ajustChatUI(_SET_CHAT_MODE_TEXT);
            }
        });
        _txtChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns false even after sending, so the keyboard's default handling of the
                // action still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendChatMessage(textView);
                }
                return false;
            }
        });

        _questionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyborad(view);
            }
        });
        _orderArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyborad(view);
            }
        });

        // Pull refresh and load-more both start disabled. refreshList is reachable only through
        // the onRefresh callback below.
        _listView.setPullLoadEnable(false);
        _listView.setPullRefreshEnable(false);
        _listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshList();
                _listView.stopRefresh();
                _listView.setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());
            }

            @Override
            public void onLoadMore() {
            }
        });
        _listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Every touch on the list hides the keyboard. Returning true only for ACTION_DOWN keeps
        // that event from the list's own handling, while later events of the same gesture return
        // false and reach it.
        _listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                hideSoftKeyborad(view);
                boolean consumed = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });

        // Gives _recorder a value from the start, so the ACTION_UP branch below has a recorder to
        // release or stop even when no ACTION_DOWN has started a recording.
        _recorder = new AudioRecorderUtil();
        ajustChatUI(_SET_CHAT_MODE_TEXT);

        _btnSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatMessage(view);
            }
        });

        _imageViewSendContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes straight to sendChatMessage(String), which has no length check, so the
                // contact text is not held to MAX_CHAT_MESSAGE_LENGTH.
                sendChatMessage(getMyContactString());
            }
        });

        _btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTakeOrSelectImage(SELECT_IMAGE_MODE_BOTH);
            }
        });
        _btnSetModeAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ajustChatUI(_SET_CHAT_MODE_AUDIO);
            }
        });
        _btnSetModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ajustChatUI(_SET_CHAT_MODE_TEXT);
            }
        });

        // Hold-to-talk. ACTION_DOWN checks the permission and starts a fresh recorder with an
        // animated overlay. ACTION_MOVE switches the hint between cancel and speaking. ACTION_UP
        // below the top edge checks the recording length and sends it. Returning false lets the
        // button run its own touch handling as well.
        _btnPressToSpeak.setOnTouchListener(new View.OnTouchListener() {
            long startAt;
            // The mic hint animation last started. It is replaced on each DOWN and each MOVE that
            // stays inside the button.
            AnimationDrawable anime;
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (view.getId() == R.id.btnPressToSpeak) {

                    if (
                            (motionEvent.getAction() == MotionEvent.ACTION_DOWN) ) {

                        if (!isPermittedRecordAudio()) {
                            Toast.makeText(SimpleChatActivity.this, getResources().getString(R.string.recording_failed_to_start), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any earlier recorder is stopped before a new one is created for this
                            // press.
                            if(_recorder != null) {
                                _recorder.stopRecord();
                            }
                            _recorder = new AudioRecorderUtil();
                            if (!_recorder.startRecord()) {
                                Toast.makeText(SimpleChatActivity.this, getResources().getString(R.string.recording_failed_to_start), Toast.LENGTH_SHORT).show();
                            } else {
                                _btnPressToSpeak.setText(R.string.button_release_to_send);
                                _recordingContainer.setVisibility(View.VISIBLE);
                                anime = setRecordingHintImage(R.anim.voice_speaking_icon, true);
                                anime.start();
                                startAt = System.currentTimeMillis();
                            }
                        }

                    } else if (
                            (motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                        // releasing above the button cancels the recording
                        if (motionEvent.getY() < 0) {
                            _recorder.release();
                        } else {
                            _recorder.stopRecord();

                            if (_recorder.getRecordFile() != null) {
                                // The length is read by opening the file in a throwaway player,
                                // which is then stopped. Under 1200 or over 60000 the file is
                                // released with a toast; for example 800 is too short and 30000 is
                                // sent.
                                AudioPlayerUtil util = new AudioPlayerUtil(_recorder.getRecordFile().getAbsolutePath());
                                int dur = util.getDuration();
                                util.stopPlay();

                                if (dur < 1200) {
                                    Toast.makeText(SimpleChatActivity.this, getResources().getString(R.string.record_too_short), Toast.LENGTH_SHORT).show();
                                    _recorder.release();
                                } else if (dur > 60000L) {
                                    Toast.makeText(SimpleChatActivity.this, getResources().getString(R.string.record_too_long), Toast.LENGTH_SHORT).show();
                                    _recorder.release();
                                } else {
                                    sendChatAudio(_recorder.getRecordFile().getAbsolutePath());
                                }
                            }
                        }
                        // Runs after both the cancel and the send outcome, resetting the overlay
                        // and the button label.
                        _recordingContainer.setVisibility(View.INVISIBLE);
                        _btnPressToSpeak.setText(R.string.button_pushtotalk);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // Above the button the hint shows a static cancel image. Back inside, it
                        // returns to the looping animation, which restarts on every move event.
                        if (motionEvent.getY() < 0) {
                            _recordingHint.setText(R.string.release_to_cancel);
                            setRecordingHintImage(R.drawable.voice_cancel_recording, false);
                        } else {
                            _recordingHint.setText(R.string.move_up_to_cancel);
                            anime = setRecordingHintImage(R.anim.voice_speaking_icon, true);
                            anime.start();
                        }
                    } else {
                        // Any other action, such as ACTION_CANCEL, only hides the overlay. The
                        // recorder and the button label are left as they are.
                        _recordingContainer.setVisibility(View.INVISIBLE);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sets the mic image. For an animated resource it returns the AnimationDrawable set to loop;
     * for a static one it returns null, which is why callers call start only when isAnim is true.
     * With isAnim true, the resource must be an animation-list or the cast throws.
     */
    private AnimationDrawable setRecordingHintImage(int resID, boolean isAnim) {
        _micImage.setImageResource(resID);
        AnimationDrawable drawable = null;
        if (isAnim) {
            drawable = (AnimationDrawable) _micImage.getDrawable();
            drawable.setOneShot(false);
        }
        return drawable;
    }

    /**
     * Reloads only when the database holds more rows for the thread than the list shows. For
     * example, 30 stored against 20 listed sets _loadedChatCount to 30 and merges every stored
     * row, since find takes no limit here.
     */
    private synchronized void refreshList() {
        ChatMessageDB2 db = new ChatMessageDB2(this);
        int cntInDb = db.getMsgCountByThreadId(_threadID, _threadType);
        if (cntInDb > _listView.getCount()) {
            _loadedChatCount = _listView.getCount() + CHAT_PAGE_SIZE;
            List<ChatMessageItem> items = db.find(
                    _threadID,
                    _threadType);
            _adapter.merge(items);
            _adapter.notifyDataSetChanged();
        }
        db.close();
    }

    private void sendChatMessage(String text) {
        ChatMessageItem item = new ChatMessageItem();
        item.newTextMessage(text, false);
        // The row is stored as failed before any network work, so a row left behind by a crash
        // or kill reads as failed and can be resent. Only the in-memory copy is then marked as
        // sending.
        item.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_FAILED;
        item.isReaded = true;
        item.setThreadID(_threadID);
        item.threadType = _threadType;

        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.add(item);

        // Reads the stored row back with page 1 and size 1 to get the copy carrying its database
        // _id, which every later updateSended call keys on.
        ChatMessageItem savedItem = db.find(_threadID, _threadType, 1, 1).get(0);

        db.close();
        // The sending status exists only in memory. The database keeps failed until a publish
        // callback or task result writes success or failed.
        savedItem.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SENDING;
        _chatList.add(savedItem);

        // Sending starts before the redraw. A failure that happens synchronously, such as no MQTT
        // connection, has already marked the item failed by the time it is first drawn.
        requestSendMessage(savedItem);

        _adapter.notifyDataSetChanged();
        moveToListBottom();

        // Clearing the box fires the text watcher, which switches the bar back to the image
        // button.
        _txtChat.setText("");
    }

    /**
     * Follows the same store-as-failed, read-back, mark-as-sending order as text. compressImage's
     * file is used when it returns one, and the original path otherwise.
     */
    private void sendChatImage(String filePath) {
        ChatMessageItem item = new ChatMessageItem();
        File tmpFile = compressImage(filePath);
        item.newImageMessage(tmpFile != null ? tmpFile.getAbsolutePath() : filePath, false);
        item.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_FAILED;
        item.isReaded = true;
        item.setThreadID(_threadID);
        item.threadType = _threadType;

        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.add(item);

        ChatMessageItem savedItem = db.find(_threadID, _threadType, 1, 1).get(0);

        db.close();
        savedItem.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SENDING;
        _chatList.add(savedItem);

        requestSendMessage(savedItem);

        _adapter.notifyDataSetChanged();
        moveToListBottom();
    }

    private void sendChatAudio(String filePath) {
        ChatMessageItem item = new ChatMessageItem();
        // The recording path is stored as the message's media file. It is uploaded only after
        // requestSendMessage gets a token.
        item.newAudioMessage(filePath, false);
        item.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_FAILED;
        item.isReaded = true;
        item.setThreadID(_threadID);
        item.threadType = _threadType;

        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.add(item);

        ChatMessageItem savedItem = db.find(_threadID, _threadType, 1, 1).get(0);

        db.close();
        savedItem.sendStatus = ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SENDING;
        _chatList.add(savedItem);

        requestSendMessage(savedItem);

        _adapter.notifyDataSetChanged();
        moveToListBottom();
    }

    /**
     * Entry point for the send button and the keyboard's send action. The view argument is not
     * read.
     */
    private void sendChatMessage(View v) {
        if (!TextUtils.isEmpty(_txtChat.getText())) {
            // The limit is MAX_CHAT_MESSAGE_LENGTH chars as counted by length(). Over the limit
            // nothing is sent and the text stays in the box. Empty input only shows a toast.
            if (_txtChat.getText().length() > Constants.MAX_CHAT_MESSAGE_LENGTH) {
                Toast.makeText(this, getResources().getString(R.string.msg_error_chat_message_illegal), Toast.LENGTH_SHORT).show();
            } else {
                String txt = _txtChat.getText().toString();
                sendChatMessage(txt);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_none_input), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One method handles both registered actions. Each broadcast is first checked for an
     * issue-status payload and then always triggers a chat reload, even when it carries no chat
     * payload.
     */
    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();

                Serializable data = bundle.getSerializable(Constants.KEY_SERVICE_DATA_NEW_MY_QUESTION);
                if (data != null) {
                    onReceivePushIssue(data);
                }

                Serializable chatData = bundle.getSerializable(Constants.KEY_SERVICE_DATA_NEW_CHAT_MESSAGE);

                MyLog.d(TAG, "onReceive:" + (chatData == null ? "null" : chatData.toString()));
                // A null chatData still reaches parsePushResponse, which then merges the thread's
                // latest rows (page 1, size 3).
                onReceiveMessage(chatData);
            } catch (Exception e) {
                // Any exception, including one from a broadcast with no extras, is printed and
                // that broadcast is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAfterSelectImageOrTakePhoto(String imageFile, int requestCode) {
        super.onAfterSelectImageOrTakePhoto(imageFile, requestCode);
        if (imageFile != null) {
            try {
                sendChatImage(imageFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void onReceivePushIssue(Serializable data) {
        if (data != null) {
            try {
                PushIssueStatusChangedBean bean = (PushIssueStatusChangedBean) data;

                MyLog.d(TAG, bean.issueID + "/" + bean.status);

                // Only a status change for the issue shown here can close the thread, and
                // ISSUE_STATUS_CLOSED is the status treated as closed. A null _threadID or a payload of another class
                // throws, and the exception is silently caught.
                if (_threadID.equals(bean.issueID) && _threadType == ChatMessageItem.CHAT_THREAD_TYPE_ISSUE) {
                    if (bean != null && bean.status == QuestionItem.ISSUE_STATUS_CLOSED) {
                        tellGuideThreadClosed();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Closes the input at most once. The _threadClosed check stops a second toast when onResume
     * and a push both report the same closure. It is synchronized on the activity, like
     * onReceivePushIssue and refreshList.
     */
    private synchronized void tellGuideThreadClosed() {
        if(!_threadClosed) {
            closeThread(true);

            Toast.makeText(SimpleChatActivity.this, "对话已经被客户关闭。" , Toast.LENGTH_SHORT).show();
            _threadClosed = true;
        }
    }

    private void onReceiveMessage(Serializable data) {
        parsePushResponse(data);
    }

    /**
     * Stores each fetched message that is incoming and not yet present by server ID, then merges
     * the newest rows, as many as the response held, into the list. For example, 5 fetched of
     * which 2 are new adds 2 rows and then merges page 1 of size 5. Fetched entries that are not
     * incoming are never stored.
     */
    private void parseFetchResponse(String data) {
        ChatResponseBean bean = new ChatResponseBean();
        bean.parseJson(data.toString());
        int newMsg = 0;
        ChatMessageDB2 db = new ChatMessageDB2(this);
        for (ChatMessageItem d : bean.msgList) {
            // The existence check uses the message's own thread and server ID, so a duplicate in
            // the response or one stored earlier is skipped.
            if (d.isComing && !db.isExistByServerID(d.getThreadID(), d.threadType, d.message_id)) {
                db.add(d);
                newMsg++;
            }
        }
        List<ChatMessageItem> items = db.find(
                _threadID,
                _threadType,
                1,
                bean.msgList.size());
        db.close();
        _adapter.merge(items);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Casting null is allowed in Java, so bean is read only on the non-null branch. With a bean,
     * the rows are looked up by this thread and the bean's timestamp.
     */
    private void parsePushResponse(Serializable data) {
        PushChatMessageBean bean = (PushChatMessageBean) data;
        ChatMessageDB2 db = new ChatMessageDB2(this);

        List<ChatMessageItem> items;
        if (data == null) {
            items = db.find(_threadID, _threadType, 1, 3);

        } else {
            items = db.findByTimestamp(_threadID, _threadType, bean.timestamp);
        }
        db.close();
        _adapter.merge(items);
        _adapter.notifyDataSetChanged();
        moveToListBottom();
    }

    /**
     * Audio mode swaps the text box and send button for the hold-to-talk button and keeps the
     * image button. Text mode shows the box plus either the send button or the image button, never
     * both, depending on _showSendTextButton.
     */
    private void ajustChatUI(int setMode) {
        if (setMode == _SET_CHAT_MODE_AUDIO) {
            _btnSetModeAudio.setVisibility(View.GONE);
            _btnSetModeText.setVisibility(View.VISIBLE);
            _btnSendText.setVisibility(View.GONE);
            _btnPressToSpeak.setVisibility(View.VISIBLE);
            _txtChat.setVisibility(View.GONE);
            _btnSelectImage.setVisibility(View.VISIBLE);
        } else if (setMode == _SET_CHAT_MODE_TEXT) {
            _btnSetModeAudio.setVisibility(View.VISIBLE);
            _btnSetModeText.setVisibility(View.GONE);
            _btnSendText.setVisibility(_showSendTextButton ? View.VISIBLE : View.GONE);
            _btnPressToSpeak.setVisibility(View.GONE);
            _txtChat.setVisibility(View.VISIBLE);
            _btnSelectImage.setVisibility(_showSendTextButton ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Turns taps on list rows into actions. Content taps open the image viewer or the audio
     * player, and the resend control asks for confirmation, whose yes branch is onConfirmClickYes.
     */
    private class ChatMessageAdapterEx extends ChatMessageAdapter {
        public ChatMessageAdapterEx(Context ctx, List<ChatMessageItem> data) {
            super(ctx, data);
        }

        @Override
        public void onClickContent(View view, ChatMessageItem item) {
            // These are the same two types that requestSendMessage uploads before pushing.
            if(item.messageType == ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE) {
                showImage(item);
            } else if(item.messageType == ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO) {
                playAudio(item);
            }
            super.onClickContent(view, item);
        }

        @Override
        public void onClickReSend(View view, ChatMessageItem item) {
            // The item is the dialog's param and comes back unchanged to onConfirmClickYes.
            showYesNoDialog(_YES_NO_ID_RESEND,
                    getString(R.string.confirm_resend),
                    item);
            super.onClickReSend(view, item);
        }
    }

    /**
     * Stops any current playback, marks the message read in memory and in the database by _id, and
     * plays its media file with a finish listener. Only one player is held at a time, so each tap
     * replaces the previous one.
     */
    private void playAudio(ChatMessageItem item) {
        if(_player != null) {
            _player.stopPlay();
        }
        item.isReaded = true;
        ChatMessageDB2 db = new ChatMessageDB2(this);
        db.updateReaded(item._id);
        db.close();

        _player = new AudioPlayerUtil(item.getMediaFile());
        _player.setTag(item);
        // The item is carried as the player's tag, so the finish callback resets the row that was
        // actually played.
        _player.setOnFinishListener(new AudioPlayerUtil.IPlayAudioListener() {
            @Override
            public void onFinished(Object player, Object tag) {
                ((ChatMessageItem)tag).playingStatus = ChatMessageItem.CHAT_MEDIA_PLAY_STATUS_STOP;
                _adapter.notifyDataSetChanged();
            }
        });
        // playingStatus is set to START before playback starts and to STOP when it finishes. A
        // failed start leaves it at START.
        item.playingStatus = ChatMessageItem.CHAT_MEDIA_PLAY_STATUS_START;
        _adapter.notifyDataSetChanged();
        if(!_player.startPlay()) {
            // playback failure is ignored
        }
    }
    /**
     * Opens the viewer with the message's media file path.
     */
    private void showImage(ChatMessageItem item) {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putExtra(ViewImageActivity.PARAM_IMAGE_FILE, item.getMediaFile());
        startActivity(intent);
    }

    /**
     * Ties one message to one MQTT publish so the asynchronous result updates that message.
     * Success writes sent; failure logs the cause and token, writes failed, and asks for a
     * reconnect.
     */
    private class PublishCallback implements IMqttActionListener {
        ChatMessageItem _msg;
        public PublishCallback(ChatMessageItem msg) {
            _msg = msg;
        }
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            updateMsgSendSuccessStatus(_msg);
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            MyLog.d(TAG, throwable == null ? "null" :throwable.toString());
            if(iMqttToken != null) {
                MyLog.d(TAG, iMqttToken.toString());
            }
            updateMsgSendFailedStatus(_msg);
            reconnectChatService();
        }
    }

    /**
     * Groups the three order sub-holders shown in the order header. initView must run first to
     * bind each sub-holder to its views, and setViewHolderData then fills all three from the same
     * order.
     */
    final class ViewHolderOrder {
        ViewHolderOrderPrices orderPrices = new ViewHolderOrderPrices();
        ViewHolderOrderNumber orderNumber = new ViewHolderOrderNumber();
        ViewHolderGoodsInfo orderGoods = new ViewHolderGoodsInfo();

        public void initView(View view) {
            orderGoods.initViewHolder(view);
            orderPrices.initViewHolder(view);
            orderNumber.initViewHolder(view);
        }
        public void setViewHolderData(OrderItemBean order) {
            orderNumber.setViewHolderData(order);
            orderPrices.setViewHolderData(order);
            orderGoods.setViewHolderData(order);
        }
    }
}
