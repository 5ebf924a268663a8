// Stand-in for the maker's stable library (com.fr.stable.web.BrowserProvider): written from this project's callers.
package com.fr.stable.web;

/** The browser a request came from, and the output adjustments it needs. */
public interface BrowserProvider {

    boolean isIE();

    boolean isLowIEVersion();

    /** The page is rendered in quirks mode. */
    boolean isQuirksModel();

    /** The browser lays out boxes by the standard box model. */
    boolean supportBoxModel();

    boolean supportCanvas();

    boolean supportTransparentImage();

    /** Shapes are drawn with VML (old IE). */
    boolean shouldConsiderVML();

    boolean isNoBlurInImage();

    boolean isUseTDWidthInTable();

    boolean needAdjustLineHeight();

    boolean shouldConsiderHeavyTD();

    boolean shouldWrapCenter();

    /** The browser needs the script that makes frozen panes resizable. */
    boolean shouldWriteResizableFeature();

    boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    boolean shouldRelativePosition4ZoomCSS();

    String getFlashPlayerInstallerURL();
}
