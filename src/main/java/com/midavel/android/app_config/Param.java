/*
 * Annotation kept at run time for ParameterResolver, which walks AppConfig by reflection and uses
 * each field's name, value class and key links to find its value.
 */
package com.midavel.android.app_config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ties an AppConfig field to a settings key. The full key joins the names of the enclosing
 * fields, e.g. "config.sliding_panel.background.color"; the other elements name full keys.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface Param {

    /**
     * One key segment. The field's full key is its owner's full key, then a dot, then this name.
     */
    String name();

    /**
     * The type the value is read as, or of the values of a Dictionary. Object means the field's
     * own type.
     */
    Class<?> valueClass() default Object.class;

    /**
     * Keys that are set together. A newer key takes no deprecated value while any key of its group
     * is set.
     */
    String group() default "";

    /**
     * When that key is set, this one is not read.
     */
    String overriddenBy() default "";

    /**
     * Read when this key is not set.
     */
    String fallback() default "";

    /**
     * The newer key this one was replaced by. Its value is still used for that key while the
     * newer key is not set.
     */
    String deprecatedBy() default "";

    /**
     * False: without a value the field keeps its initial value instead of the adapter's default.
     */
    boolean hasDefaultValue() default true;
}
