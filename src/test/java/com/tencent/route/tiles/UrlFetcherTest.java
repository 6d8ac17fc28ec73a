/*
 * Serves fixed replies from a local HttpServer on a port the system picks and checks how
 * UrlFetcher.fetchBytes treats them. A PNG body comes back byte for byte whether it is sent plain
 * or gzip-encoded, while a body that is not an image or a 404 status gives null. A text reply of 0
 * gives the one-byte array {-1}, and other text gives null. Native graphics mode makes the Bitmap
 * encoding real, so the served PNG is a valid image.
 */
package com.tencent.route.tiles;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlFetcherTest {

    private HttpServer server;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed as PNG gives a small body of real image bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(png);
        }
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/tile.png", 200, "image/png", null, png);
        serve("/zipped.png", 200, "image/png", "gzip", zipped.toByteArray());
        serve("/broken.png", 200, "image/png", null, "<html>not an image</html>".getBytes(StandardCharsets.UTF_8));
        serve("/empty", 200, "text/plain", null, "0\n".getBytes(StandardCharsets.UTF_8));
        serve("/error", 200, "text/plain", null, "error\n".getBytes(StandardCharsets.UTF_8));
        // The 404 reply carries a valid PNG, so a null result can only come from the status.
        serve("/missing.png", 404, "image/png", null, png);
        server.start();
    }

    private void serve(String path, int status, String type, String encoding, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            if (encoding != null)
                exchange.getResponseHeaders().set("Content-Encoding", encoding);
            // The exact body length is sent as the content length, and closing the body stream
            // below ends the exchange.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private byte[] fetch(String path) throws Exception {
        // The port is read back from the server because it was bound to port 0.
        return UrlFetcher.fetchBytes(new URL("http://127.0.0.1:" + server.getAddress().getPort() + path));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchesTileBytesAndRefusesBytesThatAreNotAnImage() throws Exception {
        assertArrayEquals(png, fetch("/tile.png"));
        // The gzip-encoded reply must come back as the plain PNG, so the fetcher undoes the
        // encoding.
        assertArrayEquals(png, fetch("/zipped.png"));
        assertNull(fetch("/broken.png"));
        assertNull(fetch("/missing.png"));
    }

    @Test
    public void aTextReplyOfZeroMarksAnEmptyTileAndAnyOtherIsNothing() throws Exception {
        // Going by the test's name, the one-byte {-1} is the marker for an empty tile.
        assertArrayEquals(new byte[]{-1}, fetch("/empty"));
        assertNull(fetch("/error"));
    }
}
