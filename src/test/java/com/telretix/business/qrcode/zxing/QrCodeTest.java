package com.telretix.business.qrcode.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telretix.business.qrcode.zxing.encoding.QrCodeEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pure drawing and decoding: the plain Application, so no start-up requests are left behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeTest {

    /** The luminance plane of a camera frame showing the bitmap. */
    private static byte[] frame(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] y = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int c = bitmap.getPixel(i % w, i / w);
            y[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return y;
    }

    @Test
    public void encodedPageAddressWithItsLogoReadsBackFromACameraFrame() {
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.rgb(0xF9, 0xA8, 0x25));
        Bitmap code = QrCodeEncoder.createQrCode("http://m.sm.cn/s?q=qr", 320, 320, logo);
        assertNotNull(code);
        assertEquals(320, code.getWidth());
        assertEquals("http://m.sm.cn/s?q=qr", CaptureActivity.decode(frame(code), 320, 320));

        Bitmap blank = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(CaptureActivity.decode(frame(blank), 320, 320));
        assertNull(QrCodeEncoder.createQrCode("", 320, 320, null));
    }
}
