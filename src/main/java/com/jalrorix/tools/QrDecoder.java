/*
 * Reads the text of a bar code from a picture file with ZXing, loading it through
 * ImageUtils.loadBitmap with 1024 and 1024. The file's pixels are copied into an ARGB array,
 * turned into a luminance source and binarized, then tried against every format MultiFormatReader
 * knows; no code found, or no picture loaded, gives "".
 */
package com.jalrorix.tools;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalrorix.util.ImageUtils;

import java.util.EnumMap;
import java.util.Map;

/** Reads a QR (or other bar) code from a picture file with ZXing. */
public class QrDecoder {

    /** The code's text, or "" when the picture holds none. */
    public static String decode(String path) {
        Bitmap bitmap = ImageUtils.loadBitmap(path, 1024, 1024);
        if (bitmap == null) return "";
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Row stride equals width, so the array is packed row after row with no padding.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search longer for a code, trading speed for finding codes in
        // large or busy photos.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (NotFoundException e) {
            return "";
        }
    }
}
