/*
 * Renders text as a black-and-white QR bitmap with ZXing and puts it into an ImageView.
 */
package com.bradalin.pack;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {

    /** Draws text as a QR code into the view, at the view's width (or 400 px before layout). */
    public static void showQrCode(ImageView view, String text) {
        // getWidth is 0 before layout, so a call made before the view is measured draws a 400 px
        // code.
        int size = view.getWidth() > 0 ? view.getWidth() : 400;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 module keeps the quiet zone thin, and the UTF-8 hint lets non-ASCII
            // text encode.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are filled row by row, with pixel (x, y) at y * size + x; 400 px gives
            // 160,000 entries.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            view.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            // Any failure is only printed, and the view keeps whatever image it had.
            e.printStackTrace();
        }
    }
}
