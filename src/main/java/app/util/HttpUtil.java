/*
 * Probes a URL with a blocking GET request, either answering whether it succeeded or giving the
 * failing status code. Each call builds its own OkHttp client, so nothing is shared between calls.
 */
package app.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Uses a 3-second timeout for connect, read and write.
     */
    public static boolean isUrlReachable(String url) {
        return isUrlReachableWithTimeout(url, 3);
    }

    public static boolean isUrlReachableWithTimeout(String url, int timeoutSeconds) {

        boolean result = false;
        // The same timeout value applies to connect, read and write.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        // The request is built before the try block, so an unparsable URL throws
        // IllegalArgumentException to the caller instead of yielding false.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // execute() blocks the calling thread. Try-with-resources closes the response. Only a 2xx
        // status counts as reachable; an IOException leaves the result false.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null for a 2xx response, the status as text for any other response (for example
     * "404"), and "error" for any exception thrown while executing the call. URL parsing still
     * happens outside the try.
     */
    public static String getHttpErrorCode(String url) {
        String errorCode = null;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                errorCode = String.valueOf(response.code());
            }else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = "error";
        }
        return errorCode;
    }
}
