/*
 * Runs one PhantomJS image server process and talks to it. registerExe and init store the
 * settings, command turns them into process arguments, and start launches the process and polls
 * until its port accepts connections. request then posts a chart's JSON over HTTP and returns the
 * answer text. The process field is set by start, cleared by destroy and read by isAlive.
 */
package com.fr.chart.phantom.server;

import com.fr.chart.phantom.utils.ServerUtils;
import com.fr.log.FineLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One PhantomJS image server: a process started as
 * {@code exe script -host H -port P -timeout T -loglevel L [-inject a.js,b.js]} that answers
 * HTTP POSTs of a chart's JSON with the image as base64 text.
 */
public class Server {

    /**
     * Delay between start-up checks, and also the connect timeout of each check.
     */
    private static final int POLL_MILLIS = 100;
    private static final int DEFAULT_START_TIMEOUT = 30000;

    private String exe;
    private String script;
    private String injectJS;
    private String host = "127.0.0.1";
    private int port;
    private int timeout = DEFAULT_START_TIMEOUT;
    private LogLevel logLevel = LogLevel.INFO;
    private String css;
    private Process process;

    /**
     * @param exe      the executable
     * @param script   the server script
     * @param injectJS names of scripts to inject, comma separated
     */
    public void registerExe(String exe, String script, String injectJS) {
        this.exe = exe;
        this.script = script;
        this.injectJS = injectJS;
    }

    public void init(String host, int port, int timeout, LogLevel logLevel, String css) {
        this.host = host == null ? "127.0.0.1" : host;
        this.port = port;
        this.timeout = timeout > 0 ? timeout : DEFAULT_START_TIMEOUT;
        this.logLevel = logLevel == null ? LogLevel.INFO : logLevel;
        this.css = css;
    }

    /**
     * The executable and script come first, then each setting as a flag followed by its value;
     * -inject is added only for a non-empty list, passed as one comma-separated value.
     */
    List<String> command() {
        List<String> cmd = new ArrayList<String>();
        cmd.add(exe);
        cmd.add(script);
        cmd.add("-host");
        cmd.add(host);
        cmd.add("-port");
        cmd.add(String.valueOf(port));
        cmd.add("-timeout");
        cmd.add(String.valueOf(timeout));
        cmd.add("-loglevel");
        cmd.add(logLevel.name());
        if (injectJS != null && injectJS.length() > 0) {
            cmd.add("-inject");
            cmd.add(injectJS);
        }
        return cmd;
    }

    /**
     * Starts the process and waits until its port accepts connections.
     *
     * @throws IOException when the process cannot start, ends, or does not listen in time
     */
    public void start() throws IOException, InterruptedException {
        // registerExe must run before start; without init, port stays 0 and the other fields keep
        // their defaults.
        if (exe == null) {
            throw new IOException("no phantom executable registered");
        }
        ProcessBuilder builder = new ProcessBuilder(command());
        // Standard error is merged into standard output, which is appended to the shared server
        // log or, when no log is prepared, discarded, so no output is left in an unread pipe.
        builder.redirectErrorStream(true);
        File log = ServerUtils.getLogFile();
        if (log != null) {
            builder.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        } else {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        process = builder.start();
        long end = System.currentTimeMillis() + timeout;
        // Checks every 100 ms until the deadline: a process that has already exited fails at once
        // with its exit code, and an accepted connection means the server is up.
        while (System.currentTimeMillis() < end) {
            if (!process.isAlive()) {
                throw new IOException(getServerInfo() + " ended with exit code " + process.exitValue());
            }
            if (listening()) {
                FineLoggerFactory.getLogger().info(getServerInfo() + " started");
                return;
            }
            Thread.sleep(POLL_MILLIS);
        }
        // On timeout the process is ended before failing, so it does not keep running without a
        // reference.
        destroy();
        throw new IOException(getServerInfo() + " did not start within " + timeout + " ms");
    }

    private boolean listening() {
        Socket socket = new Socket();
        try {
            // A connect within 100 ms means something listens on host:port; the socket is closed
            // on both outcomes.
            socket.connect(new InetSocketAddress(host, port), POLL_MILLIS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * @return "host:port " of this server, for logs
     */
    public String getServerInfo() {
        return host + ":" + port + " ";
    }

    /**
     * Posts the request (a chart's JSON) to the server.
     *
     * @return the answer (the image as base64), or "" when the server fails
     */
    public String request(String param) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + host + ":" + port + "/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The same timeout limits connect and read, so a render slower than it ends in an
            // IOException and an empty answer.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write((param == null ? "" : param).getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 is logged and returns an empty string, as does any
            // IOException, so callers check for empty text rather than catch.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FineLoggerFactory.getLogger().error(getServerInfo() + "answered " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[8192];
            int read;
            // The whole body is buffered before decoding as UTF-8, so multi-byte characters split
            // across 8 KB chunks still decode correctly.
            while ((read = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, read);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(getServerInfo() + e.getMessage(), e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Ends the process.
     */
    public void destroy() {
        if (process != null) {
            process.destroy();
            // Clearing the field makes isAlive false at once and turns a second destroy into a
            // no-op.
            process = null;
        }
    }

    public boolean isAlive() {
        return process != null && process.isAlive();
    }
}
