package cn.com.norronix.qhcl;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.RxActivity;

/**
 * Base of the screens: toasts and the loading dialog that the presenters show while a request runs.
 */
public class BaseActivity extends RxActivity {
    private ProgressDialog dialog;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void loading() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
