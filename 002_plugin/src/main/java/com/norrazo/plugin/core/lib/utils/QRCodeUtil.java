/*
 * Renders text as a square black-and-white QR bitmap with ZXing and can overlay a logo in its
 * center.
 */
package com.norrazo.plugin.core.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * 生成二维码图片（边长 200dp），logo 不为空时画在中间
     */
    public static Bitmap generateQrCodeBitmap(Context context, String content, Bitmap logo) throws WriterException {
        // Converts dp to pixels; at density 3.0 the side is 600 px.
        int size = (int) (200 * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // One module of quiet zone around the code instead of the encoder's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels are stored row-major, so (x, y) maps to index y * size + x.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // A bitmap built from a pixel array is immutable, so a mutable copy is needed before a
            // Canvas can draw on it.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The logo is scaled to a fifth of the side and placed at two fifths; at 600 px it is
            // 120 px wide and spans 240 to 360, centered.
            new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(logo, size / 5, size / 5, true), size * 2 / 5f, size * 2 / 5f, null);
            return result;
        }
        return bitmap;
    }
}
