/*
 * Resolves paths against the current work context. toURL, lastModified and exist use a local File
 * under the work directory, while read opens the stream through the work resource.
 */
package com.fr.io.utils;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 工作目录中的资源文件, 路径相对于当前工作目录.
 */
public class ResourceIOUtils {

    private ResourceIOUtils() {
    }

    private static File file(String path) {
        // A null path resolves to the work directory itself.
        return new File(WorkContext.getCurrent().getPath(), path == null ? "" : path);
    }

    public static URL toURL(String path) throws MalformedURLException {
        return file(path).toURI().toURL();
    }

    public static InputStream read(String path) throws IOException {
        return WorkContext.getWorkResource().openStream(path);
    }

    /**
     * @return 最后修改时间, 文件不存在时为0
     */
    public static long lastModified(String path) {
        return file(path).lastModified();
    }

    public static boolean exist(String path) {
        return file(path).exists();
    }
}
