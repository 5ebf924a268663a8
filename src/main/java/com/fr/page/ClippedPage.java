package com.fr.page;

import com.fr.stable.unit.UNIT;

public abstract class ClippedPage implements ClippedPageProvider {

    public void setOffsetY(UNIT uNIT) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
