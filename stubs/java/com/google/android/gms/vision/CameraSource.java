// Stand-in for Google Play services' Mobile Vision CameraSource: shows the camera's preview and hands each preview frame to a detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("deprecation")
public class CameraSource {

    private final Detector<?> detector;
    private Camera camera;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Opens the first back-facing camera and starts its preview on the holder's surface. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        final Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("no back-facing camera");
        }
        try {
            final Camera.Parameters parameters = opened.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            opened.setParameters(parameters);
            final Camera.Size size = parameters.getPreviewSize();
            opened.setPreviewDisplay(holder);
            // Each frame is detected synchronously in the preview callback, and none is dropped.
            // The library detects on its own thread and drops frames while it is busy.
            opened.setPreviewCallback((data, c) -> detector.receiveFrame(
                    new Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build()));
            opened.startPreview();
        }
        catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
        return this;
    }

    /** Stops the preview and closes the camera; start opens it again. */
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
