// Stand-in for Google Play services' Mobile Vision Frame: one camera image (YUV, the luminance plane first) and its size.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata metadata = new Metadata();
    private ByteBuffer data;

    private Frame() {
    }

    /** The image's luminance plane: one byte per pixel, row by row. */
    public ByteBuffer getGrayscaleImageData() {
        final ByteBuffer luminance = data.duplicate();
        luminance.limit(luminance.position() + metadata.width * metadata.height);
        return luminance.slice();
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {

        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {

        private final Frame frame = new Frame();

        /** The image in one of the camera's YUV formats (NV16, NV21 or YV12): all start with the luminance plane. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // Format and buffer size go unchecked here; the library rejects other formats and
            // undersized buffers.
            frame.data = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
