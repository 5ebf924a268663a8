package com.fr.main.workbook;
import com.fr.main.AbstractImportJsCssProvider;

import java.util.Map;

public abstract class AbstractResWorkBook extends AbstractImportJsCssProvider implements ResultWorkBook {

    public AbstractResWorkBook(Map map) {
    }

    public Object setCumulatePageNumber(boolean b) {
        return null;
    }

    public Object getXmlVersion() {
        return null;
    }
}
