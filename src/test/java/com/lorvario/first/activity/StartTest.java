/*
 * Robolectric tests for start-up and navigation: splash routing with and without a saved login,
 * the host's tabs and push service, badges from local databases, notification intents, the "me"
 * tab and settings, and chat rendering. setUp points shopapp.api.uri at a free local port, and no
 * Backend is started here, so these checks rest on saved configuration and local databases.
 * saveLogin() stores a full login so the splash treats the guide as signed in.
 */
package com.lorvario.first.activity;

import static com.lorvario.first.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.first.AppHost;
import com.lorvario.first.Backend;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Biz.MqttPushService;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.DB.NewThreadDB;
import com.lorvario.first.R;
import com.lorvario.first.pushbean.PushChatMessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        System.setProperty("shopapp.api.uri", "http://127.0.0.1:" + Backend.freePort());
    }

    /**
     * Stores user id, login name, password and token; the tests that call it expect the splash to
     * go to the host and the host to run without asking for login.
     */
    private static void saveLogin() {
        Configurations cfg = new Configurations(app());
        cfg.setUserId("g1");
        cfg.setLoginName("13800000000");
        cfg.setLoginPassword("123456");
        cfg.setUserToken("token");
    }

    private static String startedAfterSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper by two seconds so the splash's delayed start has run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashWithoutSavedLoginOpensLogin() {
        // A splash destroyed before its delay elapses must start nothing. A fresh splash then goes
        // to login, because no login was saved.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), startedAfterSplash());
    }

    @Test
    public void splashWithSavedLoginOpensTheTabsAndStartsPush() throws Exception {
        saveLogin();
        assertEquals(HostActivity.class.getName(), startedAfterSplash());
        HostActivity host = AppHost.start(new Intent(app(), HostActivity.class));
        assertEquals(MainActivity.class.getName(), AppHost.startTab(host).getClass().getName());
        for (Class<?> content : new Class<?>[]{SelfMessageListActivity.class, SelfActivity2.class}) {
            // The other two tabs hold their screens as tab content intents.
            assertEquals(content.getName(), shadowOf(AppHost.tab(host, content)).getContentAsIntent().getComponent().getClassName());
        }
        assertEquals(MqttPushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unreadQuestionAndChatMessageShowAsBadges() throws Exception {
        saveLogin();
        // One unread new question gives the questions tab badge a count of 1. One chat room with
        // one message gives the messages tab badge a 1, and the "me" tab badge stays hidden.
        new NewThreadDB(app()).add(new NewThreadItem("q1", 1, 100, false, false));
        new ChatRoomDB(app()).addOrUpdate(new ChatRoomItem("7", 1, 101, false));
        ChatMessageItem msg = new ChatMessageItem();
        msg.newTextMessage("hello", true);
        msg.setThreadID("7");
        msg.threadType = 1;
        new ChatMessageDB2(app()).add(msg);

        HostActivity host = AppHost.start(new Intent(app(), HostActivity.class));
        assertEquals("1", AppHost.badge(host, MainActivity.class).getText().toString());
        assertEquals(View.VISIBLE, AppHost.badge(host, MainActivity.class).getVisibility());
        assertEquals("1", AppHost.badge(host, SelfMessageListActivity.class).getText().toString());
        assertEquals(View.GONE, AppHost.badge(host, SelfActivity2.class).getVisibility());
    }

    @Test
    public void notificationsOpenOrdersAndChat() throws Exception {
        saveLogin();
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        AppHost.startTab(host.get());
        // Launches from setting up the host are cleared, so only the activities started by the new
        // intents are checked.
        shadowOf(app()).clearNextStartedActivities();

        host.newIntent(new Intent(app(), HostActivity.class).putExtra("notify_activity", 3));
        assertEquals(OrderManageActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        PushChatMessageBean bean = new PushChatMessageBean();
        bean.threadID = "42";
        bean.threadType = 1;
        bean.userID = "u9";
        // notify_activity 9 opens the chat described by the attached bean, passing its thread ID
        // and user ID as extras.
        host.newIntent(new Intent(app(), HostActivity.class).putExtra("notify_activity", 9).putExtra("notify_chat_bean", bean));
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(SimpleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("42", chat.getStringExtra("key_param_thread_id"));
        assertEquals("u9", chat.getStringExtra("key_param_target_user_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void meTabOpensSettingsAndAbout() throws Exception {
        saveLogin();
        HostActivity host = AppHost.start(new Intent(app(), HostActivity.class));
        host.getTabHost().setCurrentTab(2);
        SelfActivity2 me = AppHost.startTab(host);
        ListView second = (ListView) me.findViewById(R.id.listView1);
        ListView third = (ListView) me.findViewById(R.id.listView2);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        for (ListView list : new ListView[]{(ListView) me.findViewById(R.id.listView0), second, third}) {
            assertEquals(list.getAdapter().getCount(), list.getChildCount());
            View last = list.getChildAt(list.getChildCount() - 1);
            last.getLocationInWindow(at);
            assertTrue(at[1] + last.getHeight() <= me.getWindow().getDecorView().getHeight());
        }
        // Used here only to look up rows by title.
        AppHost.rowTitled(second, "订单管理");
        AppHost.rowTitled(second, "我的提现");
        shadowOf(app()).clearNextStartedActivities();

        shadowOf(third).performItemClick(AppHost.rowTitled(third, "设置"));
        SettingsActivity settings = AppHost.startNext();
        ListView switches = (ListView) settings.findViewById(R.id.listView0);
        Configurations cfg = new Configurations(app());
        assertTrue(cfg.isEnableNoticeNewIssue());
        assertFalse(cfg.isNoticeSilentMode());
        // Row 0 turns off new-question notices and row 1 turns on silent mode; both changes are
        // read back from Configurations.
        shadowOf(switches).performItemClick(0);
        shadowOf(switches).performItemClick(1);
        assertFalse(cfg.isEnableNoticeNewIssue());
        assertTrue(cfg.isNoticeSilentMode());

        shadowOf(third).performItemClick(AppHost.rowTitled(third, "关于"));
        assertEquals(AboutActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongChatShowsItsNewestRowAndEveryMessageType() throws Exception {
        saveLogin();
        ChatMessageDB2 db = new ChatMessageDB2(app());
        for (int i = 0; i < 140; i++) {
            ChatMessageItem msg = new ChatMessageItem();
            msg.newTextMessage("m" + i, true);
            // The oldest message gets type 5 and the rest type 0, so row 0 shows that the type-5
            // message still renders its text.
            msg.messageType = i == 0 ? 5 : 0;
            msg.setThreadID("7");
            msg.threadType = 1;
            db.add(msg);
        }
        SimpleChatActivity chat = AppHost.start(new Intent(app(), SimpleChatActivity.class)
                .putExtra("key_param_thread_id", "7").putExtra("key_param_thread_type", 1).putExtra("key_param_thread_closed", false));
        ListView list = (ListView) chat.findViewById(R.id.listView);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("m0", ((TextView) first.findViewById(R.id.tv_chatcontent)).getText().toString());

        ((EditText) chat.findViewById(R.id.txtChat)).setText("newest");
        chat.findViewById(R.id.btnSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending a 141st message must scroll to its row, index 140.
        assertEquals(140, list.getLastVisiblePosition());
    }

    @Test
    public void tappingAnImageMessageShowsThePicture() throws Exception {
        saveLogin();
        File png = new File(app().getFilesDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ChatMessageItem msg = new ChatMessageItem();
        // The image message points at a 40x30 PNG in app files, so the viewer has a real picture
        // to decode.
        msg.newImageMessage(png.getAbsolutePath(), true);
        msg.setThreadID("7");
        msg.threadType = 1;
        new ChatMessageDB2(app()).add(msg);

        SimpleChatActivity chat = AppHost.start(new Intent(app(), SimpleChatActivity.class)
                .putExtra("key_param_thread_id", "7").putExtra("key_param_thread_type", 1).putExtra("key_param_thread_closed", false));
        ListView list = (ListView) chat.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_sendPicture).performClick();

        Intent view = shadowOf(app()).getNextStartedActivity();
        // The viewer receives the file path as an extra, shows a drawable, and closes when the
        // picture is tapped.
        assertEquals(png.getAbsolutePath(), view.getStringExtra("param.image.file"));
        ViewImageActivity viewer = AppHost.start(view);
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.imageViewPicture)).getDrawable());
        viewer.findViewById(R.id.imageViewPicture).performClick();
        assertTrue(viewer.isFinishing());
    }
}
