package com.midavel.android.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

/**
 * Barcode scanner screen, started for result 49374. AppActivity.onActivityResult takes result code
 * 0 as a scan and reads the Barcode from the "Barcode" extra; any other code means nothing was
 * scanned. Barcodes are detected by Mobile Vision, part of Google Play services, which this build
 * does not have: with no detector the screen closes at once, reporting that nothing was scanned.
 */
public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not the default RESULT_CANCELED: it is 0, which the caller would read as a scan.
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
