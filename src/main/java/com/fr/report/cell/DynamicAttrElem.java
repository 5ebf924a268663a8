package com.fr.report.cell;

import com.fr.base.present.Present;

public interface DynamicAttrElem {

    Object setPresent(Present present);
}
