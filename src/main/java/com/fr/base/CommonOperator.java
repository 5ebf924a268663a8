package com.fr.base;

import com.fr.chart.base.MapSvgAttr;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File operations on the workspace (the WEB-INF folder of the web application): where the web
 * root is, the licence file's name, and the SVG map files under assets.
 */
public class CommonOperator {

    public static final String LICENSE_NAME = "FineReport.lic";

    /**
     * The workspace folder.
     */
    public String getPath() {
        return WorkContext.getCurrent().getPath();
    }

    /**
     * The web application's root: the folder that holds the workspace.
     */
    public String getWebRootPath() {
        // getAbsoluteFile lets a relative workspace path still resolve to a parent folder.
        File parent = new File(getPath()).getAbsoluteFile().getParentFile();
        // The parent is null when the workspace is a filesystem root; the workspace itself is then
        // the web root.
        return parent == null ? getPath() : parent.getPath();
    }

    public String getLicenseName() {
        return LICENSE_NAME;
    }

    /**
     * The names of the .svg files in the folder assets/&lt;path&gt; of the workspace.
     */
    public String[] readPathSvgFiles(String path) {
        // The given path is resolved under the workspace's assets folder.
        File dir = new File(StableUtils.pathJoin(new String[]{getPath(), "assets", path}));
        // The match is case-insensitive, so "MAP.SVG" counts. Only bare file names are returned,
        // not paths.
        String[] names = dir.list((d, name) -> name.toLowerCase().endsWith(".svg"));
        // list gives null when the folder is missing or is not a directory; an empty array is
        // returned instead.
        return names == null ? new String[0] : names;
    }

    /**
     * Writes the map's SVG document to its file path (relative to the workspace, or absolute).
     */
    public void writeSvgFile(MapSvgAttr mapAttr) throws IOException {
        // Without a document or a path there is nothing to write, and the call returns quietly.
        if (mapAttr == null || mapAttr.getSvgDocument() == null || mapAttr.getFilePath() == null) {
            return;
        }
        File file = new File(mapAttr.getFilePath());
        if (!file.isAbsolute()) {
            file = new File(getPath(), mapAttr.getFilePath());
        }
        File dir = file.getParentFile();
        // Missing parent folders are created first; if they cannot be created, nothing is written.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        // Any existing file is overwritten. try-with-resources closes the stream even when the
        // transform fails.
        try (OutputStream out = new FileOutputStream(file)) {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.transform(new javax.xml.transform.dom.DOMSource(mapAttr.getSvgDocument()),
                    new javax.xml.transform.stream.StreamResult(out));
        } catch (javax.xml.transform.TransformerException e) {
            // The transform failure is wrapped so callers handle only IOException.
            throw new IOException(e);
        }
    }
}
