/*
 * Builds a one-off QR code when the screen is created, encoding the stored serial with a fresh
 * token, shows both as text, and raises the shared count that MainActivity displays. All the work
 * happens once in onCreate; the close button only finishes the activity.
 */
package com.calmenex.qr;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRActivity extends AppCompatActivity {

    private static final String PREFS_NAME    = "TSDPrefs";
    private static final String KEY_SERIAL    = "serial_number";
    private static final String KEY_GEN_COUNT = "gen_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to empty; MainActivity disables its button then, but if this screen opens
        // anyway the data starts with SN:|ID:.
        String serial = prefs.getString(KEY_SERIAL, "");

        // Генерация токена: время + случайная часть
        String token = Long.toString(System.currentTimeMillis(), 36).toUpperCase()
                     + Integer.toString((int)(Math.random() * 100000), 36).toUpperCase();

        // The token joins base-36 time and a base-36 random value below 100000 with no separator,
        // so its length varies and the two parts cannot be split apart; a random value of 1000
        // adds RS, the largest adds 255R.
        String qrData = "SN:" + serial + "|ID:" + token;

        ImageView ivQR   = findViewById(R.id.ivQR);
        TextView tvSerial = findViewById(R.id.tvQRSerial);
        TextView tvToken  = findViewById(R.id.tvQRToken);
        Button btnClose   = findViewById(R.id.btnClose);

        tvSerial.setText("СН: " + serial);
        tvToken.setText("ID: " + token);

        // Генерация QR-кода
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // The bitmap takes its size from the returned matrix rather than assuming 512.
            BitMatrix bitMatrix = writer.encode(qrData, BarcodeFormat.QR_CODE, 512, 512);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bitmap.setPixel(x, y,
                        bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ivQR.setImageBitmap(bitmap);

            // Увеличиваем счётчик
            int count = prefs.getInt(KEY_GEN_COUNT, 0) + 1;
            // The count grows on every onCreate that draws a code, including when the activity is
            // recreated.
            prefs.edit().putInt(KEY_GEN_COUNT, count).apply();
        } catch (WriterException e) {
            // If encoding fails, the image stays empty and the counter is left as it was.
            e.printStackTrace();
        }

        btnClose.setOnClickListener(v -> finish());
    }
}
