/*
 * Describes a named icon that points to a built-in picture by path or carries its own image, and
 * reads and writes itself as XML. Because the image field is transient, Java serialization keeps
 * only the name and path. XML output embeds the image whenever one is set.
 */
package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.Serializable;

/**
 * A toolbar icon: its name, the resource path of a built-in picture, and the picture.
 */
public class Icon implements XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "Icon";

    private String name = StringUtils.EMPTY;
    private String path = StringUtils.EMPTY;
    /**
     * This field is dropped by Java serialization and survives only through the XML image node.
     */
    private transient Image image;

    public Icon() {
    }

    public Icon(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public Icon(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Called once per node. Attributes give the name and path, and a missing attribute becomes
     * empty. An IM child node gives the image.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", StringUtils.EMPTY);
            path = reader.getAttrAsString("path", StringUtils.EMPTY);
        }
        if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
            image = GeneralXMLTools.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        // A blank path is left out of the XML, so reading it back yields the empty default.
        if (StringUtils.isNotBlank(path)) {
            writer.attr("path", path);
        }
        if (image != null) {
            GeneralXMLTools.writeImage(writer, image);
        }
        writer.end();
    }

    /**
     * The clone is shallow and shares the same Image object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return name;
    }
}
