/*
 * Fetches a URL with a plain GET and a 6-second connect timeout, and returns the whole body
 * decoded as UTF-8; failures surface as IOException. try-with-resources closes the stream, and the
 * finally block disconnects on success and on failure.
 */
package com.example.pyfc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {
    //GET请求，返回UTF-8内容
    public static String getContent(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(6000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
