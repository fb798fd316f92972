/*
 * Robolectric tests for questions, chat and pushes. They use a local Backend and a real MQTT
 * client named "customer" that connects to the push broker on the port from the shopapp.push.port
 * property. The customer subscribes to users/# and records each message it hears as "topic
 * payload" in heard, so tests can check what the app publishes. The customer also publishes
 * retained messages on the app's own subscribe topics to stand in for server pushes. Tests that
 * need pushes call startHome() first so the app's push service is bound and connected.
 */
package com.lorvario.first.activity;

import static com.lorvario.first.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvario.first.AppHost;
import com.lorvario.first.Backend;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Bean.OrderDetailResponseBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Bean.SelfMessageBaseBean;
import com.lorvario.first.Biz.DefaultMqttConfiguration;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.DB.NewThreadDB;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.mqtt.Connection;
import com.lorvario.first.mqtt.Connections;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuestionChatTest {
    private Backend backend;
    private MqttClient customer;
    /**
     * Paho delivers messages on its own thread while the test thread reads the list, hence the
     * copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        backend = Backend.start();
        AppHost.signIn("13800000000", "123456");
        customer = new MqttClient("tcp://127.0.0.1:" + System.getProperty("shopapp.push.port"), "customer", new MemoryPersistence());
        customer.connect();
        // Each entry is the topic, one space, then the UTF-8 payload; tests split on the first
        // space to recover the JSON.
        customer.subscribe("users/#", (topic, message) -> heard.add(topic + " " + new String(message.getPayload(), "UTF-8")));
    }

    @After
    public void tearDown() throws Exception {
        customer.disconnect();
        backend.stop();
    }

    /** The home after login, with the push service connected to the broker. */
    private void startHome() throws Exception {
        // The service is bound before the host starts, and the started service is then run, so the
        // push Connection exists and can reach the connected state the loop waits for.
        AppHost.bindMqttService();
        AppHost.start(new Intent(app(), HostActivity.class));
        AppHost.startNextService();
        AppHost.waitFor("the push connection", () -> {
            Connection c = Connections.getInstance(app()).getConnection(DefaultMqttConfiguration.getClientHandle(app()));
            return c != null && c.isConnected();
        });
    }

    /** What the backend's push side sends to the guide; retained, so it waits for the subscription. */
    private void push(int topic, String name, String payload) throws Exception {
        // Wraps the payload fragment in the envelope the app parses: code 0, the message name and
        // a millisecond timestamp. The fragment must be a valid JSON member list, because it is
        // concatenated into the string and not escaped.
        String json = "{\"code\":0,\"name\":\"" + name + "\",\"timestamp\":" + System.currentTimeMillis() + "," + payload + "}";
        // QoS 1 and retained, published to the subscribe topic at the given index; index 0 carries
        // broadcasts and closings, and index 1 carries chat messages.
        customer.publish(DefaultMqttConfiguration.getSubscribeTopics(app()).get(topic), json.getBytes("UTF-8"), 1, true);
    }

    /**
     * A chat message from the customer with nickname 小张 and id u-558 in the given question thread;
     * msgId distinguishes the messages.
     */
    private void customerSays(String issueId, String msgId, String type, String content) throws Exception {
        push(1, "IssueImMsg", "\"message\":{\"id\":\"" + msgId + "\",\"msgType\":\"" + type + "\",\"content\":\"" + content
                + "\",\"issueId\":\"" + issueId + "\",\"wechatUser\":{\"nickname\":\"小张\",\"id\":\"u-558\"}}");
    }

    /**
     * Returns -1 when no notification with this id is posted. Otherwise it returns the
     * notify_activity extra of the intent the notification would launch, which is also -1 when
     * that extra is absent.
     */
    private static int notifyTarget(int id) {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? -1 : shadowOf(n.contentIntent).getSavedIntent().getIntExtra("notify_activity", -1);
    }

    /** The question shown in a row of the board or of the conversations. */
    private static QuestionItem issue(ListAdapter adapter, int row) {
        Object item = adapter.getItem(row);
        // Conversation rows wrap the question in a SelfMessageBaseBean, while board rows hold the
        // QuestionItem directly.
        return item instanceof SelfMessageBaseBean ? ((SelfMessageBaseBean) item).getIssue() : (QuestionItem) item;
    }

    /**
     * Returns -1 when the question is absent, which the tests use to check that a question has
     * left a list.
     */
    private static int position(ListAdapter adapter, String issueId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (issue(adapter, i).issueID.equals(issueId)) return i;
        }
        return -1;
    }

    private static List<ChatMessageItem> messages(String thread) {
        // Reads the stored messages of a thread with the thread type 1 the chats here use. The
        // order is oldest first, as the chat test relies on: its own text is index 0 and the
        // customer's later reply is index 2.
        return new ChatMessageDB2(app()).find(thread, 1);
    }

    @Test
    public void boardListsNewQuestionsTakesOneAndDropsOneTakenFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView board = (ListView) main.findViewById(R.id.lvQuestions);
        AppHost.waitFor("the board", () -> board.getAdapter().getCount() == 2);
        assertTrue(position(board.getAdapter(), "901") >= 0 && position(board.getAdapter(), "902") >= 0);

        // Question 902 is taken on the Backend before the guide answers it. The dialog record is
        // cleared so AppHost.dialog() can only return the refusal.
        Backend.call("PUT", "/issues/902/take");
        ShadowAlertDialog.reset();
        board.getAdapter().getView(position(board.getAdapter(), "902"), null, board).findViewById(R.id.btnAnswer).performClick();
        AppHost.waitFor("the refusal", () -> position(board.getAdapter(), "902") < 0 && AppHost.dialog() != null);
        AlertDialog refusal = AppHost.dialog();
        assertEquals("该问题已被其他导购接走", shadowOf(refusal).getMessage().toString());

        board.getAdapter().getView(position(board.getAdapter(), "901"), null, board).findViewById(R.id.btnAnswer).performClick();
        // Answering 901 succeeds and opens a chat whose extras carry the thread ID and the asking
        // user.
        AppHost.waitFor("the chat", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(SimpleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("901", chat.getStringExtra("key_param_thread_id"));
        assertEquals("u-555", chat.getStringExtra("key_param_target_user_id"));
    }

    @Test
    public void theBoardSendsEachLocationFixToTheServer() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled before the board starts so the board can register for
        // updates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> board = Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf(locations).simulateLocation(fix);
        AppHost.waitFor("the position", () -> new JSONObject(Backend.call("GET", "/guides")).getJSONObject("guide_info").has("latitude"));
        JSONObject guide = new JSONObject(Backend.call("GET", "/guides")).getJSONObject("guide_info");
        // A delta of 0 requires the coordinates to reach the server unchanged.
        assertEquals(31.2304, guide.getDouble("latitude"), 0);
        assertEquals(121.4737, guide.getDouble("longitude"), 0);

        board.pause().stop().destroy();
        // Destroying the board must remove every location listener it registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void myQuestionsRefreshWithTheListInStep() throws Exception {
        IssueManageActivity mine = Robolectric.buildActivity(IssueManageActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listView);
        AppHost.waitFor("my questions", () -> list.getAdapter().getCount() == 1);
        // A touch that starts at y 10 and ends at y 200 drags the list downward, which starts the
        // refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        // a layout pass before the answer arrives, as a phone makes one
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        // The list must again hold exactly one question after the refreshed answer arrives, even
        // though a layout happened in between.
        AppHost.waitFor("my questions again", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aMediaFileThatFailsToDownloadIsNotKept() throws Exception {
        File target = new File(app().getFilesDir(), "gone.amr");
        String url = System.getProperty("shopapp.api.uri") + "/files/gone.amr";
        // gone.amr is not on the Backend, so the download fails and must leave no file behind.
        assertFalse(UtilCommon.downloadFile(url, target.getPath()));
        assertFalse(target.exists());
        // A second attempt also reports failure, so nothing left behind by the first attempt makes
        // a retry look successful.
        assertFalse(UtilCommon.downloadFile(url, target.getPath()));
    }

    @Test
    public void aCancelledQuestionOrTradeWithdrawsItsNotification() throws Exception {
        startHome();
        String user = "\"user\":{\"nickname\":\"小美\",\"headimgurl\":\"\"}";
        // Each row is the push name prefix, the JSON fragment, the notification id and the
        // notify_activity value its notification must carry: 1 for the question and 2 for the
        // trade.
        String[][] kinds = {{"Issue", "\"issue\":{\"id\":\"951\",\"status\":\"created\",\"title\":\"还有货吗？\"," + user + "}", "200000", "1"},
                {"Trade", "\"trade\":{\"id\":\"T51\",\"status\":\"created\"," + user
                        + ",\"product\":{\"name\":\"围巾\",\"product_main_image\":\"\",\"attribute_values\":[]}}", "300000", "2"}};
        for (String[] kind : kinds) {
            int id = Integer.parseInt(kind[2]), target = Integer.parseInt(kind[3]);
            // Create, cancel, then create again: the cancel must remove the posted notification,
            // and a later create must post it again under the same id.
            push(0, kind[0] + "CreateBroadcastMsg", kind[1]);
            AppHost.waitFor(kind[0] + " notified", () -> notifyTarget(id) == target);
            push(0, kind[0] + "CancelBroadcastMsg", kind[1]);
            AppHost.waitFor(kind[0] + " withdrawn", () -> notifyTarget(id) == -1);
            push(0, kind[0] + "CreateBroadcastMsg", kind[1]);
            AppHost.waitFor(kind[0] + " notified again", () -> notifyTarget(id) == target);
        }
    }

    @Test
    public void pushesAreStoredNotifiedAndCounted() throws Exception {
        startHome();
        push(0, "IssueCreateBroadcastMsg", "\"issue\":{\"id\":\"950\",\"status\":\"created\",\"title\":\"有没有优惠？\","
                + "\"distance\":\"1km\",\"platform\":\"微信\",\"user\":{\"nickname\":\"小美\",\"headimgurl\":\"\"}}");
        // The question is stored in NewThreadDB as unread, and notification 200000 is posted to
        // open notify_activity 1.
        AppHost.waitFor("the new question", () -> new NewThreadDB(app()).getThread("950", 1) != null && notifyTarget(200000) != -1);
        NewThreadItem stored = new NewThreadDB(app()).getThread("950", 1);
        assertFalse(stored.readed);
        assertEquals(1, notifyTarget(200000));

        customerSays("904", "m1", "text", "什么时候到？");
        // The customer's chat message is stored for thread 904 and raises notification 100000,
        // whose target is 9.
        AppHost.waitFor("the chat message", () -> messages("904").size() == 1 && notifyTarget(100000) != -1);
        assertEquals("什么时候到？", messages("904").get(0).message);
        assertEquals(9, notifyTarget(100000));

        SelfMessageListActivity conversations = Robolectric.buildActivity(SelfMessageListActivity.class).setup().get();
        ListView list = (ListView) conversations.findViewById(R.id.listView);
        // The conversation list shows thread 904 with one unread message.
        AppHost.waitFor("the conversations", () -> position(list.getAdapter(), "904") >= 0
                && issue(list.getAdapter(), position(list.getAdapter(), "904")).unread == 1);
    }

    @Test
    public void chatSendsTextAndPicturesAndHearsTheCustomer() throws Exception {
        startHome();
        SimpleChatActivity chat = AppHost.start(new Intent(app(), SimpleChatActivity.class)
                .putExtra("key_param_thread_id", "904").putExtra("key_param_thread_type", 1)
                .putExtra("key_param_thread_closed", false).putExtra("key_param_target_user_id", "u-558"));

        ((EditText) chat.findViewById(R.id.txtChat)).setText("下午送到");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // The sent text must reach the customer over MQTT, and its stored copy must have its send
        // status updated to 2.
        AppHost.waitFor("the text", () -> !heard.isEmpty() && messages("904").get(0).sendStatus == 2);
        assertTrue(heard.get(0), heard.get(0).startsWith("users/u-558/issues/904/im {"));
        JSONObject text = new JSONObject(heard.get(0).split(" ", 2)[1]).getJSONObject("message");
        assertEquals("下午送到", text.getString("content"));

        File picture = new File(app().getFilesDir(), "photo.png");
        // An 80x60 PNG in app files serves as the picked picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.btnSelectImage).performClick();
        // Item 1 of the select-image dialog starts a picker for a result; the picture's file Uri
        // is returned to the chat as its data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.waitFor("the picture", () -> heard.size() == 2);
        JSONObject image = new JSONObject(heard.get(1).split(" ", 2)[1]).getJSONObject("message");
        assertEquals("image", image.getString("msgType"));
        // The image message's content names a file on the Backend, which must exist and be
        // non-empty, so the picture was uploaded before the message was sent.
        String stored = Backend.call("GET", "/files/" + image.getString("content"));
        assertTrue(stored.length() > 0);

        // The current row count is taken first, so the customer's reply can be detected as exactly
        // one more row.
        int shown = chat.<ListView>findViewById(R.id.listView).getAdapter().getCount();
        customerSays("904", "m2", "text", "好的");
        AppHost.waitFor("the answer", () -> chat.<ListView>findViewById(R.id.listView).getAdapter().getCount() == shown + 1);
        assertEquals("好的", messages("904").get(2).message);

        // A closing push for 904 hides the chat input, sets forceRefreshIssue and marks the stored
        // room as both read and closed.
        push(0, "IssueCloseMsg", "\"issue\":{\"id\":\"904\",\"status\":\"closed\"}");
        AppHost.waitFor("the closing", () -> chat.findViewById(R.id.layoutChat).getVisibility() == View.GONE);
        AppHost.waitFor("the closing stored", () -> GlobalData.getInstance().forceRefreshIssue);
        ChatRoomItem room = new ChatRoomDB(app()).getThread("904", 1);
        assertTrue(room.readed && room.closed);

        OrderDetailResponseBean order = new OrderDetailResponseBean();
        order.parseJson(Backend.call("GET", "/orders/O1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A chat opened from an order publishes on the order's trade topic for its buyer, not on
        // an issue topic.
        main.goChatActivity(order.order);
        SimpleChatActivity orderChat = AppHost.startNext();
        ((EditText) orderChat.findViewById(R.id.txtChat)).setText("已发货");
        orderChat.findViewById(R.id.btnSendMessage).performClick();
        AppHost.waitFor("the order message", () -> heard.size() == 3);
        assertTrue(heard.get(2), heard.get(2).startsWith("users/u-570/trades/O1/im {"));
    }
}
