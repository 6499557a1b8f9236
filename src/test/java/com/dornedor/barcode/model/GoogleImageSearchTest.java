/*
 * Tests the image-search client against an in-process HTTP server on the loopback address, without
 * Robolectric. The test class is the server's handler: each test sets the status and JSON body to
 * answer with, and the handler records the raw query of the request so its encoding can be
 * checked.
 */
package com.dornedor.barcode.model;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class GoogleImageSearchTest implements HttpHandler {

    private HttpServer m_server;
    private String m_rawQuery;
    private int m_status;
    private String m_body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below.
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", this);
        m_server.start();
        System.setProperty(GoogleImageSearch.BASE_URL_PROPERTY, "http://127.0.0.1:" + m_server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        m_server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The raw query keeps its percent-encoding, so the test sees exactly what the client sent.
        m_rawQuery = exchange.getRequestURI().getRawQuery();
        byte[] body = m_body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(m_status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void answer(int status, String totalResults, String items) {
        m_status = status;
        // items must be empty or begin with a comma; for example, answer(200, "0", "") gives
        // {"queries":{"request":[{"totalResults":"0"}]}}.
        m_body = "{\"queries\":{\"request\":[{\"totalResults\":\"" + totalResults + "\"}]}" + items + "}";
    }

    @Test
    public void firstLinkIsReturnedForTheEncodedQuery() throws IOException {
        answer(200, "2", ",\"items\":[{\"link\":\"http://img/1.png\"},{\"link\":\"http://img/2.png\"}]");

        assertEquals("http://img/1.png", GoogleImageSearch.getFirstImageUrl("milk & eggs"));
        // Spaces become %20 and the ampersand becomes %26, so the ampersand can't split the query.
        assertTrue(m_rawQuery, m_rawQuery.contains("q=milk%20%26%20eggs"));
    }

    @Test
    public void zeroResultsAndErrorStatusFail() {
        answer(200, "0", "");
        ImageNotFoundException notFound = assertThrows(ImageNotFoundException.class,
                () -> GoogleImageSearch.getFirstImageUrl("nothing"));
        assertEquals("Can't find image for text: nothing", notFound.getMessage());

        // A non-success status gives an IOException whose message carries the code.
        answer(503, "1", "");
        IOException error = assertThrows(IOException.class, () -> GoogleImageSearch.getFirstImageUrl("anything"));
        assertEquals("Unexpected code 503", error.getMessage());
    }
}
