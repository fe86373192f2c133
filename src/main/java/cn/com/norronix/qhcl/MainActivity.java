package cn.com.norronix.qhcl;

import android.content.Intent;
import android.os.Bundle;

import cn.com.norronix.qhcl.ui.LoginActivity;

/**
 * The launcher. Login hands its current tab back as the int extra "tab".
 */
public class MainActivity extends BaseActivity {
    int tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        tab = getIntent().getIntExtra("tab", 0);
        findViewById(R.id.loginTv).setOnClickListener(v ->
                startActivity(new Intent(this, LoginActivity.class).putExtra("tab", tab)));
    }
}
