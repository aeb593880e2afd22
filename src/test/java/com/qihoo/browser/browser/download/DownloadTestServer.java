/*
 * Runs a throwaway HTTP server on a loopback port chosen by the OS, serving byte arrays from a
 * shared map keyed by request path. Tests fill files before handing url(path) to the code under
 * test. The handler records each Range header in lastRange, answers 206 from the requested offset,
 * and writes the body in 16384-byte chunks. For paths starting with /slow it pauses 60 ms between
 * chunks, so a download can be caught while it is still running.
 */
package com.qihoo.browser.browser.download;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Files served on 127.0.0.1 for the download tests; honours "Range: bytes=n-"; slow paths trickle. */
public class DownloadTestServer implements AutoCloseable {
    /**
     * Read by the handler thread on every request, so entries may be added while the server runs;
     * an unknown path gets a 404 with no body.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile String lastRange;
    private final HttpServer server;

    public DownloadTestServer() throws Exception {
        // Port 0 lets the OS pick a free port; url() reads the real port back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = files.get(path);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            lastRange = range;
            // Keeps the first run of digits before the dash, so "bytes=491520-" gives from =
            // 491520; with no header the whole body is sent.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            // The declared length is what remains, e.g. a 3145728-byte body resumed at 1000000
            // announces 2145728 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < body.length; i += 16384) {
                    out.write(body, i, Math.min(16384, body.length - i));
                    out.flush();
                    // At 60 ms per chunk, a 3 MiB body (192 chunks) takes about 11.5 s, long
                    // enough to pause it mid-transfer.
                    if (path.startsWith("/slow")) Thread.sleep(60);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
