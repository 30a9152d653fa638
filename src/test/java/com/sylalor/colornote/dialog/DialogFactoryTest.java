/*
 * Checks dialogs built by DialogFactory inside a Settings activity. The confirm text dialog passes
 * trimmed input to its validator and clears its field on a rejected entry. It stays open until the
 * validator accepts, and it is removed when its host pauses. The message dialog calls its positive
 * listener once and closes. show() attaches a fragment under the tag dialog and idles the main
 * looper so the Dialog exists before it is read.
 */
package com.sylalor.colornote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /**
     * DialogFragment.show commits a fragment transaction, so the main looper must idle before
     * getDialog returns the created dialog.
     */
    private static Dialog show(FragmentActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    @Test
    public void passwordDialogStaysOpenUntilTheValidatorAcceptsAndClosesOnPause() {
        // The controller is kept so the second part can pause this same activity.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        final List<String> tried = new ArrayList<>();
        // The validator records each text it receives and accepts only 1234, so the first click is
        // rejected.
        DialogFragment fragment = DialogFactory.createConfirmTextInputDialog(new PasswordDialog.InputValidator() {
            @Override
            public boolean validate(String text) {
                tried.add(text);
                return "1234".equals(text);
            }
        }, null);
        AlertDialog dialog = (AlertDialog) show(controller.get(), fragment);
        EditText input = dialog.findViewById(R.id.edit_input_0);

        // The spaces show trimming: the validator's first input, tried.get(0), is 9999.
        input.setText(" 9999 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // A rejected entry keeps the dialog open and empties the field for another try.
        assertEquals("", input.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        input.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("9999", tried.get(0));

        // A confirm dialog is dropped when its host pauses.
        DialogFragment second = DialogFactory.createConfirmTextInputDialog(new PasswordDialog.InputValidator() {
            @Override
            public boolean validate(String text) {
                return false;
            }
        }, null);
        show(controller.get(), second);
        // Pausing the host removes the dialog fragment, so nothing is left under the tag dialog.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void messageDialogSendsItsPositiveButton() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // A one-element array lets the anonymous listener count its calls.
        final int[] clicked = {0};
        AlertDialog dialog = (AlertDialog) show(settings, DialogFactory.createMessageDialog(
                R.string.dialog_confirm, R.string.dialog_confirm_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0]++;
                    }
                }));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener ran exactly once, and the dialog closed after the positive button.
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
