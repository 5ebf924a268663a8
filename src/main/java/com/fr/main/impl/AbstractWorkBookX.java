package com.fr.main.impl;
import com.fr.base.frpx.document.base.DocumentPart;

import com.fr.base.frpx.document.DocumentPartFactory;
import com.fr.base.frpx.schemas.DocumentPartSchemas;
import java.io.FileOutputStream;
import java.util.Iterator;
import com.fr.base.frpx.document.RawDataPart;
import java.awt.Image;
import java.io.InputStream;
import com.fr.base.frpx.document.PictureDocPart;
import java.io.IOException;

import com.fr.base.frpx.pack.AbstractFRPackage;

public abstract class AbstractWorkBookX extends WorkBook {

    public AbstractWorkBookX(AbstractFRPackage abstractFRPackage) {
    }

    public void load() {
    }

    public void prepareWrite() throws IOException {
    }

    public PictureDocPart getPicture(String picUri) {
        return null;
    }

    public String addPicture(byte[] bytes, String format) throws IOException {
        return null;
    }

    public String addPicture(InputStream inputStream, String format) throws IOException {
        return null;
    }

    public String addPicture(Image image, String format) throws IOException {
        return null;
    }

    public void removePicture(String picUri) {
    }

    public RawDataPart getRawDataPart(String rawUri) {
        return null;
    }

    public RawDataPart addRawData(byte[] bytes) throws IOException {
        return null;
    }

    public void removeRawData(String rawUri) {
    }

    public Iterator<String> getAllMarkName() {
        return null;
    }

    public Object pack;

    public DocumentPart createDocPart(DocumentPartFactory documentPartFactory, DocumentPartSchemas documentPartSchemas) {
        return null;
    }

    public DocumentPart createDocPart(DocumentPartFactory documentPartFactory, DocumentPartSchemas documentPartSchemas, int i) {
        return null;
    }

    public DocumentPart createDocPart(DocumentPartFactory documentPartFactory, DocumentPartSchemas documentPartSchemas, int i, boolean b) {
        return null;
    }

    public void write(FileOutputStream fileOutputStream) {
    }
}
