/*
 * Tests that BitmapUtil.crate2DCodeBitmap renders text as a QR code of the requested size, by
 * decoding the bitmap with ZXing and comparing the result to the original text. Empty text gives
 * null.
 */
package com.pelnotra.icodestar.zandouji.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The QR code MyTwoDimensionCodeActivity shows holds its text. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /**
     * Copies the bitmap's pixels row by row with stride w, wraps them in an RGB luminance source,
     * binarizes with HybridBinarizer and decodes with the UTF-8 character-set hint.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new QRCodeReader().decode(binary,
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, (Object) "UTF-8")).getText();
    }

    @Test
    public void theQrBitmapHoldsItsText() throws Exception {
        String text = "http://code.site.example/?z=12";

        Bitmap bitmap = BitmapUtil.crate2DCodeBitmap(text, 300, 300);

        // The bitmap has exactly the requested 300 by 300 size.
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        assertEquals(text, decode(bitmap));
        assertNull(BitmapUtil.crate2DCodeBitmap("", 300, 300));
    }
}
