/*
 * Starts a server pool through PhantomServiceUtils, using a shell wrapper around a small Python
 * HTTP script as the executable, then sends a chart request and decodes the image that comes back.
 * Each test that starts servers first switches WorkContext to a fresh temporary directory. The
 * @After hook stops the pool, so the next test starts without servers. The other tests check that
 * a request with no pool gives null or NO_SERVICE, and that a missing executable leaves the pool
 * empty.
 */
package com.fr.chart.phantom;

import com.fr.chart.phantom.serverpool.PhantomServerFactory;
import com.fr.chart.phantom.utils.ServerBaseInfo;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.phantom.PhantomServiceUtils;
import com.fr.plugin.chart.vanchart.ImageManager;
import com.fr.plugin.chart.vanchart.imgevent.ImageUtils;
import com.fr.workspace.WorkContext;
import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: chart images through the PhantomJS server pool, on a plain stand-in for that program
 * (a small script that listens on the port it is given and answers every request with a PNG as
 * base64).
 */
public class PhantomServerJobTest {

    /**
     * The script reads its port from the argument after -port. It answers each POST with a base64
     * PNG when the request body contains the text width, and with an empty body otherwise;
     * log_message is overridden to keep request logs quiet.
     */
    private static final String STAND_IN = "import sys,http.server,base64,io\n"
            + "port=int(sys.argv[sys.argv.index('-port')+1])\n"
            + "PNG=base64.b64decode('iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==')\n"
            + "class H(http.server.BaseHTTPRequestHandler):\n"
            + "    def do_POST(self):\n"
            + "        n=int(self.headers.get('Content-Length','0')); body=self.rfile.read(n)\n"
            + "        out=base64.b64encode(PNG) if b'width' in body else b''\n"
            + "        self.send_response(200); self.end_headers(); self.wfile.write(out)\n"
            + "    def log_message(self,*a): pass\n"
            + "http.server.HTTPServer(('127.0.0.1',port),H).serve_forever()\n";

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is then closed so the server
        // can bind that port.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @After
    public void stop() {
        // Stopping after each test keeps a pool started by one test from answering another's
        // requests, which withoutServersThereIsNoImage relies on.
        PhantomServiceUtils.stopServer();
    }

    @Test
    public void aPoolOfOneServerRendersTheChartRequest() throws Exception {
        File root = Files.createTempDirectory("phantom-ws").toFile();
        WorkContext.switchTo(root.getPath());
        File script = new File(root, "standin.py");
        Files.write(script.toPath(), STAND_IN.getBytes(StandardCharsets.UTF_8));
        File exe = new File(root, "phantomjs");
        // The wrapper drops its first argument with shift and passes the rest, including -port and
        // its value, to python3 running the script.
        Files.write(exe.toPath(), ("#!/bin/sh\nshift\nexec python3 " + script.getPath() + " \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        exe.setExecutable(true);

        ServerBaseInfo info = new ServerBaseInfo();
        info.setExe(exe.getPath());
        info.setPortList(Collections.singletonList(freePort()));
        // The phantom path is relative, and the final assertion finds phantom/lib under the
        // workspace root.
        info.setPhantomPath("phantom");
        info.setServerTimeout(15000);
        PhantomServerFactory factory = PhantomServiceUtils.startServer(info);
        // One port in the list gives one server.
        assertEquals(1, factory.serverNumber());

        // The request JSON has a width key, so the script replies with the image rather than an
        // empty body.
        String base64 = ImageManager.requestWithServiceAction(new JSONObject().put("width", 2).put("height", 2));
        assertNotNull(base64);
        BufferedImage image = ImageUtils.generateImage(base64);
        System.out.println("image from the server: " + image.getWidth() + "x" + image.getHeight());
        assertEquals(2, image.getWidth());
        // Starting the pool creates a lib directory under the phantom path inside the workspace.
        assertTrue(new File(root, "phantom/lib").isDirectory());
    }

    @Test
    public void withoutServersThereIsNoImage() throws Exception {
        // With no pool running, the image request yields null, and a new factory with no servers
        // answers NO_SERVICE.
        assertNull(ImageManager.requestWithServiceAction(new JSONObject().put("width", 2)));
        assertEquals(PhantomServerFactory.NO_SERVICE, new PhantomServerFactory().requestServer("{}"));
    }

    @Test
    public void aProgramThatDoesNotStartLeavesThePoolEmpty() throws Exception {
        File root = Files.createTempDirectory("phantom-ws").toFile();
        WorkContext.switchTo(root.getPath());
        ServerBaseInfo info = new ServerBaseInfo();
        // The executable path points at a file that is never created, so no server process can
        // start.
        info.setExe(new File(root, "no-such-program").getPath());
        info.setPortList(Collections.singletonList(freePort()));
        info.setPhantomPath("phantom");
        PhantomServerFactory factory = PhantomServiceUtils.startServer(info);
        assertFalse(factory.hasServer());
    }
}
