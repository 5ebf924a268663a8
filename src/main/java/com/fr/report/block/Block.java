package com.fr.report.block;
import com.fr.stable.xml.XMLable;

public interface Block extends XMLable {

    String getBlockName();

    boolean isCells();
}
