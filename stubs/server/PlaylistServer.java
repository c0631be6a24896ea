// Stand-in for the playlist server (not to be had here): a small static file server on 127.0.0.1 that serves the
// files of one folder; stubs/files holds a sample playlist, guide, stream playlist and logo.
// Standalone: java stubs/server/PlaylistServer.java [folder] [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PlaylistServer {
    private final HttpServer server;

    // Port 0 takes a free port.
    public PlaylistServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PlaylistServer server = new PlaylistServer(new File(args.length > 0 ? args[0] : "stubs/files"), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Serving " + server.address(""));
    }
}
