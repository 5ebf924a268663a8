package com.fr.chart.base;

/**
 * A style holder that condition attributes (alpha, background, border, colour, contents, line
 * style) can change; ConditionCollection hands each matching attribute to it.
 */
public interface StyleContactWithConditionCollection {

    void changeStyleAttrAlpha(AttrAlpha attrAlpha);

    void changeStyleAttrBackground(AttrBackground attrBackground);

    void changeStyleAttrBorder(AttrBorder attrBorder);

    void changeStyleAttrColor(AttrColor attrColor);

    void changeStyleAttrContents(AttrContents attrContents);

    void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle);
}
