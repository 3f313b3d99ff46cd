/*
 * Binds a receiver to one ActionMethod and, on execute, builds the argument array and calls the
 * method by reflection. The arguments are either the untouched JSONArray as the only parameter or
 * one converted value per declared parameter, as the method's JsAPI deserializeArguments setting
 * decides. The deserializer is shared by all instances.
 */
package com.midavel.android.plugin;

import com.midavel.android.plugin.ActionMethodLoader.ActionMethod;
import com.midavel.tools.json.JsonUtils;

import flexjson.JSONDeserializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one action method on its receiver, the plugin or the module that declares it.
 */
class ActionExecutor {

    private static final JSONDeserializer jsonDeserializer = JsonUtils.createYesNoAwareJsonDeserializer();

    private final Object receiver;
    private final ActionMethod actionMethod;

    ActionExecutor(Object receiver, ActionMethod actionMethod) {
        this.receiver = receiver;
        this.actionMethod = actionMethod;
    }

    /**
     * Without deserialisation the method gets rawArgs itself. With it, argument i is converted to
     * the type of parameter i, and a missing argument throws JSONException.
     */
    public void execute(JSONArray rawArgs) throws Exception {
        // In the NO case the method must take exactly one JSONArray parameter, or invoke throws.
        final Object[] arguments =
                actionMethod.deserializeArguments == JsAPI.DeserializeArguments.YES
                ? deserializeArguments(actionMethod.method.getParameterTypes(), rawArgs)
                : new Object[]{rawArgs};

        // An exception thrown by the action itself reaches the caller wrapped in an
        // InvocationTargetException.
        actionMethod.method.invoke(receiver, arguments);
    }

    private static Object[] deserializeArguments(Class<?>[] types, JSONArray rawArgs) throws JSONException {
        final Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // getString gives any element as text, so an object arrives as JSON text, and elements
            // beyond the parameter count are ignored. For example, parameters (String, JSONObject)
            // with ["a", {"k":1}] give "a" and a JSONObject holding k=1.
            arguments[i] = deserialize(types[i], rawArgs.getString(i));
        }
        return arguments;
    }

    /**
     * JSONObject, JSONArray and String parameters take the JSON text as it is. Any other type is
     * filled by the deserializer, which also reads "YES"/"NO" as booleans.
     */
    private static Object deserialize(Class<?> type, String argument) throws JSONException {
        if (type == JSONObject.class) {
            return new JSONObject(argument);
        }
        if (type == JSONArray.class) {
            return new JSONArray(argument);
        }
        if (type == String.class) {
            return argument;
        }
        return jsonDeserializer.deserialize(argument, type);
    }
}
