/*
 * A static logger: init stores the package name as the tag along with the on switch, and
 * logException checks that switch first.
 */
package log;

import android.content.Context;
import android.util.Log;

/**
 * Writes caught exceptions to the log. init's flag turns the logging on; logException's flag asks
 * for the stack trace beside the message.
 */
public class ErrorLogger {
    /**
     * This tag is used until init runs.
     */
    private static String tag = "ErrorLogger";
    private static boolean enabled = false;

    public static void init(Context context, boolean enable) {
        tag = context.getPackageName();
        enabled = enable;
    }

    public static void logException(Exception e, boolean withStackTrace) {
        if (!enabled) {
            return;
        }
        if (withStackTrace) {
            // String.valueOf turns a null message into "null".
            Log.e(tag, String.valueOf(e.getMessage()), e);
        } else {
            // Gives the exception's class name and message, without a trace.
            Log.e(tag, String.valueOf(e));
        }
    }
}
