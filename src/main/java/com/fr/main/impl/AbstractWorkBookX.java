package com.fr.main.impl;

import com.fr.base.frpx.document.DocumentPartFactory;
import com.fr.base.frpx.document.PictureDocPart;
import com.fr.base.frpx.document.RawDataPart;
import com.fr.base.frpx.document.base.DocumentPart;
import com.fr.base.frpx.exception.WorkBookXException;
import com.fr.base.frpx.pack.AbstractFRPackage;
import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.base.frpx.schemas.DocumentPartSchemas;
import com.fr.main.docment.WorkBookSchemas;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A template book kept as a package of parts (.cptx): the book's sections, pictures and embedded
 * data each in its own part. Subclasses read the parts into the book (load) and get them ready
 * before the package is written (prepareWrite).
 */
public abstract class AbstractWorkBookX extends WorkBook {

    /**
     * Not final, because clone gives the copy a new package.
     */
    protected AbstractFRPackage pack;

    protected AbstractWorkBookX(AbstractFRPackage pack) {
        this.pack = pack;
    }

    public AbstractFRPackage getPackage() {
        return pack;
    }

    public abstract void load();

    public abstract void prepareWrite() throws IOException;

    public abstract PictureDocPart getPicture(String picUri);

    public abstract String addPicture(byte[] bytes, String format) throws IOException;

    public abstract String addPicture(InputStream inputStream, String format) throws IOException;

    public abstract String addPicture(Image image, String format) throws IOException;

    public abstract void removePicture(String picUri);

    public abstract RawDataPart getRawDataPart(String rawUri);

    public abstract RawDataPart addRawData(byte[] bytes) throws IOException;

    public abstract void removeRawData(String rawUri);

    protected DocumentPart createDocPart(DocumentPartFactory factory, DocumentPartSchemas schemas) {
        return createDocPart(factory, schemas, 0, false);
    }

    protected DocumentPart createDocPart(DocumentPartFactory factory, DocumentPartSchemas schemas, int fileIndex) {
        return createDocPart(factory, schemas, fileIndex, false);
    }

    /**
     * Makes a new part of the kind in the package and its document part. A numbered kind (a path
     * with "%d") takes the file index, or the next free one when the name is taken and
     * needCheckSame is set.
     */
    protected DocumentPart createDocPart(DocumentPartFactory factory, DocumentPartSchemas schemas, int fileIndex, boolean needCheckSame) {
        String path = schemas.getPath();
        boolean numbered = path.contains("%d");
        // Numbering starts at 1, so a fileIndex of 0 or below becomes 1. Example: "/part%d.xml"
        // with index 0 gives "/part1.xml"; if that name is taken and needCheckSame is set, the
        // result is "/part2.xml".
        int index = Math.max(fileIndex, 1);
        String partName = numbered ? String.format(path, index) : path;
        // Without needCheckSame, a name that is already taken goes to createPart unchanged.
        while (numbered && needCheckSame && pack.containPart(partName)) {
            partName = String.format(path, ++index);
        }
        AbstractPackagePart part = pack.createPart(partName, schemas.getContentType(), schemas.getRef());
        try {
            try {
                // First tries a constructor taking the book and the package part, as the
                // WorkBookDocPart kinds have. Failing that, it tries one taking only the part.
                return factory.createDocumentPart(schemas.getClazz(), DocumentPartFactory.PARENT_PART, new Object[]{this, part});
            } catch (NoSuchMethodException e) {
                return factory.createDocumentPart(schemas.getClazz(), DocumentPartFactory.ORPHAN_PART, new Object[]{part});
            }
        } catch (NoSuchMethodException e) {
            // Neither constructor exists, so a WorkBookXException names the part.
            throw new WorkBookXException("create document part: " + partName);
        }
    }

    /**
     * Writes the book into its parts and the package to the stream.
     */
    public void write(OutputStream out) throws IOException {
        // prepareWrite must fill the parts before the package is saved. Otherwise the saved parts
        // hold their earlier content.
        prepareWrite();
        pack.save(out);
    }

    /**
     * A copy with a package of its own: the pictures and embedded data are copied into it, and the
     * subclass adds copies of its document parts.
     */
    public AbstractWorkBookX clone() {
        try {
            AbstractWorkBookX c = (AbstractWorkBookX) super.clone();
            // A fresh in-memory package, so the copy never writes into the original's parts.
            c.pack = AbstractFRPackage.create(new ByteArrayOutputStream());
            for (AbstractPackagePart part : pack.getParts().values()) {
                // Section parts are skipped because their parent is the original book. The
                // subclass makes the copy's own.
                if (!WorkBookSchemas.isBaseDocSchemas(part.getPartSummary().getRef())) {
                    c.pack.registerClone(part.clone());
                }
            }
            return c;
        } catch (CloneNotSupportedException e) {
            // WorkBook's clone declares the checked exception, so it is wrapped unchecked to fit
            // this override's signature.
            throw new IllegalStateException(e);
        }
    }
}
