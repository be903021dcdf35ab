package com.teltenix.ViewGroup.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * ConfirmDialog
 * 下载确认对话框: a message with a cancel and an OK button. The setters chain, and showDialog
 * builds and shows the dialog on the context's window. The listener hears which button was
 * pressed.
 */
public class ConfirmDialog {

    public Context context;
    public CharSequence message;
    @StringRes
    public int negativeButton;
    @StringRes
    public int positiveButton;
    public boolean cancelable = true;
    public ConfirmDialogListener listener;
    public AlertDialog dialog;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNegativeButton(@StringRes int textId) {
        this.negativeButton = textId;
        return this;
    }

    public ConfirmDialog setPositiveButton(@StringRes int textId) {
        this.positiveButton = textId;
        return this;
    }

    /**
     * @param cancelable false keeps the dialog up on back and on a touch outside it, so one of
     *                   the buttons must be chosen
     */
    public ConfirmDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog() {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The button callbacks. Both close the dialog, so an override calls super.
     */
    public static class ConfirmDialogListener {

        public ConfirmDialog dialog;

        public ConfirmDialogListener(ConfirmDialog dialog) {
            this.dialog = dialog;
        }

        public void onConfirm() {
            dialog.dismiss();
        }

        public void onCancel() {
            dialog.dismiss();
        }
    }
}
