package com.fr.start;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start serves the report servlet on its own path on a free port: each request reaches the
 * servlet's guarded class and is answered with the licence refusal, and the server goes on serving
 * (the controllers' paths: ControllerJobsTest).
 */
public class ReportServerTest {

    @Test
    public void requestsToTheServletEndInTheRefusal() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read from the connector.
        Server server = ReportServer.start(0);
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            String servlet = ReportServer.CONTEXT_PATH + ReportServer.SERVLET_PATH;
            assertRefused(port, servlet + "?op=fr_view");
            // after a refusal the server goes on answering
            assertRefused(port, servlet + "?op=fr_view");
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    private static void assertRefused(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // The refusal is answered with status 500, so the body is read from the error stream.
        assertEquals(500, connection.getResponseCode());
        try (InputStream in = connection.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The servlet's class name in the body shows the request reached the servlet before it
            // was refused.
            assertTrue(body, body.contains("Error to load fine assist") && body.contains("com.fr.web.ReportServlet"));
        }
    }
}
