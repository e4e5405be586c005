/*
 * Gives its subclasses a reference to the host activity, the application context and a spinning
 * progress overlay that dims the screen by half, all set up in onCreate; dismissProgress hides the
 * overlay.
 */
package evrarix.couplephotosuit.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseActivity extends AppCompatActivity {
    protected AppCompatActivity hostActivity;
    protected Context appContext;
    private KProgressHUD progressHud;


    /**
     * Only valid after onCreate, since progressHud stays null until then.
     */
    public void dismissProgress() {
        progressHud.dismiss();
    }

    // Hooks that stand where the ad/promotion service was; it is not rebuilt, so they do nothing.
    protected void prepareLayout() {
    }

    protected void prepareExtras() {
    }

    protected void afterShareStarted() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        appContext = getApplicationContext();

        progressHud = KProgressHUD.create(hostActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }
}
