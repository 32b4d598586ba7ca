package com.zalvetec.sgonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Blocking modal loader with a custom layout. It is never attached to a
 * finishing or destroyed Activity.
 */
public class LoadingDialog extends ProgressDialog {

    private final Activity owner;
    private CharSequence message;
    private TextView label;

    public LoadingDialog(Context context) {
        super(context);
        // This unwraps ContextWrappers until it finds an Activity; for a non-Activity context
        // owner is null and show() never displays anything.
        this.owner = activityOf(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.owner = activityOf(context);
    }

    private static Activity activityOf(Context ctx) {
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) return (Activity) ctx;
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Store it; the label view doesn't exist until show() inflates our
        // layout.
        this.message = message;
        // Before show(), label is null, so the text is only stored and applied once the layout
        // exists.
        if (label != null) label.setText(message);
    }

    @Override
    public void show() {
        // Never attach to a finishing/finished Activity — that throws
        // BadTokenException.
        if (owner == null || owner.isFinishing() || owner.isDestroyed()) return;
        try {
            // Attach the dialog window first, then swap the content to our
            // styled layout.
            super.show();
        } catch (WindowManager.BadTokenException bte) {
            return; // window token raced away — bail quietly
        }
        Window win = getWindow();
        if (win != null) {
            // Transparent frame — the styled card is drawn by our own layout.
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View content = getLayoutInflater().inflate(R.layout.dialog_loading, null);
            // The content is replaced after super.show(), because ProgressDialog builds its
            // default content while it is being shown.
            setContentView(content);
            label = content.findViewById(R.id.loading_text);
            if (message != null && label != null) label.setText(message);
            // Content-sized, centred — the default MATCH_PARENT would make it
            // fill the whole window.
            win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This runs on every successful show, so a tap outside the dialog never dismisses it.
        setCanceledOnTouchOutside(false);
    }
}
