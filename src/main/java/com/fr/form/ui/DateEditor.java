/*
 * Date field that converts between Date objects and text with one pattern. The pattern, yyyy-MM-dd
 * by default, formats Date values for the page in value2Config. When returnDate is on, the same
 * pattern parses submitted text back into a Date. Both settings go to the page config and
 * round-trip through a DateAttr XML tag.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期控件, 按格式显示和解析日期.
 */
public class DateEditor extends FieldEditor {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private String format = DEFAULT_FORMAT;
    /**
     * When false, submitted text is handed back unparsed.
     */
    private boolean returnDate = false;

    @Override
    public String getXType() {
        return "datetime";
    }

    public String getFormatText() {
        return format;
    }

    public void setFormatText(String format) {
        // Null resets the pattern to the default, so format is never null and SimpleDateFormat
        // always gets a pattern.
        this.format = format == null ? DEFAULT_FORMAT : format;
    }

    public boolean isReturnDate() {
        return returnDate;
    }

    public void setReturnDate(boolean returnDate) {
        this.returnDate = returnDate;
    }

    @Override
    public Object value2Config(Object value, CalculatorProvider cal) {
        // Only Date values are formatted, with a new formatter on each call; strings and other
        // values pass through unchanged.
        if (value instanceof Date) {
            return new SimpleDateFormat(format).format((Date) value);
        }
        return value;
    }

    @Override
    public Object dealWithPresentableValue(String value) throws Exception {
        // Null or empty text is returned as is; text the pattern cannot parse throws
        // ParseException to the caller.
        if (value == null || value.length() == 0 || !returnDate) {
            return value;
        }
        return new SimpleDateFormat(format).parse(value);
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        jo.put("format", format);
        if (returnDate) {
            jo.put("returnDate", true);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DateAttr".equals(reader.getTagName())) {
            setFormatText(reader.getAttrAsString("format", DEFAULT_FORMAT));
            this.returnDate = reader.getAttrAsBoolean("returnDate", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The tag is always written, with returnDate added only when true, which matches the false
        // default that readXML falls back to.
        writer.startTAG("DateAttr").attr("format", format);
        if (returnDate) {
            writer.attr("returnDate", true);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DateEditor && super.equals(obj)
                && ComparatorUtils.equals(format, ((DateEditor) obj).format)
                && returnDate == ((DateEditor) obj).returnDate;
    }
}
