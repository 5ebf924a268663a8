package com.fr.main.docment;
import com.fr.base.frpx.document.DocumentPartFactory;

public class WorkBookXFactory {

    public static DocumentPartFactory getInstance() {
        return null;
    }
}
