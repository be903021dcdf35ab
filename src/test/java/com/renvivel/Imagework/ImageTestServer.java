package com.renvivel.Imagework;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.teltenix.boot.SdkHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Test server on 127.0.0.1: a path ending in ".png" gets the small solid PNG square.png (colour
 * COLOR), any other path a 404.
 */
public class ImageTestServer {

    public static final int COLOR = 0xFF3399CC;

    public final byte[] png;
    private final HttpServer server;

    public ImageTestServer() throws IOException {
        png = readAll(ImageTestServer.class.getResourceAsStream("square.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * What the host and SDK start do before images load: a native library folder for SoLoader,
     * which Fresco starts, then the SDK's app context and the image loader. Fresco stays
     * initialised for the rest of the sandbox, so later calls of init return at once.
     */
    public static Application initImageLoader() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File lib = Files.createTempDirectory("lib").toFile();
        lib.deleteOnExit();
        app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        SdkHelper.init(app);
        ImageLoaderHolder.getLoader().init(app);
        return app;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
