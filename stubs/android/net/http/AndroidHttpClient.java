/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android 15 framework no longer holds.
 * It hands every request on to Apache HttpClient 4.5's DefaultHttpClient, with the given user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(String userAgent) {
        getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }
}
