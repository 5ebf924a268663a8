/*
 * Static helpers that read report templates stored under reportlets, through ResourceIOUtils, into
 * new WorkBook objects and return their modification time.
 */
package com.fr.io;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.StableUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 读取工作目录reportlets下的报表模板.
 */
public class TemplateWorkBookIO {

    public static final String REPORTLETS = "reportlets";

    private TemplateWorkBookIO() {
    }

    /**
     * Every public method resolves its argument here, so all paths are relative to reportlets.
     */
    private static String resourcePath(String path) {
        return StableUtils.pathJoin(new String[]{REPORTLETS, path});
    }

    /**
     * @param path 相对reportlets的模板路径
     */
    public static TemplateWorkBook readTemplateWorkBook(String path) throws Exception {
        String resource = resourcePath(path);
        // A missing resource fails early, with the full resolved path in the message.
        if (!ResourceIOUtils.exist(resource)) {
            throw new FileNotFoundException(resource);
        }
        WorkBook book = new WorkBook();
        InputStream in = ResourceIOUtils.read(resource);
        // The stream is closed even when readStream throws.
        try {
            book.readStream(in);
        } finally {
            in.close();
        }
        return book;
    }

    /**
     * 模板文件的最后修改时间, 用来判断缓存是否过期
     */
    public static long getLastModifiedTime(String path) {
        return ResourceIOUtils.lastModified(resourcePath(path));
    }
}
