/*
 * Runs the password recovery and SMS code requests for a screen. Each call shows the activity's
 * loading indicator and runs the Api call on the io scheduler. The result is handled on the main
 * thread, and the indicator is dismissed in doFinally once the stream ends. Recovery results go
 * back through the View callback, while SMS code results are only shown as toasts.
 */
package cn.com.norronix.qhcl.presenter;

import android.content.Context;
import android.widget.Toast;

import cn.com.norronix.qhcl.BaseActivity;
import cn.com.norronix.qhcl.api.AppService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class ForgetPwdPresenter {
    private BaseActivity mContext;
    private View mView;

    public ForgetPwdPresenter(Context context, View view){
        mView = view;
        // The context must be a BaseActivity, because any other Context makes this cast throw
        // ClassCastException.
        mContext = (BaseActivity)context;
    }

    /**
     * 找回密码
     */
    public void findPwd(Map<String,String> params){
        mContext.loading();
        // The view gets response.message as its text, on success and on failure.
        AppService.getApi()
                .findPwd(params)
                .compose(mContext.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(()->mContext.dismissDialog())
                .subscribe(response->{ mView.onLoadResult(response.success, response.message);},
                        e->mView.onLoadResult(false, e.getMessage()));
    }

    public void sendVerifyCode(String phone){
        mContext.loading();
        AppService.getApi()
                .sendVerifyCode(phone)
                .compose(mContext.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(()->mContext.dismissDialog())
                .subscribe(response ->{
                    // This toast shows response.data, not response.message.
                    Toast.makeText(mContext, response.data,Toast.LENGTH_LONG).show();
                },e->{
                    Toast.makeText(mContext, e.getMessage(),Toast.LENGTH_LONG).show();
                });
    }

    public interface View {
        void onLoadResult(boolean success, String message);
    }
}
