/*
 * Wraps a platform Dialog with no title bar, whose content is a vertical column built in the
 * constructor: a 16sp message view over an end-aligned bar. The bar holds the negative button and
 * then the positive one, both hidden at first. Each setter writes straight into those views or
 * into the Dialog and returns this, while show and dismiss pass through to the Dialog.
 */
package customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with up to two buttons, set up with chained calls and then shown:
 * {@code new MaterialDialog(ctx).setMessage(..).setPositiveButton(..).setNegativeButton(..).show()}.
 * A button appears only once it is set; its listener runs on tap and the dialog stays open until
 * dismiss() is called. The views are built in code.
 * Built on a context that is not an Activity (the application context), the dialog is a
 * TYPE_SYSTEM_ERROR window, as the chat's popups are, since such a context has no window token.
 */
public class MaterialDialog {

    private final Dialog mDialog;
    private final TextView mMessageView;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MaterialDialog(Context context) {
        mDialog = new Dialog(context);
        // Must come before setContentView below, because requesting a window feature after content
        // has been added throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!(context instanceof Activity)) {
            // The type is set here, before any show, while the window is not yet added.
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }

        // 24dp on three sides but only 8dp at the bottom, so the buttons sit close to the lower
        // edge.
        int padding = dp(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(context, 8));

        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(mMessageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps 16dp of space between the message and the buttons.
        barParams.topMargin = dp(context, 16);
        root.addView(buttonBar, barParams);

        // The negative button is added first, so with the bar's end gravity it sits just before
        // the positive one; GONE keeps an unset button from taking any space.
        mNegativeButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mNegativeButton.setVisibility(View.GONE);
        buttonBar.addView(mNegativeButton);
        mPositiveButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mPositiveButton.setVisibility(View.GONE);
        buttonBar.addView(mPositiveButton);

        mDialog.setContentView(root);
    }

    /**
     * Truncates rather than rounding up: 1dp at density 2.625 gives 2px, where AndroidUtilities.dp
     * gives 3.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageView.setText(message);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        mMessageView.setText(resId);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(mPositiveButton, text, listener);
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        // The string is resolved from the constructor's context, which the button holds.
        return setButton(mPositiveButton, mPositiveButton.getContext().getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(mNegativeButton, text, listener);
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setButton(mNegativeButton, mNegativeButton.getContext().getString(resId), listener);
    }

    /**
     * A second call on the same button replaces its text and listener; a null listener leaves a
     * visible button that does nothing when tapped.
     */
    private MaterialDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The views remain the dialog's content, so setters called after show change what is on
     * screen, and the same dialog can be shown again after dismiss.
     */
    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
