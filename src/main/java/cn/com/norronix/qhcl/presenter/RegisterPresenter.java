/*
 * Submits registrations and requests SMS codes for the registration screen. Each call follows the
 * same sequence: loading indicator, Api call on io, result on the main thread, then dismissal in
 * doFinally. Registration results go back through the View, while SMS code results appear only as
 * toasts.
 */
package cn.com.norronix.qhcl.presenter;

import android.content.Context;
import android.widget.Toast;

import cn.com.norronix.qhcl.BaseActivity;
import cn.com.norronix.qhcl.api.AppService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class RegisterPresenter {
    private BaseActivity mContext;
    private View mView;

    public RegisterPresenter(Context context, View view){
        mView = view;
        // The context must be a BaseActivity, or this cast throws.
        mContext = (BaseActivity)context;
    }

    public void register(Map<String,String> params){
        mContext.loading();
        // This changes the caller's map, adding registerWay or overwriting it. The map passed in
        // must therefore be mutable, since an unmodifiable map would throw
        // UnsupportedOperationException here.
        params.put("registerWay","4");
        AppService.getApi()
                .register(params)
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
                    Toast.makeText(mContext, response.message,Toast.LENGTH_LONG).show();
                },e->{
                    Toast.makeText(mContext, e.getMessage(),Toast.LENGTH_LONG).show();
                });
    }

    public interface View {
        void onLoadResult(boolean success, String message);
    }
}
