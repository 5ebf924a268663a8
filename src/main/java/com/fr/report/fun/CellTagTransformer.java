package com.fr.report.fun;

import com.fr.script.Calculator;
import com.fr.stable.html.Tag;

public class CellTagTransformer {

    public Tag process(Calculator calculator, Tag tag, String string, Object object) {
        return null;
    }
}
