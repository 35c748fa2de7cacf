/*
 * Logging entry points for five levels, each taking a tag and a message; every method body is
 * empty, so calls have no effect.
 */
package app.util;

public class AppLog {
	public static void logVerbose(String TAG, String msg) {
	}
	public static void logDebug(String TAG, String msg) {
	}
	public static void logInfo(String TAG, String msg) {
	}
	public static void logWarn(String TAG, String msg) {
	}
	public static void logError(String TAG, String msg) {
	}
}
