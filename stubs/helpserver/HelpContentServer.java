// Stand-in for the help-content and force-update servers, which are not reachable here: a small
// HTTP server on this machine that serves stubs/helpserver/sections.json at the address of the
// help_content_url string resource, which SectionUpdater downloads, and force_update.json beside
// it (the app versions that must update) at the path of force_update_url, which MainActivity asks
// on start; both addresses are on the same host and port. Runs and tests start it; close() stops it.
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

    private HelpContentServer(URI address, File sections, URI forceUpdate, File versions) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        serve(address.getPath(), sections);
        serve(forceUpdate.getPath(), versions);
        server.start();
    }

    private void serve(String path, File file) {
        server.createContext(path, exchange -> {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    public static HelpContentServer start(Context context) throws IOException {
        return start(context, new File("stubs/helpserver"));
    }

    /** Serves sections.json and force_update.json from the given folder. */
    public static HelpContentServer start(Context context, File folder) throws IOException {
        return new HelpContentServer(URI.create(context.getString(R.string.help_content_url)),
                new File(folder, "sections.json"),
                URI.create(context.getString(R.string.force_update_url)), new File(folder, "force_update.json"));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
