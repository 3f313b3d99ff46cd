/*
 * Counts the characters passed to write and keeps none of them, so serialising into it measures
 * the output length without building the string.
 */
package com.midavel.android.cache;

import java.io.Writer;

/**
 * Writer that discards what is written and only counts the characters.
 */
public class JsonSizeCalculatorSink extends Writer {
    /**
     * Counts chars, not bytes; an int counter wraps past Integer.MAX_VALUE characters.
     */
    private int size = 0;

    @Override
    public void write(char[] buffer, int offset, int count) {
        size += count;
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    public int size() {
        return size;
    }
}
