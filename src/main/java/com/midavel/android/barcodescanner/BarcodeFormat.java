/*
 * Maps a Mobile Vision Barcode format constant to the name string sent to the page. Formats not
 * listed here, and any unknown value, give an empty string rather than an error.
 */
package com.midavel.android.barcodescanner;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Names of the Barcode format constants, as the page receives them in {format: ...}.
 */
public class BarcodeFormat {

    public static String getFormat(int format) {
        switch (format) {
            case Barcode.CODE_128: return "CODE_128";
            case Barcode.CODE_39: return "CODE_39";
            case Barcode.CODE_93: return "CODE_93";
            case Barcode.CODABAR: return "CODABAR";
            case Barcode.DATA_MATRIX: return "DATA_MATRIX";
            case Barcode.EAN_13: return "EAN_13";
            case Barcode.EAN_8: return "EAN_8";
            case Barcode.ITF: return "ITF";
            case Barcode.QR_CODE: return "QR_CODE";
            case Barcode.UPC_A: return "UPC_A";
            case Barcode.UPC_E: return "UPC_E";
            // The only name that differs from its constant: PDF417 is sent as PDF_417, with an
            // underscore.
            case Barcode.PDF417: return "PDF_417";
            case Barcode.AZTEC: return "AZTEC";
            default: return "";
        }
    }
}
