/*
 * Registration screen that collects the name, ID card, phone, SMS code and password fields,
 * requires the agreement checkbox, and passes the values to RegisterPresenter. The presenter
 * replies through onLoadResult. The send-code button asks for an SMS code for the phone field, and
 * the eye icon toggles password masking. The two agreement links each open WebActivity with a
 * fixed URL.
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

import cn.com.norronix.qhcl.BaseActivity;
import cn.com.norronix.qhcl.R;
import cn.com.norronix.qhcl.presenter.RegisterPresenter;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration screen. Name, ID card, phone, SMS code and password are checked in that order,
 * then the agreement checkbox, before submitting.
 */
public class RegisterActivity extends BaseActivity implements RegisterPresenter.View {
    private ImageView mBackIv;
    private EditText mRealNameEt;
    private EditText mIdCardEt;
    private EditText mPhoneEt;
    private EditText mVerifyCodeEt;
    private TextView mSendCodeTv;
    private View mDivider;
    private EditText mPwdEt;
    private MaterialCheckBox mCheckbox;
    private TextView mRegisterTv;
    private ImageView mEyeIv;
    private RegisterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.act_register);
        mBackIv = findViewById(R.id.backIv);
        mRealNameEt = findViewById(R.id.realNameEt);
        mIdCardEt = findViewById(R.id.idCardEt);
        mPhoneEt = findViewById(R.id.phoneEt);
        mVerifyCodeEt = findViewById(R.id.verifyCodeEt);
        mSendCodeTv = findViewById(R.id.sendCodeTv);
        mDivider =  findViewById(R.id.divider);
        mPwdEt = findViewById(R.id.pwdEt);
        mCheckbox = findViewById(R.id.checkbox);

        mRegisterTv = findViewById(R.id.registerTv);
        mEyeIv = findViewById(R.id.eyeIv);

        presenter = new RegisterPresenter(this,this);
        mBackIv.setOnClickListener(this::onBackClick);
        mSendCodeTv.setOnClickListener(this::sendVerifyCode);
        mRegisterTv.setOnClickListener(this::register);
        mEyeIv.setOnClickListener(this::changePwdViewState);

        // Both links share toUrl, which picks the URL from the clicked view's id.
        findViewById(R.id.userProtocolTv).setOnClickListener(v->toUrl(v));
        findViewById(R.id.policyTv).setOnClickListener(v->toUrl(v));

    }

    void changePwdViewState(View view){
        // Selected means the password is shown as plain text.
        mEyeIv.setSelected(!mEyeIv.isSelected());
        if (mEyeIv.isSelected()){
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // This puts the cursor back at the end after the transformation change, and is skipped
        // when the field is empty.
        if (!TextUtils.isEmpty(mPwdEt.getText())) {
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        }
    }

    void sendVerifyCode(View view){
        // Only the phone field is needed to request a code, and an empty field shows its hint.
        if (TextUtils.isEmpty(mPhoneEt.getText())){
            showToast(mPhoneEt.getHint().toString());
            return;
        }
        presenter.sendVerifyCode(mPhoneEt.getText().toString());
    }

    private void toUrl(View view){
        Intent intent = new Intent(this,WebActivity.class);
        // policyTv opens the /protocol/agreement/ URL. Any other view, here userProtocolTv, gets
        // /protocol/userServe/.
        if (view.getId() == R.id.policyTv) {
            intent.putExtra("url","https://m.app-portal.example/protocol/agreement/");
        }else {
            intent.putExtra("url","https://m.app-portal.example/protocol/userServe/");
        }
        startActivity(intent);
    }

    void register(View view){
        // The checks stop at the first empty field and toast its hint. Each hint must be set in
        // the layout, or getHint().toString() throws.
        if (TextUtils.isEmpty(mRealNameEt.getText())){
            showToast(mRealNameEt.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(mIdCardEt.getText())){
            showToast(mIdCardEt.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(mPhoneEt.getText())){
            showToast(mPhoneEt.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(mVerifyCodeEt.getText())){
            showToast(mVerifyCodeEt.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(mPwdEt.getText())){
            showToast(mPwdEt.getHint().toString());
            return;
        }
        // The checkbox failure uses a fixed string resource instead of a hint, since a checkbox
        // has no text to fall back on.
        if (!mCheckbox.isChecked()){
            showToast(getString(R.string.agree_first));
            return;
        }

        // This HashMap stays mutable, which the presenter needs because it adds registerWay to the
        // map before sending.
        Map<String,String> params = new HashMap<>();
        params.put("name",mRealNameEt.getText().toString());
        params.put("cardNo",mIdCardEt.getText().toString());
        params.put("tel",mPhoneEt.getText().toString());
        params.put("telCode",mVerifyCodeEt.getText().toString());
        params.put("pwd",mPwdEt.getText().toString());
        presenter.register(params);
    }

    void onBackClick(View view){
        onBackPressed();
    }

    @Override
    public void onLoadResult(boolean success, String message) {
        // The message is always shown, and only a successful registration returns to the previous
        // screen.
        showToast(message);
        if (success){
            onBackPressed();
        }
    }
}
