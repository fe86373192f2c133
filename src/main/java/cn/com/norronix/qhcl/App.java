package cn.com.norronix.qhcl;

import android.app.Application;

/**
 * The application. It keeps the login token in its preferences.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setToken(String token) {
        getSharedPreferences("app", MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
