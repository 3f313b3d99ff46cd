/*
 * Method annotation kept at runtime. It carries the action's version and how its arguments are
 * passed; ActionExecutor reads deserializeArguments when it calls the method.
 */
package com.midavel.android.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JavaScript action method of a ModularizedCordovaPlugin or of one of its PluginModules.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsAPI {

    /**
     * The API version that introduced the action.
     */
    int version();

    /**
     * Defaults to NO, so an annotated method takes the raw JSONArray unless it opts in.
     */
    DeserializeArguments deserializeArguments() default DeserializeArguments.NO;

    /**
     * NO: the method gets the raw JSONArray of arguments. YES: each argument is converted to the
     * type of the matching method parameter.
     */
    enum DeserializeArguments {
        YES,
        NO
    }
}
