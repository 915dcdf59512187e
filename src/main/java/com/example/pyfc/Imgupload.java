/*
 * Uploads a local file by POSTing its raw bytes as the whole request body to the base address with
 * the wanted server-side name appended. The first line of the reply is read back as the stored
 * path. The public constructor uses the image address, while subclasses pass their own base
 * through the protected one.
 */
package com.example.pyfc;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传：文件作为请求体，以给定的名字存到服务器
 */
public class Imgupload {
    private final String uploadUrl;

    public Imgupload() {
        this("http://app.portal.example/inc/upimg.asp?imgname=");
    }

    protected Imgupload(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    //返回服务器上的路径，失败返回null
    public String uploadFile(String localPath, String newName) {
        try {
            // newName is appended as given, without URL-encoding, so callers must pass a name that
            // is already valid in a query string.
            HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl + newName).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            FileInputStream fis = new FileInputStream(localPath);
            byte[] buffer = new byte[1024];
            int length;
            // The file is copied in 1 KB chunks, and closing the output stream ends the request
            // body before the response is read.
            while ((length = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            fis.close();
            dos.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Only the first reply line is used, trimmed. An empty reply gives null, and so does
            // any IOException from connecting, reading the file or reading the reply, after its
            // stack trace is printed.
            String path = reader.readLine();
            reader.close();
            conn.disconnect();
            return path == null ? null : path.trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
