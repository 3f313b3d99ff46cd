// Stand-in for Google Play services' Mobile Vision BarcodeDetector: decodes the barcode in a frame's luminance with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BarcodeDetector extends Detector<Barcode> {

    /** ZXing's names of Barcode's formats in the order of their bits: CODE_128 is 1, CODE_39 2 ... AZTEC 4096. */
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC);

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, FORMATS));
    }

    /** The barcode in the frame, if one is found. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        final int width = frame.getMetadata().getWidth();
        final int height = frame.getMetadata().getHeight();
        final byte[] luminance = new byte[width * height];
        frame.getGrayscaleImageData().get(luminance);
        final SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
            // At most one barcode, under key 0, with only format and displayValue set; Mobile
            // Vision can return several per frame and also fills rawValue and corner points.
            final Barcode barcode = new Barcode();
            barcode.format = 1 << FORMATS.indexOf(result.getBarcodeFormat());
            barcode.displayValue = result.getText();
            barcodes.append(0, barcode);
        }
        catch (NotFoundException e) {
            // No barcode in this frame.
        }
        finally {
            reader.reset();
        }
        return barcodes;
    }

    public static class Builder {

        /**
         * The context is ignored here; Mobile Vision's Builder uses it to reach Google Play
         * services.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
