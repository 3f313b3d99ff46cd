/*
 * Dispatches Cordova exec calls to annotated methods of a concrete subclass, chosen by reflection.
 * execute hands the action name and the arguments, one string per argument, to pickMatchingMethod.
 * That method scans the subclass's declared methods with that name and returns the first one whose
 * annotation, return type, parameter count and argument conversions all succeed. The chosen method
 * is invoked on this plugin and its PluginResult is sent through the callback context; any failure
 * along the way ends with execute returning false.
 */
package com.midavel.tools.cordova.plugin;

import com.midavel.tools.functional.Fn;
import com.midavel.tools.json.JsonUtils;

import flexjson.JSONDeserializer;
import flexjson.factories.BooleanAsStringObjectFactory;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses expose an action by declaring a method named after the JS action, annotated with
 * MiscJsAPI and returning PluginResult; parameters may be JSONObject, JSONArray, String or any
 * type flexjson can deserialize.
 */
public abstract class BitrixMiscCordovaPlugin extends CordovaPlugin {

    /**
     * Compared by identity in pickMatchingMethod, so a method declared to return a subclass of
     * PluginResult, or Object, is rejected.
     */
    private static final Class  PLUGIN_METHOD_RETURN_TYPE   = PluginResult.class;

    /**
     * Shared by all instances and configured once in the static block, so Boolean parameters are
     * read from the strings yes and no; for example, an argument yes becomes true.
     */
    private static final JSONDeserializer jsonDeserializer = new JSONDeserializer();
    static
    {
        jsonDeserializer
            .use( Boolean.class, new BooleanAsStringObjectFactory("yes", "no") );
    }

    /**
     * Captured per instance from the runtime class, so it holds only the concrete subclass's own
     * methods; inherited methods, including this class's, are never candidates.
     */
    private final Method[]  methods                         =
            getClass().getDeclaredMethods();

    @Override
    public boolean execute(final String methodName,
                           final JSONArray jsonArgs,
                           final CallbackContext callbackContext) throws JSONException {
        // Every failure lands in the catch below and the callback receives nothing: no match, a
        // conversion error, an exception from the invoked method or a null result.
        try
        {
            final MethodMatch methodMatch =
                    pickMatchingMethod( methodName, JsonUtils.stringify(jsonArgs) );
            final PluginResult result =
                    (PluginResult) methodMatch.method
                            .invoke(this, methodMatch.arguments );
            // A null result is turned into an exception so it takes the same failure path as other
            // errors instead of reaching sendPluginResult.
            if ( result == null )
            {
                throw new NullPointerException("result is null");
            }

            callbackContext.sendPluginResult(result);
            return true;
        } catch ( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tries the namesakes in the order getDeclaredMethods returns them, which Java does not
     * specify, and returns the first that passes. If two overloads can both accept the same
     * arguments, such as foo(String) and foo(JSONObject) called with one argument, which one runs
     * is not fixed.
     */
    private MethodMatch pickMatchingMethod(final String methodName,
                                           final String[] jsonArgs)
            throws MethodMatchException {

        final Method[] namesakes = Fn.filter(methods, new Fn.Unary<Boolean, Method>() {
            @Override
            public Boolean apply(Method method) {
                return method.getName().equals(methodName);
            }
        });

        if ( namesakes.length == 0 )
        {
            throw new MethodMatchException(
                    "JS method '%s' has no method associated with it", methodName);
        }

        // Each check below throws MethodPickException, which the catch at the end of the loop
        // swallows, so a rejected namesake only moves the search on to the next one.
        for ( Method namesake : namesakes )
        {
            try
            {
                final MiscJsAPI jsApiAnnotation =
                        namesake.getAnnotation(MiscJsAPI.class);
                if ( jsApiAnnotation == null )
                {
                    throw new MethodPickException(
                            "method '%s' has no MiscJsAPI annotation",
                            methodName);
                }

                final Class actionMethodReturnType = namesake.getReturnType();

                if ( actionMethodReturnType != PLUGIN_METHOD_RETURN_TYPE )
                {
                    throw new MethodPickException(
                            "method '%s' return type is '%s' rather than '%s'",
                            methodName,
                            actionMethodReturnType.getSimpleName(),
                            PLUGIN_METHOD_RETURN_TYPE.getSimpleName());
                }

                final Class[] argumentTypes =
                        namesake.getParameterTypes();

                // The argument count must match exactly, so a JS call with 2 arguments never
                // reaches a 3-parameter method.
                if ( jsonArgs.length != argumentTypes.length )
                {
                    throw new MethodPickException(
                            "method '%s' requires %s arguments, but %s given",
                            methodName,
                            argumentTypes.length,
                            jsonArgs.length);
                }

                final Object[] convertedArguments = new Object[argumentTypes.length];

                for ( int argumentIndex = 0;
                             argumentIndex < argumentTypes.length;
                             argumentIndex++ ) {

                    final Class  type         = argumentTypes[argumentIndex];
                    final String argument     = jsonArgs[argumentIndex];

                    final Object argumentValue;
                    try {
                        if ( type==JSONObject.class )
                        {
                            argumentValue =
                                    new JSONObject(argument);
                        } else
                        if ( type==JSONArray.class )
                        {
                            argumentValue =
                                    new JSONArray(argument);
                        } else
                        {
                            // Wrapping in quotes turns plain text into a JSON string for flexjson:
                            // an argument hello becomes "hello" and deserializes to the string
                            // hello.
                            final String argumentText =
                                    type==String.class
                                    ? String.format("\"%s\"", argument)
                                    : argument;
                            // Any other parameter type, such as Boolean or a number type, is
                            // passed to flexjson with the raw argument text.
                            argumentValue = jsonDeserializer
                                    .deserialize(argumentText, type);
                        }
                    } catch (Exception e)
                    {
                        // A parse or deserialization error rejects only this namesake, not the
                        // whole call.
                        throw new MethodPickException(e);
                    }

                    convertedArguments[argumentIndex]= argumentValue;
                }

                return new MethodMatch(namesake, convertedArguments, argumentTypes);

            } catch (MethodPickException e)
            {
                // not a match, try the next namesake
            }
        }

        // Reached when namesakes exist but none passed every check; the message does not say which
        // check failed.
        throw new MethodMatchException(
                "no matching method found for JS method '%s'",
                methodName);
    }

    /**
     * Pairs the chosen method with arguments already converted to its parameter types, ready for
     * Method.invoke.
     */
    private class MethodMatch {

        public final Method method;
        public final Object[] arguments;
        public final Class[]  argumentTypes;

        public MethodMatch(final Method method,
                           final Object[] arguments,
                           final Class[] argumentTypes) {
            this.method = method;
            this.arguments = arguments;
            this.argumentTypes = argumentTypes;
        }
    }

    /**
     * Marks a single candidate as unsuitable; it never leaves pickMatchingMethod.
     */
    @SuppressWarnings("serial")
    private class MethodPickException extends Exception {

        public MethodPickException(final String format, final Object ...args) {
            super(String.format(format, args));
        }

        public MethodPickException(final Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Thrown out of pickMatchingMethod when no candidate fits; execute catches it and returns
     * false.
     */
    @SuppressWarnings("serial")
    private class MethodMatchException extends Exception {

        public MethodMatchException(final String format, final Object ...args) {
            super(String.format(format, args));
        }
    }
}
