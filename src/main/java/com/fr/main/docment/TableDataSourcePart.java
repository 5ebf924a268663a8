package com.fr.main.docment;

public class TableDataSourcePart {

    public Object getTableDataList() {
        return null;
    }
}
