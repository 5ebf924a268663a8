/*
 * Sends a response body compressed: everything written through getOutputStream or getWriter passes
 * through one GZIPOutputStream on the wrapped response's stream, made on first use. The
 * Content-Encoding header is added at construction, before any body is written. Length setters are
 * ignored because the caller's length counts uncompressed bytes. After the body is written, the
 * caller must call finishResponse, or the gzip trailer is never written and the client gets a
 * truncated stream.
 */
package com.fr.web.core.gzip;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response whose body goes out gzip-compressed; finishResponse ends the compressed stream.
 */
public class GZIPResponseWrapper extends HttpServletResponseWrapper {

    /**
     * All three start null. stream() creates gzip and stream together, and getWriter wraps that
     * same stream.
     */
    private GZIPOutputStream gzip;
    private ServletOutputStream stream;
    private PrintWriter writer;

    public GZIPResponseWrapper(HttpServletResponse response) {
        super(response);
        response.addHeader("Content-Encoding", "gzip");
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // The check goes one way only: getWriter after getOutputStream is allowed and writes into
        // the same gzip stream.
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called");
        }
        return stream();
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            // The writer is made once, so a later change of encoding does not reach it.
            String charset = getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding();
            writer = new PrintWriter(new OutputStreamWriter(stream(), charset));
        }
        return writer;
    }

    @Override
    public void setContentLength(int len) {
        // the compressed length differs
    }

    @Override
    public void setContentLengthLong(long len) {
        // the compressed length differs
    }

    @Override
    public void flushBuffer() throws IOException {
        // Order matters: the writer pushes its buffered chars into gzip, gzip pushes compressed
        // bytes into the real stream, and only then does the container flush its buffer.
        if (writer != null) {
            writer.flush();
        }
        if (gzip != null) {
            gzip.flush();
        }
        super.flushBuffer();
    }

    private ServletOutputStream stream() throws IOException {
        if (stream == null) {
            // true turns on sync flush, so flush() emits all data compressed so far instead of
            // holding it in the deflater.
            gzip = new GZIPOutputStream(getResponse().getOutputStream(), true);
            stream = new ServletOutputStream() {
                public void write(int b) throws IOException {
                    gzip.write(b);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    gzip.write(b, off, len);
                }

                public void flush() throws IOException {
                    gzip.flush();
                }

                // Writes are blocking, so the stream reports itself always ready and ignores the
                // listener.
                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener listener) {
                }
            };
        }
        return stream;
    }

    /**
     * Writes out what is buffered and ends the gzip stream.
     */
    public void finishResponse() {
        try {
            if (writer != null) {
                writer.flush();
            }
            if (gzip != null) {
                // finish writes the remaining compressed data and the gzip trailer without closing
                // the wrapped stream; any IOException is swallowed.
                gzip.finish();
                gzip.flush();
            }
        } catch (IOException ignore) {
            // the browser went away
        }
    }
}
