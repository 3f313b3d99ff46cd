/*
 * Finds the concrete class bound to a type parameter of a generic superclass by walking from the
 * actual class up the superclass chain. On each parameterized superclass it records which class
 * each of that superclass's type variables is bound to, resolving arguments that name type
 * variables of the subclass through the bindings already collected. Once genericClass is reached,
 * toClass turns the requested parameter into a Class.
 */
package com.midavel.tools.reflection;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public class ReflectionUtils {

    /**
     * Returns the class bound to the index-th type parameter of genericClass, as declared somewhere
     * between actualClass and genericClass. For `class Filter<A> extends Unary<Boolean, A>` and
     * `new Filter<String>() {}`, index 0 of Unary gives Boolean and index 1 gives String. Type
     * variables are followed down the superclass chain; one left unbound gives its first bound
     * (Object for a plain <T>).
     */
    public static Class getGenericParameterClass(Class actualClass, Class genericClass, int index) {
        // Maps each type variable to its argument in the subclass below. Entries are added from
        // the most derived class upward, so a lookup only finds bindings from further down the
        // chain.
        Map<TypeVariable, Type> bindings = new HashMap<TypeVariable, Type>();
        Class current = actualClass;

        // Only getGenericSuperclass is followed, never interfaces. An interface as genericClass
        // therefore runs off past Object and throws below, unless actualClass is genericClass
        // itself.
        while (current != null && current != genericClass) {
            Type superType = current.getGenericSuperclass();

            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Type[] arguments = parameterized.getActualTypeArguments();
                TypeVariable[] variables = ((Class) parameterized.getRawType()).getTypeParameters();

                for (int i = 0; i < variables.length; i++) {
                    // In the Filter example, the anonymous class first binds A to String. On
                    // Filter's superclass Unary<Boolean, A>, Unary's first variable gets Boolean
                    // and its second gets resolve(A), which is String.
                    bindings.put(variables[i], resolve(arguments[i], bindings));
                }

                current = (Class) parameterized.getRawType();
            } else {
                // A raw or non-generic superclass adds no bindings, so its type parameters later
                // fall back to their bounds.
                current = (Class) superType;
            }
        }

        // Null means Object's superclass was reached without meeting genericClass.
        if (current == null) {
            throw new IllegalArgumentException(String.format("%s is not a subclass of %s",
                    actualClass.getName(), genericClass.getName()));
        }

        // An index outside genericClass's type parameters throws ArrayIndexOutOfBoundsException.
        return toClass(genericClass.getTypeParameters()[index], bindings);
    }

    private static Type resolve(Type type, Map<TypeVariable, Type> bindings) {
        // Follows chains of variables bound to other variables until it reaches a non-variable or
        // an unbound variable.
        while (type instanceof TypeVariable && bindings.containsKey(type)) {
            type = bindings.get(type);
        }
        return type;
    }

    private static Class toClass(Type type, Map<TypeVariable, Type> bindings) {
        type = resolve(type, bindings);

        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            // A generic array such as T[], with T bound to String, gives String[].class, made from
            // a zero-length array instance.
            return Array.newInstance(toClass(((GenericArrayType) type).getGenericComponentType(), bindings), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            // An unbound variable uses its first declared bound, resolved in turn, so <T extends
            // Number> gives Number.
            return toClass(((TypeVariable) type).getBounds()[0], bindings);
        }
        // Any other Type, such as a wildcard, ends as Object.
        return Object.class;
    }
}
