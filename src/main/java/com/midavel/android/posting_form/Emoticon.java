/*
 * Immutable emoticon value: each constructor sets only one of image and imageUrl and leaves the
 * other null, so readers tell bundled and remote emoticons apart by which one is set.
 */
package com.midavel.android.posting_form;

import android.graphics.Bitmap;

/**
 * One emoticon: the code inserted into the text, and either a bundled image or the URL of one.
 */
public class Emoticon {
    public final String text;
    public final Bitmap image;
    public final String imageUrl;

    public Emoticon(String text, Bitmap image) {
        this.text = text;
        this.image = image;
        this.imageUrl = null;
    }

    public Emoticon(String text, String imageUrl) {
        this.text = text;
        this.image = null;
        this.imageUrl = imageUrl;
    }
}
