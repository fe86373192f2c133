/*
 * Sends password logins, SMS-code logins and SMS code requests for the login screen. Each request
 * shows loading and runs its Api call on the io scheduler, then observes on the main thread. It
 * dismisses the dialog in doFinally, which runs on completion, error or disposal. A successful
 * login stores response.data as the app token through App before the View hears the result.
 * Network or parsing errors reach the View as false, with the exception's message.
 */
package cn.com.norronix.qhcl.presenter;

import android.content.Context;
import android.widget.Toast;

import cn.com.norronix.qhcl.App;
import cn.com.norronix.qhcl.BaseActivity;
import cn.com.norronix.qhcl.api.AppService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {
    private BaseActivity mContext;
    private View mView;

    public LoginPresenter(Context context, View view) {
        mView = view;
        // The cast requires a BaseActivity, because the loading, dismissDialog and bindToLifecycle
        // calls come from it.
        mContext = (BaseActivity) context;
    }

    public void pwdLogin(String userName, String password) {
        mContext.loading();
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        // loginType is sent in the body as "4", as well as in the loginType header that the Api
        // method adds.
        params.put("loginType", "4");
        params.put("userName", userName);
        AppService.getApi()
                .login(params)
                .compose(mContext.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mContext.dismissDialog())
                .subscribe(response -> {
                    if (response.success) {
                        // The stored token is replaced only when success is true, so a rejected
                        // login leaves the current token unchanged.
                        App.getInstance().setToken(response.data);
                    }
                    mView.onLoginResult(response.success, response.message);
                }, e -> {
                    mView.onLoginResult(false, e.getMessage());
                });
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String tel) {
        mContext.loading();
        AppService.getApi()
                .sendVerifyCode(tel)
                .compose(mContext.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mContext.dismissDialog())
                .subscribe(response -> {
                    // This toast uses the application context and shows response.message.
                    Toast.makeText(App.getInstance(), response.message,Toast.LENGTH_LONG).show();
                },e->{
                    Toast.makeText(App.getInstance(), e.getMessage(),Toast.LENGTH_LONG).show();
                });
    }

    /**
     * 验证码登录
     */
    public void codeLogin(String tel, String code) {
        mContext.loading();
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("loginType", "4");
        params.put("telCode", code);
        // The body carries tel, telCode and loginType, the keys documented on the codeLogin
        // endpoint.
        AppService.getApi()
                .codeLogin(params)
                .compose(mContext.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mContext.dismissDialog())
                .subscribe(response -> {
                    if (response.success) {
                        App.getInstance().setToken(response.data);
                    }
                    mView.onLoginResult(response.success, response.message);
                }, e -> {
                    mView.onLoginResult(false, e.getMessage());
                });
    }


    public interface View {
        void onLoginResult(boolean success, String message);
    }
}
