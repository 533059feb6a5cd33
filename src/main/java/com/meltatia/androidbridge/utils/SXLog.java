package com.meltatia.androidbridge.utils;

/**
 * Logging entry point; messages are currently discarded.
 */
public class SXLog {

    /**
     * Log line for the given severity.
     *
     * @param severity severity of the log
     * @param tag      tag for logging
     * @param line     message
     */
    static public void log(int severity, String tag, String line) {
        // Every severity falls to default, so no message is ever written.
        switch (severity) {
            default:
                break;
        }
    }
}
