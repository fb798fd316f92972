/*
 * Runs the account flows end to end against Backend. Before each test the app singletons are
 * cleared and a fresh stub server and broker are started; they are stopped afterwards. Tests drive
 * real screens through AppHost. They cover login, reset with an SMS code read from the stub's log,
 * resending a code, changing the password, the profile and head picture upload, logout, a rejected
 * token, and a forced update prompt.
 */
package com.lorvario.first.activity;

import static com.lorvario.first.AppHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvario.first.AppHost;
import com.lorvario.first.Backend;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The seed guide's phone; its seed password is 123456, as the sign-ins below use.
     */
    private static final String PHONE = "13800000000";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared first so nothing from an earlier test points at an old backend.
        AppHost.reset();
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Builds a fresh LoginActivity each call and clears recorded dialogs before the click, so a
     * dialog from an earlier attempt is not taken as the answer. It returns true when the screen
     * finished and false when a dialog appeared.
     */
    private static boolean signsIn(String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUserName, PHONE);
        type(login, R.id.editTextPassword, password);
        ShadowAlertDialog.reset();
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor("a login answer", () -> login.isFinishing() || AppHost.dialog() != null);
        return login.isFinishing();
    }

    @Test
    public void loginStoresTheTokenAndWrongPasswordShowsTheServerMessage() throws Exception {
        assertFalse(signsIn("wrong1"));
        assertEquals("手机号或密码错误", message(AppHost.dialog()));

        assertTrue(signsIn("123456"));
        // A successful login asks for HostActivity next and saves the seed guide's id 17, a token
        // and the real name.
        assertEquals(HostActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        Configurations cfg = new Configurations(app());
        assertEquals("17", cfg.getUserId());
        assertNotEquals("", cfg.getUserToken());
        assertEquals("张三", cfg.getUserRealName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewForgotPassword).performClick();
        RegisteUser1 step1 = AppHost.startNext();
        type(step1, R.id.editTextUserName, PHONE);
        step1.findViewById(R.id.btnNext1).performClick();
        // Confirming the dialog sends the code request; step 2 is then asked for asynchronously,
        // hence the wait.
        AppHost.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("step 2", () -> shadowOf(app()).peekNextStartedActivity() != null);
        RegisteUser2 step2 = AppHost.startNext();

        // The stub logs each SMS it would send, so the six-digit code is read from that text.
        Matcher code = Pattern.compile("SMS to " + PHONE + ": verification code (\\d{6})").matcher(backend.log());
        assertTrue(code.find());
        type(step2, R.id.editTextConfirmCode, code.group(1));
        type(step2, R.id.editTextPassword1, "654321");
        type(step2, R.id.editTextPassword2, "654321");
        // Dialogs are cleared so the step 1 confirmation is not read as the reset answer.
        ShadowAlertDialog.reset();
        step2.findViewById(R.id.btnNext1).performClick();
        assertEquals(app().getString(R.string.msg_reset_password_success), message(AppHost.waitForDialog()));

        // After the reset the old password fails and the new one works.
        assertFalse(signsIn("123456"));
        assertTrue(signsIn("654321"));
    }

    @Test
    public void aRegisteringGuideAsksForTheCodeAgain() throws Exception {
        RegisteUser2 step2 = AppHost.start(new Intent(app(), RegisteUser2.class)
                .putExtra(RegisteUser1.KEY_START_MODE, RegisteUser1.START_MODE_REGIST).putExtra(RegisteUser2.KEY_PHONE_NUMBER, PHONE));
        // Moves the main looper's clock 61 s ahead before the resend click, so anything the screen
        // scheduled for up to that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        step2.findViewById(R.id.btnResendConfirmCode).performClick();
        // Passes once the stub logs an SMS to the phone; the screen was opened directly, so no
        // earlier SMS is in this backend's log.
        AppHost.waitFor("the new code", () -> backend.log().contains("SMS to " + PHONE));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        AppHost.signIn(PHONE, "123456");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.editTextOld, "123456");
        type(change, R.id.editTextNew, "abcdef");
        type(change, R.id.editTextConfirm, "abcdef");
        change.findViewById(R.id.btnSavePassword).performClick();
        // The change screen finishes only after the server accepts the change.
        AppHost.waitFor("the change", change::isFinishing);
        assertTrue(signsIn("abcdef"));
    }

    @Test
    public void profileShowsTheGuideAndUploadsANewHeadPicture() throws Exception {
        AppHost.signIn(PHONE, "123456");
        GuiderInfoActivity profile = Robolectric.buildActivity(GuiderInfoActivity.class).setup().get();
        ListView rows = (ListView) profile.findViewById(R.id.listView2);
        // Waits for more than two rows, which arrive once the profile reply has been read.
        AppHost.waitFor("the profile", () -> rows.getAdapter().getCount() > 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            KeyValueBean row = (KeyValueBean) rows.getAdapter().getItem(i);
            shown.append(row.title).append('=').append(row.value).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("张三") && shown.toString().contains("中关村旗舰店"));

        File picture = new File(app().getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 60 by 60 PNG in the app's files stands as the picked picture.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(rows).performItemClick(0);
        // The first row opens a choice dialog, and item 1 leads to a screen opened for a result.
        // That result is answered with the file's URI.
        shadowOf(AppHost.waitForDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppHost.waitFor("the new head picture", () ->
                app().getString(R.string.msg_head_image_update_success).equals(ShadowToast.getTextOfLatestToast()));

        String base = System.getProperty("shopapp.api.uri");
        JSONObject guide = new JSONObject(Backend.call("GET", "/guides"));
        String head = guide.getJSONObject("guide_info").getString("head_portrait");
        // The guide's head_portrait now points at a file under /files/g17_ on the stub server.
        assertTrue(head, head.startsWith(base + "/files/g17_"));
        byte[] uploaded = Files.readAllBytes(Paths.get(new Configurations(app()).getUserHeadCache()));
        try (InputStream stored = new URL(head).openStream()) {
            // The bytes the app cached for the head picture must equal what the server serves at
            // that URL.
            assertArrayEquals(uploaded, stored.readAllBytes());
        }
    }

    @Test
    public void logoutClearsTheSavedLogin() throws Exception {
        AppHost.signIn(PHONE, "123456");
        SelfActivity2 me = Robolectric.buildActivity(SelfActivity2.class).setup().get();
        me.findViewById(R.id.btnLogout).performClick();
        AppHost.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the logout posted by the confirm click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new Configurations(app()).getUserToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOut() throws Exception {
        Configurations cfg = new Configurations(app());
        cfg.setUserId("17");
        // A token the stub server does not know, for the seed guide's id.
        cfg.setUserToken("stale-token");
        Robolectric.buildActivity(SelfActivity2.class).setup();
        // Opening the screen sends a request; the server's rejection clears the token, shows the
        // expiry toast and asks for the login screen.
        AppHost.waitFor("the logout", () -> "".equals(cfg.getUserToken()));
        assertEquals(app().getString(R.string.msg_token_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateIsPromptedWithoutCancel() throws Exception {
        // This backend is stopped and replaced by one whose seed raises forced_below from 3 to 5;
        // signIn and the main screen then run against it.
        backend.stop();
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), new String(Files.readAllBytes(Paths.get(Backend.SEED)), StandardCharsets.UTF_8)
                .replace("\"forced_below\": 3", "\"forced_below\": 5").getBytes(StandardCharsets.UTF_8));
        backend = Backend.start(seed.getPath());
        AppHost.signIn(PHONE, "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = AppHost.waitForDialog();
        assertEquals("新版本1.6.0：聊天更稳定", message(prompt));
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // The cancel button is not shown, so the prompt cannot be dismissed.
        assertNotEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
