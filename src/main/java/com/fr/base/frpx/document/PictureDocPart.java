package com.fr.base.frpx.document;

import com.fr.base.frpx.document.base.AbstractDocumentPart;
import com.fr.base.frpx.pack.AbstractPackagePart;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture embedded in a workbook; its bytes stay in its package part.
 */
public class PictureDocPart extends AbstractDocumentPart {

    public PictureDocPart(AbstractPackagePart packagePart) {
        super(packagePart);
    }

    public BufferedImage getImage() throws IOException {
        // A fresh stream is opened on each call and closed after decoding; ImageIO.read gives null
        // when no reader knows the format.
        try (InputStream in = getPackagePart().getInputStream()) {
            return ImageIO.read(in);
        }
    }

    public void load() {
        // the picture is read on demand by getImage()
    }

    public void save() {
        // the bytes were written into the package part when the picture was added
    }

    /**
     * The package part is copied too, by AbstractDocumentPart.clone.
     */
    public PictureDocPart clone() {
        return (PictureDocPart) super.clone();
    }
}
