/*
 * Type annotation kept at runtime that lists module classes; the bound on value lets only
 * PluginModule subclasses be named.
 */
package com.midavel.android.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the modules whose JsAPI methods the annotated plugin exposes as its own actions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UseModules {

    Class<? extends PluginModule>[] value();
}
