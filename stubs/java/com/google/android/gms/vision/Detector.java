// Stand-in for Google Play services' Mobile Vision Detector: finds items in each frame and hands them to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    /** The items found in the frame, keyed by an id of each. */
    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects the items in the frame and hands them to the processor. */
    public void receiveFrame(Frame frame) {
        // Without a processor this throws NullPointerException; the library throws
        // IllegalStateException.
        processor.receiveDetections(new Detections<>(detect(frame)));
    }

    public interface Processor<T> {

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
