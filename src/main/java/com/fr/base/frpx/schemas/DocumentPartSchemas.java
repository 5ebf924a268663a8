package com.fr.base.frpx.schemas;

/**
 * A kind of part in a workbook package: the ref the manifest names it by, its path (with "%d"
 * for numbered parts such as pictures), its content type, and the document part class that
 * reads and writes it (null for kinds that are only carried along).
 */
public interface DocumentPartSchemas {

    String getRef();

    String getPath();

    String getContentType();

    Class getClazz();
}
