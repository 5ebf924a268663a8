package com.fr.base.io;

import com.fr.stable.xml.XMLable;

/**
 * A template file (a workbook or a form) as read from and written to XML, with its extra
 * attributes.
 */
public interface IOFile extends AttrMark, XMLable {
}
