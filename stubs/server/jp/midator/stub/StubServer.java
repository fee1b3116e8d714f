/*
 * Stand-in for the app's backends, which can't be reached here: the content server
 * (clipcards.example: catalog, ad list, thumbnails, default previews and a renderer stand-in
 * that makes the video), the push token server (token.push-backend.example) and Twitter's status
 * update (api.twitter.com). One in-process server on 127.0.0.1, HTTP on port 80 and HTTPS on
 * port 443; stubs/hosts points the host names here.
 */
package jp.midator.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jp.midator.gcm.GcmConstants;

public final class StubServer {
    private static final File STUBS = new File(System.getProperty("stub.dir", "stubs"));
    private static final File CONTENT = new File(STUBS, "content");

    /** Tokens the push token server holds. */
    public static final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Statuses posted to Twitter. */
    public static final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", new Content());
        http.start();

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/midator/v2/", new Tokens());
        https.createContext("/1.1/statuses/update.json", new Twitter());
        https.start();
    }

    /** Stops answering, as an unreachable server would, until the next start. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(STUBS, "stub.p12"));
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Catalog, ad list, thumbnails and default previews from stubs/content; POST /make renders. */
    private static final class Content implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/make") && exchange.getRequestMethod().equals("POST")) {
                make(exchange);
                return;
            }
            File file = new File(CONTENT, path);
            boolean inside = file.getCanonicalPath().startsWith(CONTENT.getCanonicalPath() + File.separator);
            if (!inside || !file.isFile()) {
                reply(exchange, 404, "text/plain", "no such file: " + path);
                return;
            }
            String type = path.endsWith(".xml") ? "text/xml" : path.endsWith(".png") ? "image/png" : "video/mp4";
            reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }

        /** Renderer stand-in: the made file carries the video's name and the events it was sent. */
        private void make(HttpExchange exchange) throws IOException {
            Map<String, String> form = form(exchange);
            String video = form.get("Video");
            String events = form.get("Events");
            if (form.get("Ostype") == null || video == null || video.isEmpty() || events == null) {
                reply(exchange, 400, "text/plain", "Ostype, Video and Events are required");
                return;
            }
            reply(exchange, 200, "video/mp4", "stand-in video " + video + "\n" + events + "\n");
        }
    }

    /** Push token server: reg keeps the token, del drops it; "1" only for the app's keys. */
    private static final class Tokens implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = form(exchange);
            String token = form.get("token");
            boolean valid = GcmConstants.AKEY.equals(form.get("akey"))
                    && GcmConstants.SKEY.equals(form.get("skey")) && token != null && !token.isEmpty();
            String path = exchange.getRequestURI().getPath();
            if (valid && path.endsWith("/reg")) {
                tokens.add(token);
            } else if (valid && path.endsWith("/del")) {
                tokens.remove(token);
            } else {
                valid = false;
            }
            reply(exchange, 200, "text/plain", valid ? "1" : "0");
        }
    }

    /** Twitter's status update: keeps the status and answers it as JSON. */
    private static final class Twitter implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String status = form(exchange).get("status");
            if (status == null) {
                reply(exchange, 403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
                return;
            }
            // A status equal to one already posted is kept again, whereas Twitter refuses a
            // duplicate status with an error.
            tweets.add(status);
            // The id is the count of statuses kept so far, so the first is 1, unlike Twitter's
            // ids, which are large unique numbers; the creation time is fixed rather than the
            // moment of posting, and no user object is returned as Twitter does.
            String json = "{\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size()
                    + "\",\"created_at\":\"Wed Dec 16 12:00:00 +0000 2026\",\"text\":\""
                    + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
            reply(exchange, 200, "application/json;charset=UTF-8", json);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            body.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
