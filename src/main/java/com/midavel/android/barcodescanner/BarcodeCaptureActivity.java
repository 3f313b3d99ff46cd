/*
 * Asks for the camera permission if needed, then shows a SurfaceView. Creating that surface starts
 * a CameraSource, which feeds frames to a barcode detector. The detector's processor hands its
 * first hit to the UI thread, where it becomes the result and closes the activity. The camera is
 * started in surfaceCreated, stopped in surfaceDestroyed and released in onDestroy. cameraSource
 * is built in onCreate before either permission path, so all three callbacks find it set.
 */
package com.midavel.android.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Barcode scanner screen, started for result 49374: the camera's preview, whose frames go to a
 * Mobile Vision barcode detector. The first barcode found is handed back with result code
 * CommonStatusCodes.SUCCESS (0) and the Barcode in the "Barcode" extra, as
 * AppActivity.onActivityResult reads them; back, no camera or a refused camera permission close
 * the screen with another code, meaning nothing was scanned.
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback {

    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not the default RESULT_CANCELED: it is 0, which the caller would read as a scan.
        setResult(RESULT_FIRST_USER);
        final BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        // Called for each processed frame. Frames without a barcode are ignored, and when a frame
        // holds several, only item 0 of the array is taken.
        detector.setProcessor(detections -> {
            if (detections.getDetectedItems().size() > 0) {
                final Barcode barcode = detections.getDetectedItems().valueAt(0);
                // Several frames may report barcodes before the activity closes; scanned checks
                // isFinishing so only the first one sets the result.
                runOnUiThread(() -> scanned(barcode));
            }
        });
        cameraSource = new CameraSource.Builder(this, detector).build();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showPreview();
        } else {
            // Request code 0 is not checked in onRequestPermissionsResult, which acts on the first
            // grant result alone.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from an interrupted request, counts as refused, and the
        // activity ends with the result set in onCreate.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showPreview();
        } else {
            finish();
        }
    }

    /** The preview's surface starts the camera once it exists. */
    private void showPreview() {
        // No content view exists until this runs, so the surface callbacks, and with them the
        // camera, start only after permission is granted.
        final SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    private void scanned(Barcode barcode) {
        if (!isFinishing()) {
            setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraSource.start(holder);
        }
        catch (IOException | RuntimeException e) {
            // No camera, or it is in use.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ties the camera to the surface: when the view is shown again, a new surfaceCreated
        // starts it anew.
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when the preview was never shown, since cameraSource is created
        // unconditionally in onCreate.
        cameraSource.release();
    }
}
