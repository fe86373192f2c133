/*
 * Runs register, password login, code login and password recovery end to end against the AppServer
 * on loopback, typing into the screens and clicking as a user would. One server is started by the
 * first @Before that finds the static field null and is then reused, and its address is set as the
 * system property qhcl.baseUrl. Users and codes stay in that server, so each test registers its
 * own phone number. Replies arrive off the main thread, so each step waits with await or
 * awaitToast, which keep pumping the main looper until the screen has shown the reply.
 */
package cn.com.norronix.qhcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.com.norronix.qhcl.ui.ForgetPwdActivity;
import cn.com.norronix.qhcl.ui.LoginActivity;
import cn.com.norronix.qhcl.ui.RegisterActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The jobs that call the server, against the stand-in in stubs/ on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    static AppServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, and port() then reads the one actually
            // bound.
            server = new AppServer(0);
            System.setProperty("qhcl.baseUrl", "http://127.0.0.1:" + server.port());
        }
    }

    /** Runs the main looper until the reply has been handled. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds in all, idling the main
        // looper each time so callbacks posted by the request can run; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so the expected text must differ from the toast shown
        // before the click, or the wait ends at once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String token() {
        // Mode 0 is MODE_PRIVATE, and the file "app" and key "token" are the ones App.setToken
        // writes, so "" means no token has been stored.
        return App.getInstance().getSharedPreferences("app", 0).getString("token", "");
    }

    /**
     * Registers through the screen: send code (its message toasted), register refused until the
     * agreement is ticked, then register; returns the screen.
     */
    static RegisterActivity register(String phone, String pwd, String reply) throws InterruptedException {
        RegisterActivity activity = ScreensTest.open(RegisterActivity.class);
        type(activity, R.id.phoneEt, phone);
        click(activity, R.id.sendCodeTv);
        awaitToast("验证码已发送");
        type(activity, R.id.realNameEt, "张三");
        type(activity, R.id.idCardEt, "110101199001011234");
        // codeFor returns the code the server kept when sendCode ran, so it matches what this
        // phone was sent.
        type(activity, R.id.verifyCodeEt, server.codeFor(phone));
        type(activity, R.id.pwdEt, pwd);
        click(activity, R.id.registerTv);
        // With the agreement unticked, the click only toasts agree_first and leaves the screen
        // open; clicking the checkbox ticks it.
        assertEquals(activity.getString(R.string.agree_first), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(activity, R.id.checkbox);
        click(activity, R.id.registerTv);
        awaitToast(reply);
        return activity;
    }

    @Test
    public void registerOncePerPhone() throws InterruptedException {
        assertTrue(register("13800000001", "pw", "注册成功").isFinishing());
        // A second registration gets a fresh code, so it passes the code check and is refused as a
        // duplicate phone, and the screen stays open.
        assertFalse(register("13800000001", "other", "该手机号已注册").isFinishing());
    }

    @Test
    public void passwordLoginStoresTokenAndOpensMainWithTab() throws InterruptedException {
        register("13800000002", "right", "注册成功");
        // Tab 3 is given so the test can check that it reaches MainActivity after login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("tab", 3)).setup().get();
        type(login, R.id.userNameEt, "13800000002");
        type(login, R.id.pwdEt, "wrong");
        click(login, R.id.loginTv);
        awaitToast("密码错误");
        assertFalse(login.isFinishing());
        // An empty token shows that the failed login stored nothing.
        assertEquals("", token());

        type(login, R.id.pwdEt, "right");
        click(login, R.id.loginTv);
        await(login::isFinishing);
        assertNotEquals("", token());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("tab", 0));
        // The login intent for MainActivity carries the tab and FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void codeLoginSendsCodeThenLogsIn() throws InterruptedException {
        register("13800000003", "pw", "注册成功");
        LoginActivity login = ScreensTest.open(LoginActivity.class);
        click(login, R.id.loginTypeTv);
        type(login, R.id.userNameEt, "13800000003");
        click(login, R.id.sendCodeTv);
        awaitToast("验证码已发送");
        // The prefix makes a 7-character code that cannot match. The server's useCode removes a
        // code only when it matches, so the true code still works on the retry below.
        type(login, R.id.verifyCodeEt, "x" + server.codeFor("13800000003"));
        click(login, R.id.loginTv);
        awaitToast("验证码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.verifyCodeEt, server.codeFor("13800000003"));
        click(login, R.id.loginTv);
        await(login::isFinishing);
        assertNotEquals("", token());
    }

    @Test
    public void recoverySetsNewPasswordForLogin() throws InterruptedException {
        register("13800000004", "old", "注册成功");
        ForgetPwdActivity recovery = ScreensTest.open(ForgetPwdActivity.class);
        type(recovery, R.id.userNameEt, "13800000004");
        click(recovery, R.id.sendCodeTv);
        // The toast carries the phone number, which only the reply's data holds, while login and
        // register toast the plain message.
        awaitToast("验证码已发送至13800000004");
        // The wrong code leaves the stored one in place, so it can still be used further down.
        type(recovery, R.id.verifyCodeEt, "x");
        type(recovery, R.id.pwdEt, "new");
        click(recovery, R.id.registerTv);
        awaitToast("验证码错误");
        assertFalse(recovery.isFinishing());

        type(recovery, R.id.verifyCodeEt, server.codeFor("13800000004"));
        click(recovery, R.id.registerTv);
        awaitToast("密码已重置");
        assertTrue(recovery.isFinishing());

        // The new password set by recovery now logs in, and the login screen finishes.
        LoginActivity login = ScreensTest.open(LoginActivity.class);
        type(login, R.id.userNameEt, "13800000004");
        type(login, R.id.pwdEt, "new");
        click(login, R.id.loginTv);
        await(login::isFinishing);
    }
}
