package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLableReader;
import com.fr.stable.xml.XMLReadable;

import com.fr.stable.xml.XMLPrintWriter;

public class ViewCenter implements XMLReadable, Cloneable {

    public void writeXML(XMLPrintWriter arg) {
        
    }

    public boolean isAuto() {
        return false;
    }

    public Object getLongitude() {
        return null;
    }

    public Object getLatitude() {
        return null;
    }

    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
