package com.fr.base.headerfooter;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Image;

/**
 * A picture in a header or footer, shown at its size scaled from 96 dpi to the resolution.
 */
public class ImageHFElement extends HFElement {

    private transient Image image;

    public ImageHFElement() {
    }

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Dimension getSize(int resolution) {
        if (image == null) {
            return new Dimension(0, 0);
        }
        double scale = resolution / 96.0;
        return new Dimension((int) Math.round(image.getWidth(null) * scale), (int) Math.round(image.getHeight(null) * scale));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
            image = GeneralXMLTools.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (image != null) {
            GeneralXMLTools.writeImage(writer, image);
        }
    }
}
