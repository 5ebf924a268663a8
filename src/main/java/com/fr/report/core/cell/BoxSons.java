package com.fr.report.core.cell;

import java.util.List;

public class BoxSons implements BoxSonsValue {

    public BoxSons(List list) {
    }
}
