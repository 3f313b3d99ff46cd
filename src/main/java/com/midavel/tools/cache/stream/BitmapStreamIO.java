/*
 * Singleton StreamIO that decodes a Bitmap from a stream and writes a Bitmap out as PNG.
 */
package com.midavel.tools.cache.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum BitmapStreamIO implements StreamIO {

    INSTANCE;

    @Override
    public Object read(InputStream in) throws IOException {
        return BitmapFactory.decodeStream(in);
    }

    @Override
    public void write(Object obj, OutputStream out) throws IOException {
        Bitmap bitmap = (Bitmap) obj;
        // PNG is lossless, so compress ignores the quality value 80.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
    }
}
