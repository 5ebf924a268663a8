package com.fr.report.core.cell;

import com.fr.report.core.box.BoxElementBox;
import java.util.List;

public interface ExpandBox {

    BoxElementBox getBEB();

    void addSonBoxElements(List<CellBoxElement> list);
}
