/*
 * Encodes text into a QR module matrix with zxing's QRCodeWriter. It then turns that matrix into
 * black and white pixels with BarcodeEncoder.
 */
package zzw.library.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Map;

public class ZxingUtils {

    private static final int SIZE = 400;

    /**
     * Black-on-white QR code of the text, SIZE pixels square; null if it cannot be encoded.
     */
    public static Bitmap createQRCode(String text) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets text outside Latin-1 be encoded. A margin of 1 module, instead of the
        // writer's default of 4, lets the code fill more of the 400-pixel square.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        return new BarcodeEncoder().createBitmap(matrix);
    }
}
