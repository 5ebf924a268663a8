package com.fr.web;

import com.fr.start.ReportServer;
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
 * The jobs the controllers serve on Spring MVC, asked through the start as the browser asks them:
 * the dispatcher servlet creates the controller on its first request, and the controller's class
 * is the first guarded class on the way, so each request ends in the licence refusal.
 */
public class ControllerJobsTest {

    /**
     * The bean name must match the one the container names in its creation error, so renaming a
     * bean fails this test even when the refusal still happens.
     */
    private static final String[][] JOBS = {
            // method, path under the context, the controller's bean
            {"GET", "/decision/view/report?viewlet=a.cpt", "reportRequestService"},          // report page, not shadowed by the servlet
            {"GET", "/decision/view/form?viewlet=a.frm", "formRequestService"},              // form page
            {"POST", "/decision/view/para/v10/submit", "parameterRequestService"},           // parameters
            {"POST", "/decision/view/widget/v10/data", "widgetRequestService"},              // widget data
            {"POST", "/decision/chart/chartAttr", "chartRequestService"},                     // chart attributes
            {"GET", "/decision/view/report/v10/page/num", "pageRequestService"},              // page number
            {"GET", "/decision/view/favor/params/v10/query", "favoriteParamsService"},       // favourite parameters
            {"POST", "/decision/v10/consume/ajax", "consumeService"},                         // consume
    };

    @Test
    public void everyControllerPathEndsInTheRefusal() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back from the first
        // connector, which must therefore be a ServerConnector.
        Server server = ReportServer.start(0);
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            for (String[] job : JOBS) {
                URL url = new URL("http://localhost:" + port + ReportServer.CONTEXT_PATH + job[1]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(job[0]);
                // The path is the assertion message, so a failure names the job. Any status but
                // 500 fails, including 404 for a path that is not mapped.
                assertEquals(job[1], 500, connection.getResponseCode());
                // For a status of 400 or more, HttpURLConnection gives the body through
                // getErrorStream; getInputStream would throw.
                try (InputStream in = connection.getErrorStream()) {
                    // The error page escapes the quote as &apos;. It is turned back so that the
                    // quoted bean name in the message can match.
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&apos;", "'");
                    assertTrue(body, body.contains("Error creating bean with name '" + job[2] + "'")
                            && body.contains("Error to load fine assist"));
                }
            }
        } finally {
            // The server is stopped even when an assertion fails, so its port and threads do not
            // outlive the test.
            server.stop();
        }
    }
}
