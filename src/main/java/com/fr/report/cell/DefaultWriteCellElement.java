package com.fr.report.cell;

import java.util.Iterator;

public class DefaultWriteCellElement extends AbstractWriteCellElement {

    public DefaultWriteCellElement(Iterator iterator, Iterator<WriteCellElement> iterator2) {
    }
}
