// Stand-in for the help-content server, which is not reachable here: a small HTTP server on this
// machine that serves stubs/helpserver/sections.json at the address of the help_content_url
// string resource, which SectionUpdater downloads. Runs and tests start it; close() stops it.
package helpserver;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welrotor.diamondcoming.isavemoneygo.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class HelpContentServer implements AutoCloseable {
    private final HttpServer server;

    private HelpContentServer(URI address, File sections) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            byte[] body = Files.readAllBytes(sections.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static HelpContentServer start(Context context) throws IOException {
        return new HelpContentServer(URI.create(context.getString(R.string.help_content_url)),
                new File("stubs/helpserver/sections.json"));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
