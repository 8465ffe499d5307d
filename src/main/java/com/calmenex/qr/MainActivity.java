/*
 * Shows the stored serial number and how many QR codes have been made, and lets the user open the
 * QR screen or, after a PIN check, change the serial. Both values live in a private preferences
 * file that QRActivity reads and writes under the same name and keys; QRActivity is the only
 * writer of the count. updateUI rereads them on create, on every resume so that a count raised on
 * the QR screen shows on return, and after a save. Editing takes two steps: the serial dialog
 * opens only after the PIN dialog accepts.
 */
package com.calmenex.qr;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * These names must match those in QRActivity exactly, or the two screens read different data.
     */
    private static final String PREFS_NAME  = "TSDPrefs";
    private static final String KEY_SERIAL  = "serial_number";
    private static final String KEY_GEN_COUNT = "gen_count";
    private static final String ADMIN_PIN   = "99998";

    private SharedPreferences prefs;

    private TextView tvSerial, tvStatus, tvGenCount;
    private Button btnShowQR, btnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        tvSerial   = findViewById(R.id.tvSerial);
        tvStatus   = findViewById(R.id.tvStatus);
        tvGenCount = findViewById(R.id.tvGenCount);
        btnShowQR  = findViewById(R.id.btnShowQR);
        btnEdit    = findViewById(R.id.btnEdit);

        btnShowQR.setOnClickListener(v -> {
            Intent intent = new Intent(this, QRActivity.class);
            startActivity(intent);
        });

        btnEdit.setOnClickListener(v -> showPinDialog());

        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * A missing serial reads as empty, which disables and dims the QR button; a count that is
     * absent or 0 blanks the counter text.
     */
    private void updateUI() {
        String serial = prefs.getString(KEY_SERIAL, "");
        int count     = prefs.getInt(KEY_GEN_COUNT, 0);

        if (serial.isEmpty()) {
            tvSerial.setText("Не задан");
            tvStatus.setText("⚠ Серийный номер не задан");
            tvStatus.setTextColor(0xFFF59E0B);
            btnShowQR.setEnabled(false);
            btnShowQR.setAlpha(0.5f);
        } else {
            tvSerial.setText(serial);
            tvStatus.setText("✓ Серийный номер задан");
            tvStatus.setTextColor(0xFF22C55E);
            btnShowQR.setEnabled(true);
            btnShowQR.setAlpha(1f);
        }

        if (count > 0) {
            tvGenCount.setText("QR-кодов сгенерировано: " + count);
        } else {
            tvGenCount.setText("");
        }
    }

    private void showPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pin, null);
        builder.setView(view);

        EditText etPin    = view.findViewById(R.id.etPin);
        TextView tvError  = view.findViewById(R.id.tvPinError);
        AlertDialog dialog = builder.create();

        // The layout's own buttons stand in for dialog buttons, so the dialog closes only through
        // these listeners; a wrong entry keeps it open, shows an error and clears the field.
        view.findViewById(R.id.btnPinCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btnPinConfirm).setOnClickListener(v -> {
            // The comparison is exact and untrimmed, so any surrounding spaces make the entry
            // fail.
            if (etPin.getText().toString().equals(ADMIN_PIN)) {
                dialog.dismiss();
                showSerialDialog();
            } else {
                tvError.setText("Неверный PIN-код");
                etPin.setText("");
            }
        });

        dialog.show();
    }

    private void showSerialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_serial, null);
        builder.setView(view);

        EditText etSerial = view.findViewById(R.id.etSerial);
        TextView tvError  = view.findViewById(R.id.tvSerialError);

        // Prefilled with the current serial, or left blank if none is stored.
        String currentSerial = prefs.getString(KEY_SERIAL, "");
        etSerial.setText(currentSerial);

        AlertDialog dialog = builder.create();

        view.findViewById(R.id.btnSerialCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btnSerialSave).setOnClickListener(v -> {
            // Trimmed first, so spaces alone count as empty and are refused without closing the
            // dialog.
            String serial = etSerial.getText().toString().trim();
            if (serial.isEmpty()) {
                tvError.setText("Введите серийный номер");
                return;
            }
            // apply writes to disk in the background but updates the in-memory values at once, so
            // the updateUI call below already sees the new serial.
            prefs.edit().putString(KEY_SERIAL, serial).apply();
            dialog.dismiss();
            updateUI();
            Toast.makeText(this, "Серийный номер сохранён", Toast.LENGTH_SHORT).show();
        });

        dialog.show();
    }
}
