// Stand-in (stubs/): the real library is served by no registry; see README.md.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the kprogresshud library, which no registry serves: a plain dialog with a spinning
 * progress bar, with only the members the app calls.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
    }

    /** Creates the HUD. */
    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Sets the style; the spinner is the only one. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /** Sets the animation speed; the plain spinner keeps its own. */
    public KProgressHUD setAnimationSpeed(int speed) {
        return this;
    }

    /** Sets how much the screen behind is dimmed. */
    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    /** Dismisses it. */
    public void dismiss() {
        dialog.dismiss();
    }
}
