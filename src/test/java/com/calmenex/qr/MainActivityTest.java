/*
 * Drives MainActivity's serial-number screen by clicking its views under Robolectric, then checks
 * the status text and color, the show button's state and what lands in the "TSDPrefs" preferences.
 * Each test starts from the fresh activity that start() builds. enterPin clicks the edit button
 * and submits a PIN in the newest dialog. saveSerial chains that with the serial dialog a correct
 * PIN opens. Dialogs are found through ShadowAlertDialog.getLatestAlertDialog, so each fetch must
 * come right after the click that opens the dialog it wants.
 */
package com.calmenex.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() carries the activity through create, start and resume, so views exist and
        // listeners are attached before any click.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenWithoutSerialWarnsAndDisablesQR() {
        Button btnShowQR = activity.findViewById(R.id.btnShowQR);
        TextView tvStatus = activity.findViewById(R.id.tvStatus);

        assertEquals("Не задан", text(activity.findViewById(R.id.tvSerial)));
        assertEquals("⚠ Серийный номер не задан", text(tvStatus));
        // The color is compared as the exact ARGB int that getCurrentTextColor returns.
        assertEquals(0xFFF59E0B, tvStatus.getCurrentTextColor());
        assertFalse(btnShowQR.isEnabled());
        // A delta of 0 demands exactly half alpha on the disabled button.
        assertEquals(0.5f, btnShowQR.getAlpha(), 0f);
        // The count label stays empty while nothing has been generated.
        assertEquals("", text(activity.findViewById(R.id.tvGenCount)));
    }

    @Test
    public void changeSerialAfterPinStoresItTrimmed() {
        // The padded input "  SN-001 " shows up as "SN-001", which proves it is trimmed; the
        // prefill is empty because no serial was stored yet.
        saveSerial("  SN-001 ", "");
        TextView tvStatus = activity.findViewById(R.id.tvStatus);
        assertEquals("SN-001", text(activity.findViewById(R.id.tvSerial)));
        assertEquals("✓ Серийный номер задан", text(tvStatus));
        assertEquals(0xFF22C55E, tvStatus.getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.btnShowQR).isEnabled());
        assertEquals("Серийный номер сохранён", ShadowToast.getTextOfLatestToast());

        // The second edit expects the dialog prefilled with the current serial, and the new value
        // replaces the stored one.
        saveSerial("SN-002", "SN-001");
        assertEquals("SN-002", text(activity.findViewById(R.id.tvSerial)));
        assertEquals("SN-002", activity.getSharedPreferences("TSDPrefs", 0)
                .getString("serial_number", null));
    }

    @Test
    public void wrongPinKeepsDialogOpenAndCancelClosesIt() {
        // " 99998" differs from the accepted PIN only by its leading space, so the PIN is compared
        // without trimming.
        for (String pin : new String[] {"12345", " 99998"}) {
            AlertDialog dialog = enterPin(pin);
            assertTrue(dialog.isShowing());
            assertEquals("Неверный PIN-код", text(dialog.findViewById(R.id.tvPinError)));
            // A wrong PIN also clears the field.
            assertEquals("", text(dialog.findViewById(R.id.etPin)));
            // Cancel closes the dialog, and the next iteration opens a new one through btnEdit.
            dialog.findViewById(R.id.btnPinCancel).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void blankSerialIsRejected() {
        enterPin("99998");
        // After a correct PIN, the newest dialog is the serial dialog, not the PIN dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etSerial)).setText("   ");
        dialog.findViewById(R.id.btnSerialSave).performClick();

        assertTrue(dialog.isShowing());
        assertEquals("Введите серийный номер", text(dialog.findViewById(R.id.tvSerialError)));
        // Rejected input leaves the main screen's serial unchanged.
        assertEquals("Не задан", text(activity.findViewById(R.id.tvSerial)));
    }

    /**
     * Returns the PIN dialog even when a correct PIN opens another dialog, so callers fetch that
     * one themselves.
     */
    private AlertDialog enterPin(String pin) {
        activity.findViewById(R.id.btnEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etPin)).setText(pin);
        dialog.findViewById(R.id.btnPinConfirm).performClick();
        return dialog;
    }

    /**
     * expectedPrefill is the text the serial field must hold before the new serial is typed.
     */
    private void saveSerial(String serial, String expectedPrefill) {
        AlertDialog pinDialog = enterPin("99998");
        // A correct PIN dismisses the PIN dialog.
        assertFalse(pinDialog.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText etSerial = dialog.findViewById(R.id.etSerial);
        assertEquals(expectedPrefill, text(etSerial));
        etSerial.setText(serial);
        dialog.findViewById(R.id.btnSerialSave).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * getText returns a CharSequence, so toString lets assertEquals compare it with a String.
     */
    private static String text(TextView view) {
        return view.getText().toString();
    }
}
