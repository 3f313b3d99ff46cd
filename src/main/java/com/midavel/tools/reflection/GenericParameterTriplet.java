package com.midavel.tools.reflection;

/**
 * Необходимо наследовать класс от GenericParameterTriplet & указав 1-й, 2-й & 3-й дженерик параметры.
 * Используется в рантайме, извлечь дженерики из интерфейса.
 * @param <T>
 * @param <U>
 * @param <V>
 */
public abstract class GenericParameterTriplet<T, U, V> {

    protected Class getFirst() {
        return get(0);
    }

    protected Class getSecond() {
        return get(1);
    }

    protected Class getThird() {
        return get(2);
    }

    protected Class get(int index) {
        // Index 0 is T, 1 is U and 2 is V, resolved from getClass(), the concrete subclass, not
        // this class.
        return ReflectionUtils.getGenericParameterClass(getClass(), GenericParameterTriplet.class, index);
    }
}
