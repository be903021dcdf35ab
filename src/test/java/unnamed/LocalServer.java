package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Test server on 127.0.0.1: serves the bodies put in {@link #files} (404 otherwise) and queues the
 * path and query of every request it gets.
 */
class LocalServer implements AutoCloseable {

    final Map<String, byte[]> files = new HashMap<>();
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The next request seen, or null after 5 s.
     */
    String next() throws InterruptedException {
        return requests.poll(5, TimeUnit.SECONDS);
    }

    /**
     * An OkHttp client that sends every request (e.g. MobiusApi's https host) to this server.
     */
    OkHttpClient redirectingClient() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl to = chain.request().url().newBuilder().scheme("http").host("127.0.0.1")
                    .port(server.getAddress().getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(to).build());
        }).build();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
