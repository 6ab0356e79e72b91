/*
 * Namespace holding only a listener for log entries, each with a time, severity, tag and message.
 */
package com.cyvazo.android.core.api;

public final class Log {
    public interface Listener {
        void onLog(long time, String severity, String tag, String message);
    }
}
