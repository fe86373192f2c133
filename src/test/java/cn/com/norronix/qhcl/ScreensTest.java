/*
 * Drives the launcher, login, register and recovery screens under Robolectric by clicking their
 * views and checking visibility, text, toasts, password masking and the intents each click starts.
 * Activities come from open, which runs them to the resumed state, and started intents are read
 * through next, one per click. ServerJobsTest reuses open for its screens.
 */
package cn.com.norronix.qhcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.norronix.qhcl.ui.ForgetPwdActivity;
import cn.com.norronix.qhcl.ui.LoginActivity;
import cn.com.norronix.qhcl.ui.RegisterActivity;
import cn.com.norronix.qhcl.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens' own jobs, none of which calls the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The activity gets a default intent with no extras, and setup takes it through create, start
     * and resume with its views attached, so listeners set in onCreate respond to performClick.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Removes and returns the oldest started intent not yet read, or null if none, so each call
     * matches one earlier start and a click that started nothing gives null.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginWithItsTab() {
        // Tab 2 goes in as the extra and must come out unchanged on the login intent; the default
        // of 0 would fail the second assert.
        Intent start = new Intent().putExtra("tab", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.loginTv).performClick();
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("tab", 0));
    }

    @Test
    public void loginSwitchesBetweenPasswordAndCodeMode() {
        // The screen opens in password mode, and each click on the toggle flips the mode, so two
        // clicks return to where it began.
        LoginActivity login = open(LoginActivity.class);
        checkMode(login, true);
        login.findViewById(R.id.loginTypeTv).performClick();
        checkMode(login, false);
        login.findViewById(R.id.loginTypeTv).performClick();
        checkMode(login, true);
    }

    private void checkMode(LoginActivity login, boolean pwdMode) {
        // In password mode the code field, its divider and the send button are GONE; in code mode
        // they are VISIBLE.
        for (int id : new int[]{R.id.verifyCodeEt, R.id.divider, R.id.sendCodeTv}) {
            assertEquals(pwdMode ? View.GONE : View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // In code mode the password field is INVISIBLE, so it keeps its space in the layout, while
        // the eye is GONE.
        assertEquals(pwdMode ? View.VISIBLE : View.INVISIBLE, login.findViewById(R.id.pwdEt).getVisibility());
        assertEquals(pwdMode ? View.VISIBLE : View.GONE, login.findViewById(R.id.eyeIv).getVisibility());
        // The title and the toggle show the same two labels, swapped, so the toggle always names
        // the mode it switches to.
        assertEquals(pwdMode ? "密码登录" : "验证码登录", text(login, R.id.tv1));
        assertEquals(pwdMode ? "验证码登录" : "密码登录", text(login, R.id.loginTypeTv));
    }

    @Test
    public void eyeShowsAndHidesThePasswordOnEachScreen() {
        // Recovery uses pwdIv for its eye, while login and register use eyeIv.
        checkEye(open(LoginActivity.class), R.id.eyeIv);
        checkEye(open(RegisterActivity.class), R.id.eyeIv);
        checkEye(open(ForgetPwdActivity.class), R.id.pwdIv);
    }

    private void checkEye(Activity activity, int eyeId) {
        EditText pwd = activity.findViewById(R.id.pwdEt);
        View eye = activity.findViewById(eyeId);
        // "secret" has 6 characters, so a selection end of 6 after the first click shows the
        // cursor was moved to the end when the masking changed.
        pwd.setText("secret");
        // The first click selects the eye and reveals the text, and the second click deselects it
        // and masks the text again.
        eye.performClick();
        assertTrue(eye.isSelected());
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(6, pwd.getSelectionEnd());
        eye.performClick();
        assertFalse(eye.isSelected());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void firstEmptyFieldHintIsToasted() {
        LoginActivity login = open(LoginActivity.class);
        checkHints(login, R.id.loginTv, R.id.userNameEt, R.id.pwdEt);
        // Switching to code mode keeps the text already typed, so the user name filled with "1"
        // above is cleared, and its hint is expected again.
        login.findViewById(R.id.loginTypeTv).performClick();
        ((EditText) login.findViewById(R.id.userNameEt)).setText("");
        // Sending a code checks only the user name, and logging in with a code then checks only
        // the code field.
        checkHints(login, R.id.sendCodeTv, R.id.userNameEt);
        checkHints(login, R.id.loginTv, R.id.verifyCodeEt);

        // Each register screen is fresh, since fields filled by one check would hide their hints
        // from the next.
        checkHints(open(RegisterActivity.class), R.id.registerTv,
                R.id.realNameEt, R.id.idCardEt, R.id.phoneEt, R.id.verifyCodeEt, R.id.pwdEt);
        checkHints(open(RegisterActivity.class), R.id.sendCodeTv, R.id.phoneEt);
        // On recovery the submit button has the id registerTv.
        checkHints(open(ForgetPwdActivity.class), R.id.registerTv, R.id.userNameEt, R.id.verifyCodeEt, R.id.pwdEt);
        checkHints(open(ForgetPwdActivity.class), R.id.sendCodeTv, R.id.userNameEt);
    }

    /** Clicks the button once per field: each click toasts the first empty field's hint, which is then filled. */
    private void checkHints(Activity activity, int buttonId, int... fieldIds) {
        // fieldIds must follow the order in which the screen checks its fields: each click must
        // toast the hint of the next field in the list, so a screen that checks in another order
        // fails.
        for (int id : fieldIds) {
            EditText field = activity.findViewById(id);
            activity.findViewById(buttonId).performClick();
            assertEquals(field.getHint().toString(), ShadowToast.getTextOfLatestToast());
            // Any non-empty text passes the empty check, so "1" moves the next click on to the
            // following field.
            field.setText("1");
        }
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        RegisterActivity register = open(RegisterActivity.class);
        // Each agreement link starts WebActivity, and loadedUrl replays that intent to see which
        // page loads.
        register.findViewById(R.id.userProtocolTv).performClick();
        assertEquals("https://m.app-portal.example/protocol/userServe/", loadedUrl(next(register)));
        register.findViewById(R.id.policyTv).performClick();
        assertEquals("https://m.app-portal.example/protocol/agreement/", loadedUrl(next(register)));
    }

    private String loadedUrl(Intent intent) {
        // The intent is replayed as it was started, so the built WebActivity reads the same url
        // extra, and the shadow WebView records the URL given to loadUrl.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void loginOpensRegisterAndRecoveryAndEachScreenCloses() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.registerTv).performClick();
        assertEquals(RegisterActivity.class.getName(), next(login).getComponent().getClassName());
        login.findViewById(R.id.forgetPwdTv).performClick();
        assertEquals(ForgetPwdActivity.class.getName(), next(login).getComponent().getClassName());
        // The close icon finishes login, and the back icon finishes register and recovery in the
        // same way.
        login.findViewById(R.id.closeIv).performClick();
        assertTrue(login.isFinishing());

        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, ForgetPwdActivity.class}) {
            Activity activity = open(type);
            activity.findViewById(R.id.backIv).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
