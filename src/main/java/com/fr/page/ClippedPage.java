package com.fr.page;

import com.fr.stable.unit.UNIT;

public class ClippedPage implements ClippedPageProvider {

    public void setOffsetY(UNIT uNIT) {
    }
}
