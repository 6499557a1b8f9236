/*
 * Stand-in for the image search server (the Custom Search JSON API that GoogleImageSearch asks),
 * written for this project: that server can't be reached here. A local HTTP server on loopback
 * answers GET /customsearch/v1/?q=VALUE in the parts the app reads (queries.request[0].totalResults
 * and items[0].link) from the catalogue in stubs/imagesearch, and serves the catalogue's images
 * under /images/ itself. Any other path gets 404. Point the app at it with baseUrl() as the
 * system property GoogleImageSearch reads.
 */
package imagesearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class ImageSearchServer implements HttpHandler {

    public static final File DEFAULT_FOLDER = new File("stubs/imagesearch");

    private static final String SEARCH_PATH = "/customsearch/v1/";
    private static final String IMAGES_PATH = "/images/";

    private final Properties m_catalogue = new Properties();
    private final File m_images;
    private final HttpServer m_server;

    /**
     * Starts serving the catalogue of the folder on a free loopback port.
     */
    public ImageSearchServer(File folder) throws IOException {
        try (InputStream catalogue = new FileInputStream(new File(folder, "catalogue.properties"))) {
            m_catalogue.load(catalogue);
        }
        m_images = new File(folder, "images");
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", this);
        m_server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File image = path.startsWith(IMAGES_PATH) ? new File(m_images, path.substring(IMAGES_PATH.length())) : null;
        // Only this exact path answers, and parameters such as key and cx are ignored, whereas the
        // Custom Search JSON API rejects a request that lacks them.
        if (path.equals(SEARCH_PATH) && exchange.getRequestMethod().equals("GET")) {
            String query = queryParameter(exchange.getRequestURI().getRawQuery(), "q");
            send(exchange, 200, "application/json", search(query).toString().getBytes(StandardCharsets.UTF_8));
        } else if (image != null && image.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject search(String query) {
        // A hit needs the query to equal a catalogue key exactly, and at most one item comes back,
        // unlike the real search, which matches loosely and returns up to ten items a page.
        String image = query == null ? null : m_catalogue.getProperty(query);
        JsonObject request = new JsonObject();
        request.addProperty("searchTerms", query);
        request.addProperty("totalResults", image == null ? "0" : "1");
        JsonArray requests = new JsonArray();
        requests.add(request);
        JsonObject queries = new JsonObject();
        queries.add("request", requests);
        JsonObject response = new JsonObject();
        response.add("queries", queries);
        if (image != null) {
            JsonObject item = new JsonObject();
            item.addProperty("link", baseUrl() + IMAGES_PATH + image);
            JsonArray items = new JsonArray();
            items.add(item);
            response.add("items", items);
        }
        return response;
    }

    private static String queryParameter(String rawQuery, String name) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
