/*
 * Null checks that throw, either a NullPointerException with the given message or an
 * IllegalArgumentException reading "<name> must not be null".
 */
package com.midavel.tools;

public class Asserts {

    public static void assertNotNull(Object actual, String fullMessage) {
        if (actual == null) {
            throw new NullPointerException(fullMessage);
        }
    }

    public static void assertArgumentNotNull(Object argument, String argumentName) {
        if (argument == null) {
            // For example, argumentName "uri" gives the message "uri must not be null".
            throw new IllegalArgumentException(
                    String.format("%s must not be null", argumentName)
            );
        }
    }

}
