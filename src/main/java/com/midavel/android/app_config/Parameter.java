/*
 * Pairs raw settings text with its source. It is handed to a ParameterIoAdapter, which can tell
 * server values from defaults.
 */
package com.midavel.android.app_config;

/**
 * A settings value as text, with the source it came from.
 */
class Parameter {

    enum Priority {
        /** From the bundled preset or an adapter's default value. */
        DEFAULT,
        /** From the server settings. */
        SERVER
    }

    final String value;
    final Priority priority;

    Parameter(String value, Priority priority) {
        this.value = value;
        this.priority = priority;
    }
}
