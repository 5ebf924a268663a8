/*
 * Holds the settings for switching between chart views, by buttons or by a timed carousel, and
 * carries them through XML, cloning, equality and JSON. setEnable is the key step: turning the
 * feature off puts every styling field back to its default. For that reason readXML and clone call
 * it before any other setter, so the values set afterwards survive. writeXML and readXML use one
 * ChangeAttr element whose attributes mirror each other, with the text style nested inside it.
 * toJSONObject turns the type, the active colour, the font and the interval into the front-end
 * form, and useChangeModel reports the enabled flag.
 */
package com.fr.chart.base;

import com.fr.base.chart.ChangeConfigProvider;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class AttrChangeConfig implements XMLable, ChangeConfigProvider {
    public static final String XML_TAG = "ChangeAttr";
    /**
     * Default interval in seconds; toJSONObject multiplies it by MS, so 5 becomes 5000.0
     * milliseconds.
     */
    private static final int DEFAULT_TIME = 5;
    private boolean enable = false;
    private AttrChangeType changeType = AttrChangeType.BUTTON;
    private TextAttr styleAttr = new TextAttr();
    private Color buttonColor = new Color(127, 127, 127);
    private Color carouselColor = new Color(127, 127, 127);
    private int timeInterval = DEFAULT_TIME;
    private boolean showArrow = true;
    private static final double MS = 1000.0;

    public AttrChangeType getChangeType() {
        return this.changeType;
    }

    public void setChangeType(AttrChangeType changeType) {
        this.changeType = changeType;
    }

    public boolean isEnable() {
        return this.enable;
    }

    /**
     * Enabling keeps the current values, but disabling calls resetAttr. Disabling and then
     * re-enabling therefore brings back the defaults, not the earlier settings.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (this.enable) {
            return;
        }
        resetAttr();
    }

    /**
     * Restores the same values as the field initializers; keep the two in step when a default
     * changes.
     */
    private void resetAttr() {
        changeType = AttrChangeType.BUTTON;
        styleAttr = new TextAttr();
        buttonColor = new Color(127, 127, 127);
        carouselColor = new Color(127, 127, 127);
        timeInterval = DEFAULT_TIME;
        showArrow = true;
    }

    public TextAttr getStyleAttr() {
        return this.styleAttr;
    }

    public void setStyleAttr(TextAttr styleAttr) {
        this.styleAttr = styleAttr;
    }

    public Color getButtonColor() {
        return this.buttonColor;
    }

    public void setButtonColor(Color buttonColor) {
        this.buttonColor = buttonColor;
    }

    public Color getCarouselColor() {
        return this.carouselColor;
    }

    public void setCarouselColor(Color carouselColor) {
        this.carouselColor = carouselColor;
    }

    public int getTimeInterval() {
        return this.timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public boolean isShowArrow() {
        return this.showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // setEnable must come first: with false it resets the other fields, and the setters that
        // follow then write back the source's values. The colours are shared by reference, while
        // the style is cloned so that edits to the copy's font do not reach the original.
        AttrChangeConfig config = (AttrChangeConfig) super.clone();
        config.setEnable(this.isEnable());
        config.setCarouselColor(this.getCarouselColor());
        config.setButtonColor(this.getButtonColor());
        config.setStyleAttr((TextAttr) this.getStyleAttr().clone());
        config.setChangeType(this.getChangeType());
        config.setTimeInterval(this.getTimeInterval());
        config.setShowArrow(this.isShowArrow());
        return config;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(XML_TAG, reader.getTagName())) {
                // Read first for the same reason as in clone, so that the reset of a disabled
                // config does not erase the attributes read after it.
                setEnable(reader.getAttrAsBoolean("enable", false));
                // A missing changeType falls back to "button", parsed through
                // AttrChangeType.parse.
                setChangeType(AttrChangeType.parse(reader.getAttrAsString("changeType", "button")));
                setTimeInterval(reader.getAttrAsInt("timeInterval", DEFAULT_TIME));
                setShowArrow(reader.getAttrAsBoolean("showArrow", true));
                setButtonColor(reader.getAttrAsColor("buttonColor", null));
                setCarouselColor(reader.getAttrAsColor("carouselColor", null));
                // The text style comes from the nested element that writeXML emits through
                // TextAttr.writeXML.
                setStyleAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Colours are stored as packed RGB integers, which getAttrAsColor reads back in readXML.
        writer.startTAG(AttrChangeConfig.XML_TAG).attr("enable", isEnable())
                .attr("changeType", getChangeType().getType())
                .attr("timeInterval", timeInterval).attr("buttonColor", buttonColor.getRGB())
                .attr("carouselColor", carouselColor.getRGB()).attr("showArrow", isShowArrow());
        getStyleAttr().writeXML(writer);
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        // Every persisted field takes part; the colours, the style and the boxed arrow flag are
        // compared through ComparatorUtils.
        return o instanceof AttrChangeConfig
                && isEnable() == ((AttrChangeConfig) o).isEnable()
                && ComparatorUtils.equals(getButtonColor(), ((AttrChangeConfig) o).getButtonColor())
                && ComparatorUtils.equals(getCarouselColor(), ((AttrChangeConfig) o).getCarouselColor())
                && getChangeType() == ((AttrChangeConfig) o).getChangeType()
                && getTimeInterval() == ((AttrChangeConfig) o).getTimeInterval()
                && ComparatorUtils.equals(getStyleAttr(), ((AttrChangeConfig) o).getStyleAttr())
                && ComparatorUtils.equals(isShowArrow(), ((AttrChangeConfig) o).isShowArrow());
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject rect = JSONObject.create();
        // BUTTON gives "button"; any other type is split by showArrow, with true giving "carousel"
        // and false giving "no_arrow".
        rect.put("type", changeType == AttrChangeType.BUTTON ? "button" : isShowArrow() ? "carousel" : "no_arrow");
        // Only the colour of the active mode is sent; a type other than BUTTON or CAROUSEL gets an
        // empty string.
        switch (changeType) {
            case BUTTON:
                rect.put("color", StableUtils.javaColorToCSSColor(buttonColor));
                break;
            case CAROUSEL:
                rect.put("color", StableUtils.javaColorToCSSColor(carouselColor));
                break;
            default:
                rect.put("color", "");
                break;
        }
        rect.put("style", ChartBaseUtils.getCSSFontJSON(getStyleAttr().getFRFont(), repository));
        // Seconds become milliseconds as a double, e.g. 5 × 1000.0 = 5000.0.
        rect.put("interval", getTimeInterval() * MS);
        return rect;
    }

    @Override
    public boolean useChangeModel() {
        return this.isEnable();
    }
}
