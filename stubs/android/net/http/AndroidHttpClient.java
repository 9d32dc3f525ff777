// Stand-in for the framework's android.net.http.AndroidHttpClient (absent from android-all 35):
// only newInstance(userAgent), over httpclient's DefaultHttpClient, for Volley's HttpClientStack.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class AndroidHttpClient extends DefaultHttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
