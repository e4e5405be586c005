package evrarix.couplephotosuit.splashexit.activity;

import evrarix.couplephotosuit.activity.BaseActivity;

public class SplashExitBaseActivity extends BaseActivity {

    // Hooks that stand where the ad/promotion service was; it is not rebuilt, so they do nothing.
    protected void prepareContent() {
    }

    protected void onScreenChange() {
    }
}
