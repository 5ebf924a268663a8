// Plain stand-in for the decision platform (there is no sign-in here): the global watermark: its text, font size and color.
package com.fr.decision.security;

import java.awt.Color;

public class WatermarkData {

    private String text = "";
    private int fontSize = 20;
    private Color color = new Color(0x66, 0x66, 0x66, 0x66);

    public WatermarkData() {
    }

    public WatermarkData(String text, int fontSize, Color color) {
        this.text = text;
        this.fontSize = fontSize;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Color getColor() {
        return color;
    }

    public boolean isValid() {
        return text != null && text.trim().length() > 0;
    }
}
