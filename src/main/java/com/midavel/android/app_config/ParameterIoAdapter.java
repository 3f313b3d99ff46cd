/*
 * One adapter per value class, e.g. Color or Bitmap, chosen by ParameterResolver from the field's
 * value class.
 */
package com.midavel.android.app_config;

/**
 * Converts the settings values of one value class into field values.
 */
interface ParameterIoAdapter {

    Object read(Parameter parameter);

    /**
     * The value, in settings text form, used when a key is set nowhere.
     */
    String defaultValue();
}
