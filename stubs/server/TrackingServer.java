/*
 * Stand-in for the tracking server: the JDK's HTTP server on a loopback port. It answers every
 * batch with the status set (200 unless changed), and keeps and prints each batch it received.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TrackingServer {
    public static final String PATH = "/v1/events";

    private final HttpServer server;
    private final BlockingQueue<String> batches = new LinkedBlockingQueue<String>();
    private volatile int status = 200;

    public TrackingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String batch = body.toString("UTF-8");
                int answer = status;
                System.out.println("tracking server (" + answer + "): " + batch);
                if (answer / 100 == 2) {
                    batches.add(batch);
                }
                exchange.sendResponseHeaders(answer, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** Host, port and path, as the tracker's serverUrlSuffix setting takes them. */
    public String getUrlSuffix() {
        InetSocketAddress address = server.getAddress();
        return address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The next batch answered 2xx, or null when none came within the time given. */
    public String takeBatch(long timeoutMillis) throws InterruptedException {
        return batches.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
