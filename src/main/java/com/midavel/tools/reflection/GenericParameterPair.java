package com.midavel.tools.reflection;

/**
 * Необходимо наследовать класс от GenericParameterPair & указав 1-й & 2-й дженерик параметры.
 * Используется в рантайме, извлечь дженерики из интерфейса.
 * @param <T>
 * @param <U>
 */
public abstract class GenericParameterPair<T, U> {

    protected Class getFirst() {
        return get(0);
    }

    protected Class getSecond() {
        return get(1);
    }

    protected Class get(int index) {
        // Index 0 is T and 1 is U, resolved from getClass(), the concrete subclass.
        return ReflectionUtils.getGenericParameterClass(getClass(), GenericParameterPair.class, index);
    }
}
