package com.fr.report.fun.impl;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;

public abstract class AbstractCellTagTransformer {

    public Tag process(Calculator calculator, Tag tag, String tooltip, Object o) {
        return null;
    }
}
