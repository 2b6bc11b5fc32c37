/*
 * Builds and shows AlertDialogs from a title, a message and optional DialogButton descriptions.
 * Every public method goes through createAlert, which returns null when the context is not an
 * Activity or both texts are empty, and the caller then shows nothing. createAlert fills in
 * default labels and adds only buttons that carry a callback. It makes the dialog non-cancelable
 * once any such button is added, so the user must answer through a button. Each button handler
 * dismisses the dialog before running its callback.
 */
package com.telsavio.gridview.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telsavio.gridview.library.R;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.utilities.StringUtils;

/**
 * <b> A utility class to create alert dialogs for specific purposes </b> <li> Simple alert with one callback when the dialog is cancelled.
 * <li>Alert with one button. <li>Alert with a positive and a negative button. <li>Alert with a positive, a negative and further neutral buttons.
 */
public class DialogUtils {

    /**
     * Passes no extra buttons, so the varargs array is empty, no button is added and the dialog
     * stays cancelable; the listener then runs only when the user cancels, for example with the
     * back key.
     */
    public static void simpleAlert(final Context context, final String title, final String message, final OnAlertButtonClickListener listener) {
        Dialog dialog = createAlert(context, title, message, null, null);
        if (dialog != null) {
            if (listener != null)
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onClickListener();
                    }
                });
            dialog.show();
        }
    }

    /**
     * A button with a callback makes the dialog non-cancelable; a button without one is never
     * added, leaving a cancelable alert with no buttons.
     */
    public static void simpleAlertOneButton(final Context context, final String title, final String message, final DialogButton button) {
        Dialog dialog = createAlert(context, title, message, button, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void simpleAlertTwoButton(final Context context, final String title, final String message, final DialogButton positive,
                                            final DialogButton negative) {
        Dialog dialog = createAlert(context, title, message, positive, negative);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Each extra button with both text and callback goes to setNeutralButton in array order. A
     * call with exactly five arguments resolves to the fixed-arity overload above, not this one.
     */
    public static void simpleAlertTwoButton(final Context context, final String title, final String message, final DialogButton positive,
                                            final DialogButton negative, DialogButton... positions) {
        Dialog dialog = createAlert(context, title, message, positive, negative, positions);
        if (dialog != null) {
            dialog.show();
        }
    }

    private static Dialog createAlert(final Context context, final String title, final String message, final DialogButton positive,
                                      final DialogButton negative, DialogButton... positions) {
        Dialog dialog = null;
        // A null or non-Activity context, or a dialog with neither title nor message, yields null.
        if (context != null && context instanceof Activity && (!StringUtils.isStringNullOrEmpty(title) || !StringUtils.isStringNullOrEmpty(message))) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!StringUtils.isStringNullOrEmpty(title))
                builder.setTitle(title);
            if (!StringUtils.isStringNullOrEmpty(message))
                builder.setMessage(message);

            // the dialog stays cancelable only while no button has a callback
            boolean dismiss = true;

            if (positive != null) {

                // The default label is written into the caller's DialogButton object, so a reused
                // button keeps it afterwards.
                if (!positive.hasText()) {
                    positive.setText(context.getString(R.string.dialog_ok));
                }
                if (!positive.hasCallback())
                    dismiss = true;
                else
                    dismiss = false;

                // Without a callback the positive button is not added at all, even though its text
                // was filled in.
                if (positive.hasCallback())
                    builder.setPositiveButton(positive.getText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            positive.getCallback().onClickListener();
                        }
                    });
            }

            if (positions != null && positions.length > 0)
                for (final DialogButton item : positions) {
                    // Items lacking either text or a callback are skipped and do not affect
                    // cancelability.
                    if (item.hasCallback() && item.hasText()) {
                        builder.setNeutralButton(item.getText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                item.getCallback().onClickListener();
                            }
                        });
                        dismiss = false;
                    }
                }

            if (negative != null) {

                if (!negative.hasText())
                    negative.setText(context.getString(R.string.dialog_cancel));

                // Example: a positive button with a callback sets dismiss to false, and a negative
                // one without a callback keeps it false; with no positive or neutral button, a
                // negative one without a callback leaves it true.
                if (dismiss && !negative.hasCallback())
                    dismiss = true;
                else
                    dismiss = false;

                if (negative.hasCallback())
                    builder.setNegativeButton(negative.getText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            negative.getCallback().onClickListener();
                        }
                    });
            }
            // True only when no button was added, as in simpleAlert, so that only then the back
            // key can cancel the dialog and fire its cancel listener.
            builder.setCancelable(dismiss);
            dialog = builder.create();
        }
        return dialog;
    }
}
