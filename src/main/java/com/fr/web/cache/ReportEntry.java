/*
 * Caches one template's workbook under a weak reference and reads it again when the file's
 * last-modified time differs from the one recorded at the last read, or when the cached book was
 * collected. getWorkBookTemplate synchronizes on the entry, so concurrent callers wait for a
 * single read.
 */
package com.fr.web.cache;

import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.StringUtils;

import java.lang.ref.WeakReference;

/**
 * One template file and its last read workbook, read again when the file changes or the
 * weakly held workbook was collected.
 */
public class ReportEntry {

    private final String bookPath;
    private String pathPrefix = StringUtils.EMPTY;
    private long lastModifiedTime;
    /**
     * transient, so a deserialized entry starts with null and reads the file on its first call.
     */
    private transient WeakReference<TemplateWorkBook> reference;

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix == null ? StringUtils.EMPTY : pathPrefix;
    }

    public TemplateWorkBook getWorkBookTemplate() {
        // The prefix set through setPathPrefix is joined before reading, so it must be set before
        // the first call.
        String path = pathPrefix + bookPath;
        synchronized (this) {
            long currentTime = TemplateWorkBookIO.getLastModifiedTime(path);
            TemplateWorkBook book = reference == null ? null : reference.get();
            // Any difference in time triggers a reread, including a time that moved backward.
            if (book == null || currentTime != lastModifiedTime) {
                try {
                    book = TemplateWorkBookIO.readTemplateWorkBook(path);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
                // A null read keeps the old reference and time, so the next call reads again; null
                // is returned.
                if (book != null) {
                    reference = new WeakReference<TemplateWorkBook>(book);
                    lastModifiedTime = currentTime;
                }
            }
            return book;
        }
    }
}
