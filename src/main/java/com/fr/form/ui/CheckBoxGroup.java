/*
 * Models a group of check boxes whose selected values are returned either as an array or as one
 * string joined by a delimiter, with optional start and end symbols. createJSONConfig sends only
 * non-default settings to the web widget. readXML and writeXML persist the same settings through
 * an RAAttr tag and a ChooseAll tag. toImage draws every dictionary entry with a checked or
 * unchecked icon for static output. A value is matched against entries directly, or, when it is a
 * string containing the delimiter, it is first split into an FArray.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CheckBoxGroup extends ButtonGroup {

    private String delimiter = ",";
    /**
     * True means values are returned as an array; isReturnString and setReturnString expose the
     * inverse of this flag.
     */
    private boolean returnArray = true;
    private boolean chooseAll = false;

    /**
     * Both are empty by default, and an empty symbol is neither sent to the web config nor written
     * to XML.
     */
    private String startSymbol = StringUtils.EMPTY, endSymbol = StringUtils.EMPTY;

    /**
     * Pixel gap between an icon and its label, also added between wrapped rows.
     */
    private static final int STRING_GAP = 2;
    /**
     * Pixel margin before the first item of each row and after each label.
     */
    private static final int CHECKBOX_GAP = 10;

    @Override
    public String getXType() {
        return "checkboxgroup";
    }

    public boolean isChooseAll() {
        return chooseAll;
    }
    
    public void setChooseAll(boolean chooseAll) {
        this.chooseAll = chooseAll;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getStartSymbol() {
        return startSymbol;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    public boolean isReturnString() {
        return !this.returnArray;
    }

    public void setReturnString(boolean returnString) {
        this.returnArray = !returnString;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        //java里面的属性，就直接赋给web js对象
        if (isChooseAll()) {
            jo.put("chooseAll", true);
        }
        if(this.returnArray) {
            jo.put("returnArray", true);
        }
        // The default comma is never sent, so the client receives no delimiter key in that case.
        if (!ComparatorUtils.equals(this.delimiter, ",")) {
            jo.put("delimiter", delimiter);
        }
        if(StringUtils.isNotEmpty(this.startSymbol)) {
            jo.put("startSymbol", this.startSymbol);
        }
        if(StringUtils.isNotEmpty(this.endSymbol)) {
            jo.put("endSymbol", this.endSymbol);
        }
        // 把依赖的web属性存入json, 下拉刷新时比较依赖变了没
        if (!ArrayUtils.isEmpty(dependence(cal))) {
            jo.put("dependence", dependence(cal));
        }
        return jo;
    }

    @Override
    public BufferedImage toImage(Object o, int width, int height, Style style, Calculator cal) {
        BufferedImage bufferImage = CoreGraphHelper.createBufferedImage(width, height);
        Graphics g = bufferImage.getGraphics();
        Rectangle bounds = new Rectangle(0, 0, width, height);

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        Dictionary dict = this.getDictionary();

        // Without a dictionary there is nothing to draw, and the caller gets null instead of a
        // blank image.
        if (dict == null) {
            return null;
        }
        if (o instanceof ResultFormula) {
            o = ((ResultFormula) o).getResult();
        }

        Iterator iter = dict.entrys(cal);

        // Entries are drawn onto a separate image of the same size, which is then painted onto the
        // white background image.
        BufferedImage tempImg = CoreGraphHelper.createBufferedImage(bounds.width, bounds.height);
        Graphics2D tempGraphics = tempImg.createGraphics();
        // The same value 96 is given to applyResolutionNP here and to getLineTextList when
        // wrapping, so measuring and wrapping use the same font size.
        Font font = style.getFRFont().applyResolutionNP(96);
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        paintImageMoved(fm, tempGraphics, iter, o, tempImg, font, style, bounds.width);
        GraphHelper.paintImageMoved(g, bounds.width, bounds.height, tempImg, 1);
        return bufferImage;
    }

    private void paintImageMoved(FontMetrics fm, Graphics2D tempGraphics, Iterator iter, Object o, BufferedImage tempImg, Font font, Style style, double width) {
        // Items are laid out left to right, and a row wraps after getColumnsInRow() items; a count
        // of zero or less never wraps by count. For example, the first icon sits at x=10 and its
        // label at 10+13+2=25; with a 40-pixel label, the next icon starts at 25+40+10=75.
        int stringX = CHECKBOX_GAP;
        int mod = getColumnsInRow();
        int stringY = fm.getHeight() / 2;
        int i = 0;

        while (iter.hasNext()) {
            // A new row resets x to the left margin and moves y down by one text line plus
            // STRING_GAP.
            if (mod > 0 && i >= mod) {
                stringX = CHECKBOX_GAP;
                stringY += fm.getHeight();
                stringY += STRING_GAP;
                i = 0;
            }
            Dictionary.MV mv = (Dictionary.MV) iter.next();
            Image image = getCheckBoxImage(o, mv);
            tempGraphics.drawImage(image, stringX, stringY, null);
            stringX += CheckBox.IMAGE_WIDTH;

            stringX += STRING_GAP;
            String str = String.valueOf(mv.getView());
            // A label is wrapped to the width left to the right of its icon. Each line after the
            // first lowers y by one text line, and because y is not restored, later items in the
            // same row are drawn at the lowered y.
            List lineStringList = BaseUtils.getLineTextList(str, style, font, width - stringX, 96);
            int size = lineStringList.size();

            for (int h = 0; h < size; h++) {
                String lineString = (String) lineStringList.get(h);
                if (h != 0) {
                    stringY += fm.getHeight();
                }

                paintShowValue(lineString, tempGraphics, font, fm, stringX, stringY);
            }

            // x advances by the width of the whole unwrapped label, not by the widest wrapped
            // line.
            stringX += fm.stringWidth(str);
            stringX += CHECKBOX_GAP;
            i++;
        }
        tempImg.flush();
    }

    private Image getCheckBoxImage(Object o, Dictionary.MV mv) {
        // With the default comma, a string such as "a,b" becomes an FArray of a and b, so an entry
        // whose model is b is drawn checked.
        o = convertStringToFArray(o);
        if(o instanceof FArray) {
            return dealFArray((FArray) o, mv);
        }
        // A single value checks an entry only when it equals the entry's model; the view text is
        // not compared.
        return ComparatorUtils.equals(o, mv.getModel()) ? CheckBox.CHECK_ON : CheckBox.CHECK_OFF;
    }

    private Image dealFArray(FArray f, Dictionary.MV mv) {
        int length = f.length();
        for(int i = 0; i < length; i++) {
            if(ComparatorUtils.equals(f.elementAt(i), mv.getModel())) {
                return CheckBox.CHECK_ON;
            }
        }
        return CheckBox.CHECK_OFF;
    }

    private Object convertStringToFArray(Object o) {
        if(o instanceof String && ((String) o).contains(this.delimiter)) {
            // Pattern.quote makes the delimiter literal, so a | or . is not read as regex syntax.
            // A string without the delimiter stays a plain string.
            String[] arr = ((String) o).split(Pattern.quote(this.delimiter));
            o = new FArray(arr);
        }
        return o;
    }

    private void paintShowValue(String showValue, Graphics imgGraph, Font font, FontMetrics fm, int horizontalPlacement, int verticalPlacement) {
        // Color and font are saved here and restored after drawing, so the graphics state is
        // unchanged for the next item.
        Color tempColor = imgGraph.getColor();
        Font tempFont = imgGraph.getFont();
        imgGraph.setFont(font);
        imgGraph.setColor(Color.BLACK);
        // Text is always black here, with its baseline half a line plus STRING_GAP below
        // verticalPlacement.
        imgGraph.drawString(showValue, horizontalPlacement, verticalPlacement + fm.getHeight() / 2 + STRING_GAP);
        imgGraph.setColor(tempColor);
        imgGraph.setFont(tempFont);
    }

	@Override
	public Object dealWithPresentableValue(String value) throws Exception {
		// Only a string that both starts with [ and ends with ] is JSON-decoded, for example
		// ["a","b"]; anything else, including null, is returned unchanged.
		if(value != null && value.startsWith("[") && value.endsWith("]")){
			return JSONUtils.jsonDecode(value);
		}
		return value;
	}

    /**
     * 读取
     * @param reader 读取
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            // The presence of RAAttr alone switches to string mode, and its isArray attribute is
            // not read. Any missing delimiter, start or end attribute keeps the current value.
            if("RAAttr".equals(reader.getTagName())) {
                this.returnArray = false;
                if( reader.getAttrAsString("delimiter", null) != null){
                    this.delimiter = reader.getAttrAsString("delimiter", null);
                }
                if(reader.getAttrAsString("start", null) != null) {
                    this.startSymbol = reader.getAttrAsString("start", null);
                }
                if(reader.getAttrAsString("end", null) != null) {
                    this.endSymbol = reader.getAttrAsString("end", null);
                }
            } else if("ChooseAll".equals(reader.getTagName())) {
                // ChooseAll carries no attributes; its presence alone turns the option on.
                this.setChooseAll(true);
            }
        }
    }

    /**
     * 写入
     * @param writer 写入对象
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // RAAttr is written only in string mode, which matches readXML treating any RAAttr as
        // string mode. A comma delimiter and empty symbols are left out.
        if(!this.returnArray) {
            writer.startTAG("RAAttr").attr("isArray", this.returnArray);
            if(!",".equals(this.delimiter)) {
                writer.attr("delimiter", this.delimiter);
            }
            if(StringUtils.isNotEmpty(this.startSymbol)) {
                writer.attr("start", this.startSymbol);
            }
            if(StringUtils.isNotEmpty(this.endSymbol)) {
                writer.attr("end", this.endSymbol);
            }
            writer.end();
        }
        if(this.isChooseAll()){
            writer.startTAG("ChooseAll").end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality adds the delimiter and return mode to the superclass comparison; the start and
        // end symbols and chooseAll take no part.
        return obj instanceof CheckBoxGroup
               && super.equals(obj)
               && ComparatorUtils.equals(delimiter, ((CheckBoxGroup) obj).delimiter)
               && this.returnArray == ((CheckBoxGroup) obj).returnArray;
    }

    @Override
    public String getDataBindDefaultValue(CalculatorProvider cp) {
        if (widgetValue == null) {
            // An empty WidgetValue is created on first use so executeResult has an object to run
            // on.
            setWidgetValue(new WidgetValue());
        }
        Object defaultValue = widgetValue.executeResult(cp);

        // The raw result is formatted by parseDefaultValue, which passes the symbols and delimiter
        // to WidgetValueUtils.processDefaultValue.
        return parseDefaultValue(defaultValue);
    }

    /**
     * 将数组已特定的格式转为String
     *
     * @return 格式化好的值
     */
    @Override
    public String parseDefaultValue(Object value) {
        return WidgetValueUtils.processDefaultValue(value,
                startSymbol, endSymbol, delimiter);
    }

    @Override
    public boolean supportMultiple() {
        // Always reports multi-value support, unlike ComboBox.
        return true;
    }

	@Override
	public String getFormatText() {
		return StringUtils.EMPTY;
	}

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(delimiter, startSymbol, endSymbol, returnArray) + super.hashCode();
    }
}
