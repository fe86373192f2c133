/*
 * Login screen that offers password login and SMS-code login on one layout, with a text toggle
 * between them. On creation it clears the stored token and keeps the tab extra. The login button
 * checks the fields that the current mode needs and calls LoginPresenter. Its onLoginResult either
 * opens MainActivity with that tab or shows the error. pwdLogin holds the mode, and
 * changeLoginType sets which fields, labels and icons are visible to match it.
 */
package cn.com.norronix.qhcl.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.norronix.qhcl.App;
import cn.com.norronix.qhcl.BaseActivity;
import cn.com.norronix.qhcl.MainActivity;
import cn.com.norronix.qhcl.R;
import cn.com.norronix.qhcl.presenter.LoginPresenter;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class LoginActivity extends BaseActivity implements LoginPresenter.View {
    /**
     * The mode flag read by the login button: true means password login, false means SMS-code
     * login. Only changeLoginType flips it.
     */
    private boolean pwdLogin = true;
    private LoginPresenter presenter;
    private TextView titleTv;
    private EditText userNameEt;
    private EditText passwordEt;
    private EditText verifyCodeEt;
    private View divider;
    private TextView loginTypeTv;
    private ImageView eyeIv;
    private TextView sendCodeTv;

    /**
     * Tab index taken from the launching intent, or 0 when the extra is absent, and passed on to
     * MainActivity after a successful login.
     */
    int tab =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.act_login);
        // Must follow setContentView, because it looks up views. It runs before titleTv, divider
        // and verifyCodeEt are assigned, which its listeners only read on click.
        initListener();
        // Runs on every creation of this screen, so any token from an earlier login is cleared
        // before the user signs in again.
        App.getInstance().setToken("");
        Intent intent = getIntent();
        tab = intent.getIntExtra("tab", 0);


        titleTv = findViewById(R.id.tv1);
        userNameEt = findViewById(R.id.userNameEt);
        passwordEt = findViewById(R.id.pwdEt);
        verifyCodeEt = findViewById(R.id.verifyCodeEt);
        divider = findViewById(R.id.divider);

        presenter = new LoginPresenter(this, this);
    }

    void initListener() {
        findViewById(R.id.closeIv).setOnClickListener(v -> finish());
        findViewById(R.id.registerTv).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.forgetPwdTv).setOnClickListener(view -> {
            startActivity(new Intent(this, ForgetPwdActivity.class));
        });
        // These three views are assigned here, before onCreate assigns the others, and
        // changeLoginType reads all of them.
        loginTypeTv = findViewById(R.id.loginTypeTv);
        loginTypeTv.setOnClickListener(view -> {
            changeLoginType();
        });
        sendCodeTv = findViewById(R.id.sendCodeTv);
        eyeIv = findViewById(R.id.eyeIv);
        eyeIv.setOnClickListener(this::changePwdViewState);

        findViewById(R.id.loginTv).setOnClickListener(view -> {
            // The mode decides which second field is checked and which presenter method runs. The
            // user-name field is checked first in both modes.
            if (pwdLogin) {
                //密码登录
                if (TextUtils.isEmpty(userNameEt.getText())) {
                    showToast(userNameEt.getHint().toString());
                } else if (TextUtils.isEmpty(passwordEt.getText())) {
                    showToast(passwordEt.getHint().toString());
                } else {
                    presenter.pwdLogin(userNameEt.getText().toString(), passwordEt.getText().toString());
                }
            } else {
                //验证码登录
                if (TextUtils.isEmpty(userNameEt.getText())) {
                    showToast(userNameEt.getHint().toString());
                } else if (TextUtils.isEmpty(verifyCodeEt.getText())) {
                    showToast(verifyCodeEt.getHint().toString());
                } else {
                    // In code mode, the user-name field's text is sent to the server as tel.
                    presenter.codeLogin(userNameEt.getText().toString(), verifyCodeEt.getText().toString());
                }
            }

        });

        sendCodeTv.setOnClickListener(this::sendVerifyCode);
    }

    void sendVerifyCode(View view){
        if (TextUtils.isEmpty(userNameEt.getText())){
            showToast(userNameEt.getHint().toString());
            return;
        }
        presenter.sendVerifyCode(userNameEt.getText().toString());
    }

    void changePwdViewState(View view) {
        eyeIv.setSelected(!eyeIv.isSelected());
        if (eyeIv.isSelected()) {
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // This moves the cursor back to the end after the transformation change, but only when
        // there is text.
        if (!TextUtils.isEmpty(passwordEt.getText())) {
            passwordEt.setSelection(passwordEt.getText().toString().length());
        }
    }

    private void changeLoginType() {
        // The mode is flipped first, then each dependent view is set from the new value, so the
        // view state always follows pwdLogin. For example, leaving password mode sets pwdLogin to
        // false. That shows the code field, divider and send-code button, hides the eye icon and
        // makes the password field INVISIBLE.
        pwdLogin = !pwdLogin;
        divider.setVisibility(pwdLogin ? View.GONE : View.VISIBLE);
        sendCodeTv.setVisibility(pwdLogin ? View.GONE : View.VISIBLE);
        titleTv.setText(pwdLogin ? "密码登录" : "验证码登录");
        loginTypeTv.setText(pwdLogin ? "验证码登录" : "密码登录");
        verifyCodeEt.setVisibility(pwdLogin ? View.GONE : View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the password field's space in the layout while code mode
        // is on.
        passwordEt.setVisibility(pwdLogin ? View.VISIBLE : View.INVISIBLE);
        eyeIv.setVisibility(pwdLogin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoginResult(boolean success, String message) {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
        // task, and finish then closes this screen.
        if (success) {
           Intent intent = new Intent(this, MainActivity.class);
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab",tab);
           startActivity(intent);
           finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
