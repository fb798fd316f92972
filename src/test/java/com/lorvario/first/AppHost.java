package com.lorvario.first;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Biz.ActivityStack;
import com.lorvario.first.Biz.CustomProgressDialog;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.NotificationIdManger;
import com.lorvario.first.activity.LoginActivity;
import com.lorvario.first.mqtt.Connections;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric, as a phone would: start the screens and
 * services the app asks for, start a tab's content, bind paho's service, and run the main looper
 * while work finishes on real threads.
 */
public class AppHost {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's singletons and the dialogs shown outlive a Robolectric test; a new test starts without them. */
    public static void reset() throws Exception {
        ShadowAlertDialog.reset();
        for (Class<?> c : new Class<?>[]{GlobalData.class, ActivityStack.class, NotificationIdManger.class, Connections.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen the app asked for last, or fails when it asked for none. */
    public static <T extends Activity> T startNext() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started");
        }
        return start(intent);
    }

    /** Robolectric records a TabActivity's tabs without starting them: start the current one. */
    public static <T extends Activity> T startTab(TabActivity host) throws Exception {
        return start(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    /** The tab that shows this screen. */
    public static TabHost.TabSpec tab(TabActivity host, Class<?> content) {
        return shadowOf(host.getTabHost()).getSpecByTag(content.getSimpleName());
    }

    /** The unread badge on the tab that shows this screen. */
    public static TextView badge(TabActivity host, Class<?> content) {
        return (TextView) shadowOf(tab(host, content)).getIndicatorAsView().findViewById(R.id.textViewUnread);
    }

    /** Starts the service the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T startNextService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Paho's client binds MqttService; Robolectric binds no service by itself. */
    public static void bindMqttService() {
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MqttService.class),
                service.onBind(new Intent()));
    }

    /** Signs in through the login screen, as a user does. */
    public static void signIn(String phone, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
        controller.pause().stop().destroy();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The shown view whose text is exactly this, or null. */
    public static View findText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog other than the progress dialog, or null. */
    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof CustomProgressDialog ? null : dialog;
    }

    /** The latest dialog other than the progress dialog, once one shows. */
    public static AlertDialog waitForDialog() throws Exception {
        waitFor("a dialog", () -> dialog() != null);
        return dialog();
    }

    /** The row of a list of titled rows (KeyValueBean) that bears this title. */
    public static int rowTitled(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((KeyValueBean) adapter.getItem(i)).title)) return i;
        }
        throw new AssertionError("no row " + title);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
