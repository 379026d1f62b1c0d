/*
 * Stand-in for the app's remote servers (apps.example, cards.example, the forum API at bbs.example,
 * the token sign-in at 203.0.113.10:8082, WeChat's token exchange, avatars, images, web pages and
 * video playback): one local HTTP server on a free loopback port, reached through the JVM's proxy
 * properties, so the app's fixed hosts are answered here without changing the app's code.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * {@link #start()} starts the server and applies the one setting: {@code http.proxyHost/Port} point
 * at it (plain http to every host, the Host header or absolute URI picks the route), and
 * {@code https.proxyHost/Port} at a CONNECT tunnel that ends TLS with a certificate made at start
 * and trusted by this process (for {@code https://api.weixin.qq.com}).
 */
public final class LocalServer {

    private static HttpServer sServer;
    private static Tunnel sTunnel;
    private static ExecutorService sExecutor;
    private static Store sStore;

    private LocalServer() {
    }

    /** Starts the server once (later calls return the same port) and applies the proxy setting. */
    public static synchronized int start() {
        if (sServer == null) {
            try {
                sStore = Store.load();
                sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "local-server");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                sServer.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                sServer.setExecutor(sExecutor);
                sServer.start();
                sTunnel = new Tunnel(sServer.getAddress().getPort(), sExecutor);
            } catch (Exception e) {
                stop();
                throw new IllegalStateException("local server did not start", e);
            }
        }
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(sTunnel.port()));
        return port();
    }

    /** Stops the server, clears the proxy setting and forgets the store (the next start is fresh). */
    public static synchronized void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (sTunnel != null) {
            sTunnel.close();
        }
        if (sServer != null) {
            sServer.stop(0);
        }
        if (sExecutor != null) {
            sExecutor.shutdownNow();
        }
        sServer = null;
        sTunnel = null;
        sExecutor = null;
        sStore = null;
    }

    public static synchronized int port() {
        return sServer == null ? -1 : sServer.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Exchange ex = new Exchange(exchange, sStore);
            Route route = Routes.find(ex);
            synchronized (ex.store) {
                reply = route == null ? Reply.notFound(ex.host + ex.path) : route.answer(ex);
            }
        } catch (Exception e) {
            reply = Reply.text(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(reply.body);
        }
        out.close();
    }
}
