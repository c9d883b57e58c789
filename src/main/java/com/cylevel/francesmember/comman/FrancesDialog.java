/*
 * A custom-layout alert that acts as a DialogInterface by passing show, cancel and dismiss to a
 * wrapped plain Dialog. The constructor inflates alert_notification with no title bar, makes the
 * window full width and looks up the header, body and two button views. The nested Builder is the
 * public way to create one: it fills in the text and sets click handlers, which call the caller's
 * listener with this wrapper and BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons do not close the
 * dialog by themselves, so a listener must call dismiss or cancel.
 */
package com.cylevel.francesmember.comman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylevel.francesmember.R;

public class FrancesDialog implements DialogInterface {
    private final Dialog dialog;
    private TextView title;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView body;

    protected FrancesDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.alert_notification);

        Window window = dialog.getWindow();
        if (window != null) {

            // Copies the current window attributes first, so only the width and height change.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        title = dialog.findViewById(R.id.txt_header);
        body = dialog.findViewById(R.id.txt_content);
        positiveButton = dialog.findViewById(R.id.txt_yes);
        negativeButton = dialog.findViewById(R.id.txt_no);
    }


    public void show() {
        dialog.show();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Follows the chain of ContextWrapper base contexts until it finds an Activity; a
     * ContextThemeWrapper around an Activity returns that Activity. A null context or a
     * non-wrapper context gives null.
     */
    private Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    /**
     * Each Builder makes one dialog at once, and every setter changes that same instance right
     * away.
     */
    public static class Builder {
        private final FrancesDialog francesDialog;

        public Builder(Context context) {
            this.francesDialog = new FrancesDialog(context);
        }

        public Builder setTitle(String title) {
            // A null or empty title hides the header, and no later call makes it visible again,
            // even with text.
            if (TextUtils.isEmpty(title)) {
                francesDialog.title.setVisibility(View.GONE);
            }
            francesDialog.title.setText(title);
            return this;
        }

        public Builder setMessage(String message) {
            francesDialog.body.setText(message);
            return this;
        }

        /**
         * The visibility is left as the layout sets it; the listener runs on each click, so it
         * must not be null.
         */
        public Builder setPositiveButton(String button, final OnClickListener listener) {
            francesDialog.positiveButton.setText(button);
            francesDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(francesDialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            return this;
        }

        public Builder setNegativeButton(String button, final OnClickListener listener) {
            // Makes the negative button visible whatever its visibility in the layout, so calling
            // this is what reveals it.
            francesDialog.negativeButton.setVisibility(View.VISIBLE);
            francesDialog.negativeButton.setText(button);
            francesDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(francesDialog, BUTTON_NEGATIVE);
                }
            });

            return this;
        }

        /**
         * Returns the same instance each time, not a copy, so setters called after build still
         * change it.
         */
        public FrancesDialog build() {
            return francesDialog;
        }

    }
}
