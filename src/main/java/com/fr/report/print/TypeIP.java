package com.fr.report.print;

public class TypeIP {

    public void setIP(String string) {
    }

    public boolean equalsTo(String string) {
        return false;
    }

    public int getIP() {
        return 0;
    }

    public String getType() {
        return null;
    }

    public void setType(int i) {
    }
}
