/*
 * Password recovery screen that reads the user-name field (sent as tel), the SMS code and the new
 * password. Each of these must be non-empty, checked in that order, before the values go to
 * ForgetPwdPresenter, which reports back through onLoadResult. An empty field stops the flow with
 * a toast of that field's hint. The eye icon switches the password between masked and plain text.
 * A successful recovery shows the server message and leaves the screen.
 */
package cn.com.norronix.qhcl.ui;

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
import cn.com.norronix.qhcl.presenter.ForgetPwdPresenter;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseActivity implements ForgetPwdPresenter.View {
    private ImageView mBackIv;
    private EditText mUserNameEt;
    private EditText mVerifyCodeEt;
    private TextView mSendCodeTv;
    private View mDivider;
    private EditText mPwdEt;
    private ImageView mPwdIv;
    private TextView mFindPwdTv;
    private ForgetPwdPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_get_back_pwd);
        mBackIv = findViewById(R.id.backIv);
        mUserNameEt = findViewById(R.id.userNameEt);
        mVerifyCodeEt = findViewById(R.id.verifyCodeEt);
        mSendCodeTv = findViewById(R.id.sendCodeTv);
        mDivider =  findViewById(R.id.divider);
        mPwdEt = findViewById(R.id.pwdEt);
        mPwdIv = findViewById(R.id.pwdIv);
        // In this layout, the recovery button is the view whose id is registerTv.
        mFindPwdTv = findViewById(R.id.registerTv);

        presenter = new ForgetPwdPresenter(this,this);
        mBackIv.setOnClickListener(this::onBackClick);
        mSendCodeTv.setOnClickListener(this::sendVerifyCode);
        mFindPwdTv.setOnClickListener(this::findPwd);
        mPwdIv.setOnClickListener(this::changePwdViewState);


    }

    void changePwdViewState(View view){
        // The selected state is the visibility flag: selected means the password shows as plain
        // text.
        mPwdIv.setSelected(!mPwdIv.isSelected());
        if (mPwdIv.isSelected()){
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can reset the cursor, so this puts it back at the end
        // of the text. It is skipped for an empty field, where there is no end to move to.
        if (!TextUtils.isEmpty(mPwdEt.getText())) {
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        }
    }


    void sendVerifyCode(View view){
        if (TextUtils.isEmpty(mUserNameEt.getText())){
            // The hint doubles as the error text. If the layout sets no hint, getHint returns null
            // and toString throws.
            showToast(mUserNameEt.getHint().toString());
            return;
        }
        presenter.sendVerifyCode(mUserNameEt.getText().toString());

    }

    void findPwd(View view){
        if (TextUtils.isEmpty(mUserNameEt.getText())){
            showToast(mUserNameEt.getHint().toString());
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


        // The keys tel, telCode and pwd are the body fields that the findPwd endpoint documents.
        Map<String,String> params = new HashMap<>();
        params.put("tel",mUserNameEt.getText().toString());
        params.put("telCode",mVerifyCodeEt.getText().toString());
        params.put("pwd",mPwdEt.getText().toString());
        presenter.findPwd(params);
    }

    void onBackClick(View view){
        onBackPressed();
    }

    @Override
    public void onLoadResult(boolean success, String message) {
        // The message is shown in both cases, and only success closes the screen.
        showToast(message);
        if (success){
            onBackPressed();
        }
    }
}
