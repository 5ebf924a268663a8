/*
 * Loads a form template from the resource store into a new Form.
 */
package com.fr.form.main;

import com.fr.io.TemplateWorkBookIO;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 读取工作目录reportlets下的表单模板(.frm).
 */
public class FormIO {

    private FormIO() {
    }

    public static Form readForm(String path) throws Exception {
        return readForm(path, null);
    }

    /**
     * @param path       相对reportlets(或前缀目录)的路径
     * @param pathPrefix 模板所在目录, 为空时为reportlets
     */
    public static Form readForm(String path, String pathPrefix) throws Exception {
        // A null or empty prefix means reportlets, so readForm("demo/a.frm") reads the reportlets
        // path joined with demo/a.frm.
        String dir = StringUtils.isEmpty(pathPrefix) ? TemplateWorkBookIO.REPORTLETS : pathPrefix;
        String resource = StableUtils.pathJoin(new String[]{dir, path});
        // A missing resource fails with FileNotFoundException naming the joined path, before any
        // Form is built.
        if (!ResourceIOUtils.exist(resource)) {
            throw new FileNotFoundException(resource);
        }
        Form form = new Form();
        InputStream in = ResourceIOUtils.read(resource);
        try {
            form.readStream(in);
        } finally {
            // The stream is closed even when readStream throws.
            in.close();
        }
        return form;
    }
}
