/*
 * A stand-in for the site's own server (app.housing.example, app.portal.example,
 * m.portal.example) and for WeChat's sign-in server (api.weixin.qq.com), which
 * can't be had here. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings and, for https://api.weixin.qq.com, through the URL
 * handler in site.https. Its state lives in memory in public fields that tests
 * read and change directly; it is loaded at start from /site/site-data.txt.
 *
 * It speaks plain HTTP/1.1 over a loopback socket itself (one request per
 * connection) rather than through com.sun.net.httpserver, because that server
 * rewrites header names to "Set-cookie" and the app looks up "Set-Cookie" in the
 * case-sensitive map HttpURLConnection.getHeaderFields() returns.
 */
package site;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class SiteServer {
    public static class User {
        public final String name, password, id, unionid;
        public int unread;

        public User(String name, String password, String id, String unionid, int unread) {
            this.name = name;
            this.password = password;
            this.id = id;
            this.unionid = unionid;
            this.unread = unread;
        }
    }

    /** One answer: status, content type, body and any Set-Cookie values. */
    private record Reply(int status, String type, byte[] body, List<String> cookies) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body, new ArrayList<>());
        }
    }

    private static final String WECHAT_HOST = "api.weixin.qq.com";
    private static final String APP_HOST = "m.portal.example";
    private static SiteServer running;

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String[]> wechat = new ConcurrentHashMap<>();
    public final Map<String, byte[]> logs = new ConcurrentHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Map<String, String> positions = new ConcurrentHashMap<>();
    public int verCode;
    public String apkName;
    /** Paths whose page breaks: answered with this status, an empty body and no cookie. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    /** Access tokens handed out by the WeChat stand-in -> {unionid, nickname, headimgurl}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "site-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final ServerSocket socket;

    private SiteServer() throws IOException {
        load();
        int port = Integer.getInteger("http.proxyPort", 18931);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    executor.execute(() -> serve(s));
                } catch (IOException e) {
                    // the socket was closed by stop()
                }
            }
        });
    }

    public static synchronized SiteServer start() {
        if (running == null) {
            try {
                running = new SiteServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the site stand-in", e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (SiteServer.class) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            executor.shutdownNow();
            if (running == this) running = null;
        }
    }

    private void load() throws IOException {
        InputStream in = SiteServer.class.getResourceAsStream("/site/site-data.txt");
        if (in == null) throw new IOException("missing resource /site/site-data.txt");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "user" -> users.put(f[1], new User(f[1], f[2], f[3], f[4], Integer.parseInt(f[5])));
                    case "wechat" -> wechat.put(f[1], new String[] {f[2], f[3], f[4]});
                    case "app" -> { verCode = Integer.parseInt(f[1]); apkName = f[2]; }
                    default -> throw new IOException("bad line in site-data.txt: " + line);
                }
            }
        }
    }

    /** Reads one proxy-style request from the connection, answers it and closes the connection. */
    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            URI uri = new URI(request[1]);
            String host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            Map<String, String> q = query(uri.getRawQuery());
            Reply r = failing.containsKey(uri.getPath()) ? new Reply(failing.get(uri.getPath()), "text/plain", new byte[0])
                    : host.equalsIgnoreCase(WECHAT_HOST) ? wechatRequest(uri.getPath(), q)
                    : host.equalsIgnoreCase(APP_HOST) && uri.getPath().startsWith("/app/") ? appRequest(uri.getPath().substring(5))
                    : siteRequest(uri.getPath(), q, body);
            // Every status other than 200, including those set in failing, goes out with the
            // reason phrase Not Found; HttpURLConnection still reads the numeric code.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : " Not Found"));
            head.append("\r\nContent-Type: ").append(r.type()).append("\r\nContent-Length: ").append(r.body().length);
            for (String cookie : r.cookies()) head.append("\r\nSet-Cookie: ").append(cookie);
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!request[0].equals("HEAD")) out.write(r.body());
            out.flush();
        } catch (Exception e) {
            // a broken request just loses its connection
        }
    }

    private Reply siteRequest(String path, Map<String, String> q, byte[] body) throws IOException {
        String name = q.get("imgname");
        if (path.matches("/inc/up(log|img|sound)\\.asp") && (name == null || name.isBlank())) return text("false");
        return switch (path) {
            case "/users/inc/login_u.asp" -> {
                User u = login(q.get("user_name"), q.get("user_pass"));
                Reply r = text(String.valueOf(u != null));
                r.cookies().add("ASPSESSIONID=" + randomToken() + "; path=/");
                if (u != null) {
                    r.cookies().add("userinfo=loginID=" + u.id + "&loginType=1&loginpass=" + u.password
                            + "&loginname=" + u.name + "; path=/");
                }
                yield r;
            }
            case "/inc/weiliao_num_ajax.asp" -> {
                User u = login(q.get("loginname"), q.get("loginpass"));
                yield text(u != null && u.id.equals(q.get("loginID")) ? String.valueOf(u.unread) : "0");
            }
            case "/logo/logo_new.png" -> new Reply(200, "image/png", png());
            case "/inc/uplogtest.asp" -> text(String.valueOf(logs.containsKey(name)));
            case "/inc/uplog.asp" -> {
                logs.put(name, body);
                yield text("/buglog/" + name + ".txt");
            }
            case "/inc/upimg.asp", "/inc/upsound.asp" -> {
                uploads.put(name, body);
                LocalDate d = LocalDate.now();
                String month = "/" + d.getYear() + "-" + d.getMonthValue() + "/";
                yield text(path.equals("/inc/upimg.asp") ? month + d.getDayOfMonth() + "/" + name + ".jpg"
                        : month + name + ".mp3");
            }
            case "/dingwei.asp" -> {
                User u = login(q.get("user_name"), q.get("user_pass"));
                if (u != null) positions.put(u.name, q.get("map_x") + "," + q.get("map_y"));
                yield text(String.valueOf(u != null));
            }
            case "/dingwei_session.asp" -> {
                String id = q.get("user_temp_id");
                boolean ok = id != null && !id.isBlank();
                if (ok) positions.put(id, q.get("map_x") + "," + q.get("map_y"));
                yield text(String.valueOf(ok));
            }
            case "/wx_login_yz.asp" -> {
                String unionid = q.get("unionid");
                yield text(unionid == null || unionid.isBlank() ? "0" : byUnionid(unionid) != null ? "1" : "2");
            }
            case "/users/login_wx.asp" -> {
                User u = byUnionid(q.get("unionid"));
                yield text(u == null ? "0" : "1|" + u.name + "|" + u.password + "|" + u.id);
            }
            default -> notFound();
        };
    }

    private Reply appRequest(String file) throws IOException {
        if (file.equals("ver.json")) return text("[{\"verCode\":\"" + verCode + "\",\"apkname\":" + json(apkName) + "}]");
        if (file.equals(apkName)) return new Reply(200, "application/vnd.android.package-archive", apk());
        return notFound();
    }

    private Reply wechatRequest(String path, Map<String, String> q) {
        if (path.equals("/sns/oauth2/access_token")) {
            // A code stays valid for any number of exchanges, and appid, secret and grant_type are
            // never read, whereas WeChat's endpoint requires all four and accepts each code only
            // once.
            String[] account = q.get("code") == null ? null : wechat.get(q.get("code"));
            if (account == null) return text("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
            String token = randomToken();
            tokens.put(token, account);
            // The token never expires here despite expires_in 7200, and the refresh token is not
            // kept anywhere, so it can never be exchanged.
            return text("{\"access_token\":" + json(token) + ",\"expires_in\":7200,\"refresh_token\":"
                    + json(randomToken()) + ",\"openid\":" + json("openid_" + account[0])
                    + ",\"scope\":\"snsapi_userinfo\",\"unionid\":" + json(account[0]) + "}");
        }
        if (path.equals("/sns/userinfo")) {
            String[] account = q.get("access_token") == null ? null : tokens.get(q.get("access_token"));
            if (account == null || !("openid_" + account[0]).equals(q.get("openid"))) {
                return text("{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
            }
            // sex is always 0, and the province, city, country and privilege fields of WeChat's
            // userinfo reply are left out.
            return text("{\"openid\":" + json("openid_" + account[0]) + ",\"nickname\":" + json(account[1])
                    + ",\"sex\":0,\"headimgurl\":" + json(account[2]) + ",\"unionid\":" + json(account[0]) + "}");
        }
        return notFound();
    }

    private User login(String name, String password) {
        User u = name == null ? null : users.get(name);
        return u != null && u.password.equals(password) ? u : null;
    }

    private User byUnionid(String unionid) {
        if (unionid == null || unionid.isBlank()) return null;
        return users.values().stream().filter(u -> unionid.equals(u.unionid)).findFirst().orElse(null);
    }

    private String randomToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 16; i++) img.setRGB(i % 16, i / 16, 0x2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip standing in for the APK; the fixed entry time keeps the bytes the same each time. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("AndroidManifest.xml");
            entry.setTimeLocal(LocalDateTime.of(2020, 1, 1, 0, 0));
            zip.putNextEntry(entry);
            zip.write(("<manifest android:versionCode=\"" + verCode + "\" android:versionName=\"" + apkName
                    + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static String json(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
