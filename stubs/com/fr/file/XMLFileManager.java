// Stand-in for the maker's file library: a settings object (an XML object) stored as an XML file
// in the workspace's resources folder.
package com.fr.file;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLable;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class XMLFileManager implements XMLable {

    /** The file name under the workspace's resources folder. */
    public abstract String fileName();

    public abstract void readFromInputStream(InputStream in) throws Exception;

    /** Reads the settings file when the workspace has one; true when it was read. */
    public boolean readXMLFile() {
        File file = new File(new File(WorkContext.getCurrent().getPath(), "resources"), fileName());
        if (!file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            readFromInputStream(in);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Cannot read " + file + ": " + e.getMessage(), e);
            return false;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
