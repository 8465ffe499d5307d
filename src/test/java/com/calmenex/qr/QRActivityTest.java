/*
 * Checks that MainActivity's show button starts QRActivity, which renders the stored serial plus a
 * per-launch token as a QR bitmap, and that each successful render raises "gen_count", which the
 * main screen shows again. startWithSerial writes the serial before setup, so MainActivity sees it
 * when it is created. showQR clicks the button, takes the intent Robolectric recorded and builds
 * QRActivity from it. Native graphics mode makes the bitmap's real pixels available, so ZXing can
 * decode them.
 */
package com.calmenex.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRActivityTest {

    /**
     * Kept as a controller so tests can later pause and resume the main screen.
     */
    private ActivityController<MainActivity> main;

    private SharedPreferences startWithSerial(String serial) {
        main = Robolectric.buildActivity(MainActivity.class);
        // get() returns the activity before onCreate, so the value written here is already in
        // place when setup() runs.
        SharedPreferences prefs = main.get().getSharedPreferences("TSDPrefs", 0);
        prefs.edit().putString("serial_number", serial).apply();
        main.setup();
        return prefs;
    }

    private QRActivity showQR() {
        main.get().findViewById(R.id.btnShowQR).performClick();
        // Robolectric does not launch the started activity but records its intent, so QRActivity
        // is built by hand from that intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QRActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QRActivity.class, intent).setup().get();
    }

    @Test
    public void showQREncodesSerialWithFreshTokenAndCountsIt() throws Exception {
        SharedPreferences prefs = startWithSerial("SN-001");
        QRActivity qr = showQR();

        // The token is the label text after the "ID: " prefix.
        String token = text(qr, R.id.tvQRToken).substring("ID: ".length());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQR)).getDrawable())
                .getBitmap();
        assertEquals(512, bitmap.getWidth());
        assertEquals(512, bitmap.getHeight());
        // Decoding the pixels confirms the payload format, here "SN:SN-001|ID:" followed by the
        // token.
        assertEquals("SN:SN-001|ID:" + token, decode(bitmap));
        assertEquals("СН: SN-001", text(qr, R.id.tvQRSerial));
        assertEquals(1, prefs.getInt("gen_count", 0));

        qr.findViewById(R.id.btnClose).performClick();
        assertTrue(qr.isFinishing());
        // Pausing and resuming makes MainActivity show the updated count.
        main.pause().resume();
        assertEquals("QR-кодов сгенерировано: 1", text(main.get(), R.id.tvGenCount));

        // A second launch must produce a different token and raise the count to 2.
        assertNotEquals(token, text(showQR(), R.id.tvQRToken).substring("ID: ".length()));
        assertEquals(2, prefs.getInt("gen_count", 0));
    }

    @Test
    public void serialTooBigForQRLeavesCountAsItWas() {
        // The test expects a payload with a 3000-character serial to be too large to encode.
        SharedPreferences prefs = startWithSerial("9".repeat(3000));
        QRActivity qr = showQR();

        // When encoding fails, no image is set and the count stays as it was.
        assertNull(((ImageView) qr.findViewById(R.id.ivQR)).getDrawable());
        assertEquals(0, prefs.getInt("gen_count", 0));
        main.pause().resume();
        assertEquals("", text(main.get(), R.id.tvGenCount));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Holds one int per pixel, row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source =
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // If no code is found, decode throws and the test fails.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)))
                .getText();
    }
}
