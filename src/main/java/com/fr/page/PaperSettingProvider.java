/*
 * A paper: its size, margins and orientation, each settable, and read and written as XML.
 */
package com.fr.page;
import com.fr.stable.xml.XMLable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;

public interface PaperSettingProvider extends XMLable {

    Margin getMargin();

    void setPaperSize(PaperSize paperSize);

    void setMargin(Margin margin);

    void setOrientation(int orientation);

    int getOrientation();

    PaperSize getPaperSize();
}
