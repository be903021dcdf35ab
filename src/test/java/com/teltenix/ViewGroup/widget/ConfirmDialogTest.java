/*
 * Shows a ConfirmDialog built from string resources and marked not cancelable. Its listener calls
 * through to the base class and then records which button was pressed. The test checks the message
 * text and the positive label, that back leaves the dialog up, and that each button closes it once
 * the main looper has run. Both dialogs shown write into the same calls list.
 */
package com.teltenix.ViewGroup.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.teltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Collects "confirm" and "cancel" across both dialogs the test shows, in click order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each call creates and shows a new ConfirmDialog. The listener overrides call super first and
     * then append to calls, so calls holds one entry per button click.
     */
    private ConfirmDialog show(Activity activity) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(R.string.mgmi_confirm_download))
                .setNegativeButton(R.string.mgmi_setting_confirm_dialog_btn_cancel)
                .setPositiveButton(R.string.mgmi_setting_confirm_dialog_btn_ok)
                .setCancelable(false)
                .setListener(new ConfirmDialog.ConfirmDialogListener(dialog) {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        calls.add("confirm");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        calls.add("cancel");
                    }
                });
        dialog.showDialog();
        return dialog;
    }

    @Test
    public void buttonsCallBackAndCloseTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ConfirmDialog dialog = show(activity);
        assertTrue(dialog.isShowing());
        // dialog.dialog is the wrapped AlertDialog; android.R.id.message is the platform's
        // standard message view, which holds the text passed to setMessage.
        TextView message = dialog.dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.mgmi_confirm_download), message.getText().toString());
        assertEquals("OK", dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // not cancelable: back leaves it up
        dialog.dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the dismissal settles before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // A second dialog is shown because the first one is already closed; the negative button is
        // tested on it.
        dialog = show(activity);
        dialog.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // One entry per click, in order, shows each button reached its own listener method exactly
        // once.
        assertEquals("[confirm, cancel]", calls.toString());
    }
}
