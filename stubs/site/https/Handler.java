/*
 * The URL handler named by -Djava.protocol.handler.pkgs=site. It sends the app's
 * https requests for api.weixin.qq.com to the stand-in SiteServer: they go out as
 * plain http to the same host and file, which the http.proxyHost/http.proxyPort
 * settings route to the stand-in. Any other https host gets an IOException, since
 * there is no network here.
 */
package site.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    private static final String WECHAT_HOST = "api.weixin.qq.com";

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        if (!WECHAT_HOST.equalsIgnoreCase(u.getHost())) {
            throw new IOException("no network here: " + u);
        }
        // Returns a plain HttpURLConnection rather than the HttpsURLConnection the JDK's https
        // handler gives, so no TLS takes place.
        return new URL("http", u.getHost(), -1, u.getFile()).openConnection();
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
