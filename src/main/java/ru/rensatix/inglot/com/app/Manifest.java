/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.rensatix.inglot.com.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "ru.rensatix.inglot.com.app.permission.C2D_MESSAGE";
    }
}
