/*
 * Binds FocusActivity's four view fields from a root view and sends clicks on three of them to
 * closeBlur, changeToRound and changeToLinear. ButterKnife.bind(this) in FocusActivity creates it.
 * It keeps the three clickable views in its own fields, so unbind can detach their listeners after
 * clearing the activity's fields.
 */
package evrarix.couplephotosuit.activity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import evrarix.couplephotosuit.R;
import evrarix.couplephotosuit.view.SquareImageView;

public class FocusActivity_ViewBinding implements Unbinder {
    private FocusActivity target;
    private View text_blur_closeView;
    private View llCircleView;
    private View llSquareView;

    /**
     * Looks every view up by id under view, so the layout must be set before construction.
     */
    public FocusActivity_ViewBinding(final FocusActivity target, View view) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has the wrong type, and the string
        // names the field in that error.
        target.photo = Utils.findRequiredViewAsType(view, R.id.photo, "field 'photo'", SquareImageView.class);
        text_blur_closeView = Utils.findRequiredView(view, R.id.text_blur_close, "field 'text_blur_close' and method 'closeBlur'");
        target.text_blur_close = Utils.castView(text_blur_closeView, R.id.text_blur_close, "field 'text_blur_close'", TextView.class);
        // DebouncingOnClickListener collapses a rapid repeat click into one call, so a double tap
        // runs the handler once.
        text_blur_closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.closeBlur(view);
            }
        });
        llCircleView = Utils.findRequiredView(view, R.id.llCircle, "field 'llCircle' and method 'changeToRound'");
        target.llCircle = Utils.castView(llCircleView, R.id.llCircle, "field 'llCircle'", LinearLayout.class);
        llCircleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeToRound(view);
            }
        });
        llSquareView = Utils.findRequiredView(view, R.id.llSquare, "field 'llSquare' and method 'changeToLinear'");
        target.llSquare = Utils.castView(llSquareView, R.id.llSquare, "field 'llSquare'", LinearLayout.class);
        llSquareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeToLinear(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Clears the bound fields, then drops the activity reference and click listeners so the
        // views no longer point back to it.
        target.photo = null;
        target.text_blur_close = null;
        target.llCircle = null;
        target.llSquare = null;
        target = null;
        text_blur_closeView.setOnClickListener(null);
        text_blur_closeView = null;
        llCircleView.setOnClickListener(null);
        llCircleView = null;
        llSquareView.setOnClickListener(null);
        llSquareView = null;
    }
}
