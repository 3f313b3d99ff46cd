/*
 * Reads a colour parameter as an int by passing its string to Colors.parseColor. If parsing
 * throws, rightOption is empty and 0 is returned, and the string form of 0 is what the adapter
 * reports as its default.
 */
package com.midavel.android.app_config;

import com.midavel.tools.misc.Colors;
import com.googlecode.totallylazy.Either;

import java.util.concurrent.Callable;

/**
 * Класс получает цвет в целочисленном формате
 */

class ColorParameterIoAdapter implements ParameterIoAdapter {

    private static final int DEFAULT_VALUE = 0;

    @Override
    public Integer read(final Parameter parameter) {
        return Either.<Integer>either(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return Colors.parseColor(parameter.value);
            }
        }).rightOption().getOrElse(DEFAULT_VALUE);
    }

    @Override
    public String defaultValue() {
        return Colors.colorToString(DEFAULT_VALUE);
    }

}
