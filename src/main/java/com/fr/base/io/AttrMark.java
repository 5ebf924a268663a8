package com.fr.base.io;

import com.fr.stable.fun.IOFileAttrMark;

/**
 * Something that keeps extra attributes by their XML tag (templates, forms).
 */
public interface AttrMark {

    void addAttrMark(IOFileAttrMark mark);

    <T extends IOFileAttrMark> T getAttrMark(String xmlTag);
}
