package com.fr.report.core.cell;

import com.fr.general.data.DataModel;
import com.fr.stable.ColumnRow;

public class CellBoxContext {

    public Object cellElement;

    public Object boxes;

    public Object templateCE;

    public Object dataModels;

    public Object leftLeadBEB;

    public void addBoxElement(CellBoxElement cellBoxElement) {
    }

    public ColumnRow getColumnRow() {
        return null;
    }

    public String getDSName() {
        return null;
    }

    public void setDSName(String string) {
    }

    public boolean isDSNamed() {
        return false;
    }

    public DataModel getDataModel() {
        return null;
    }

    public void updateDataModel(DataModel dataModel) {
    }
}
