/*
 * Holds one column's settings for writing report data to a table: its name, the value that feeds
 * it, whether it belongs to the key, and the skipUnmodified flag. The value is either a plain
 * object or something ColumnRowRelated, such as a cell reference or a group of references.
 * isModified and isDeleted resolve those references through a CalculatorProvider and inspect the
 * WriteCellAble cells they return. readXML and writeXML round-trip the same four settings, and
 * equals, hashCode and clone all work over those same four fields.
 */
package com.fr.write.config;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.Constants;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.write.WriteCellAble;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * This class is to config the specified column.
 */
public class ColumnConfig implements XMLable {
    public static final String XML_TAG = "ColumnConfig";
    private static final long serialVersionUID = -175439445182513293L;
    private String name;
    /**
     * Either a plain object, or a ColumnRowRelated value such as a ColumnRow or ColumnRowGroup;
     * isModified treats the two kinds differently.
     */
    private Object value;
    private boolean key;
    /**
     * Only stored, serialized, compared and cloned here; readXML forces it to true for files in
     * the 7.0 to 7.1 format range.
     */
    private boolean skipUnmodified;

    public ColumnConfig() {

    }

    public ColumnConfig(String columnName, Object value, boolean key) {
        this(columnName, value, key, false);
    }

    public ColumnConfig(String columnName, Object value, boolean key, boolean skipUnmodified) {
        this.name = columnName;
        this.value = value;
        this.key = key;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return name;
    }

    public void setColumnName(String columnName) {
        this.name = columnName;
    }

    public Object getColumnValue() {
        return value;
    }

    public void setColumnValue(Object value) {
        this.value = value;
    }

    /**
     * A value that is not ColumnRowRelated, or one with no related cells, counts as modified.
     * Otherwise the result is true as soon as one related cell, resolved through cal, reports a
     * change. E.g. if the value refers to B2 and C2 and only C2 changed, the loop returns true on
     * the second cell.
     */
    public boolean isModified(CalculatorProvider cal) {

        if (!(value instanceof ColumnRowRelated)) {
            return true;
        } else {
            ColumnRow[] crArray = ((ColumnRowRelated) value).getRelatedColumnRows();


            if (!ArrayUtils.isEmpty(crArray)) {
                for (int i = 0; i < crArray.length; i ++) {
                    if (modifyOrNo(cal.resolveRelateCellElements(crArray[i]))) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Null means not modified. An array is true if any element is, and each element is cast to
     * WriteCellAble. A single cell is modified if it is newly inserted, or if it has an original
     * value that differs from its current value.
     */
    private boolean modifyOrNo(Object value) {
        if (value == null) {
            return false;
        }

        if (value.getClass().isArray()) {
            Object[] wrCellAbleArray = (Object[]) value;
            WriteCellAble[] wCellAble = new WriteCellAble[wrCellAbleArray.length];

            for (int i = 0; i < wrCellAbleArray.length; i++) {
                wCellAble[i] = (WriteCellAble) wrCellAbleArray[i];
            }

            for (int i = 0; i < wCellAble.length; i++) {
                if (modifyOrNo(wCellAble[i])) {
                    return true;
                }
            }

            return false;
        } else {
            if (((WriteCellAble) value).isNewInsert()) {
                return true;
            }

            Object _oriValue = ((WriteCellAble) value).getOriValue();
            Object _value = ((WriteCellAble) value).getValue();

            if (_oriValue == Constants.INIT_NULL) { // 没有原始值，不认为被修改
                return false;
            } else if (_value instanceof FormulaProvider && ComparatorUtils.equals("TFC", ((FormulaProvider) _value).getXmlTag())) {
                return true;
            } else { // 如果两个值都不等, true
                // E.g. original 10 and current 12 gives true; original "A" and current "A" gives
                // false.
                return _oriValue == Constants.INIT_NULL ? false : !ComparatorUtils.equals(_oriValue, _value);
            }
        }
    }
    
    /**
     * Checks the cell that created the current position, taken from cal's locator, rather than
     * this config's value. The result is true if any of that cell's related cells is marked
     * deleted.
     */
    public boolean isDeleted(CalculatorProvider cal) {
        ColumnRow originalCreator = cal.getLocator().getOriginal();
        
        if (originalCreator == null) { // 既然是原格子为空，那么没被删除
            return false;
        }
        
        ColumnRow[] crArray = originalCreator.getRelatedColumnRows();
        if (!ArrayUtils.isEmpty(crArray)) {
            for (ColumnRow cr : crArray) {
                if (deleteOrNo(cal.resolveRelateCellElements(cr))) {
                    return true;
                }
            }
        }
        
        return false;// 其它情况就认为没被删除
    }
    
    /**
     * Objects that are not WriteCellAble are never treated as deleted.
     */
    private boolean deleteOrNoWriteCellAble(Object value) {
        if (value instanceof WriteCellAble) {
            return ((WriteCellAble)value).isDel();
        }
        
        return false;
    }
    //value可能是WriteCellAble对象 或WriteCellAble[] 或WriteCellAble[][] 
    private boolean deleteOrNo(Object value) {
        if (value == null) {
            return false;
        }
        // The recursion covers both one-dimensional and two-dimensional cell arrays; the first
        // deleted element ends the search with true.
        if (value.getClass().isArray()) {
            Object[] wCellAbles = (Object[])value;
            for (int i = 0; i < wCellAbles.length; i++) {
                if (deleteOrNo(wCellAbles[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return deleteOrNoWriteCellAble(value);
        }
    }
    /**
     * 是否是主键
     */
    public boolean isKey() {
        return key;
    }

    /**
     * 跳过没修改的格子
     * @return 是否跳过。
     */
    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    public void setSkipUnmodified(boolean skipUnmodified) {
        this.skipUnmodified = skipUnmodified;
    }

    /**
     * 打印
     * @return 打印主键 例如"* EMP_NO:10082"或"NAME:10082" (EMP_NO主键 * ，第二个格子内容ColumnRow[10,8])
     */
    public String toString() {
        return (key ? "* " : "") + name + ":" + value;
    }

    /**
     * 读XML
     * @param reader 读XML
     */
    public void readXML(XMLableReader reader) {
        Object v = null;
        // readXML runs once for the element's attributes and again for each child node. The
        // attribute pass sets name, key and skipUnmodified, and the child pass sets the value.
        if (reader.isAttr()) {
            // name和isKey都作为属性读取
            String n = reader.getAttrAsString("name", null);
            // A missing name attribute keeps the current name rather than clearing it.
            if (n != null) {
                name = n;
            }
            this.key = reader.getAttrAsBoolean("isKey", false);
            // Versions after 7.0 but not after 7.1 force the flag on; every other version reads
            // the attribute, which defaults to false.
            if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()
                    && !reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_1_XML_VERSION()) {
                this.skipUnmodified = true;
            } else {//其它版本 走配置
                this.skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            }
        }
        
        // The child's tag picks how the value is read, matching the forms writeXML emits; an
        // unrecognised tag leaves an empty string as the value.
        if (reader.isChildNode()) {
            String name = reader.getTagName();

            if ("ColumnRow".endsWith(name)) {
                // Missing column or row attributes default to 0.
                v = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
            } else if (ColumnRowGroup.XML_TAG.endsWith(name)) {
                v = reader.readXMLObject(new ColumnRowGroup());
            } else if ("Parameter".equals(name)) {
                v = StableXMLUtils.readParameter(reader);
            } else if ("Object".equals(name) || "O".equals(name)) {
                v = GeneralXMLTools.readObject(reader);
            } else {
                v = "";
            }
            setColumnValue(v);
        }
    }

    /**
     * 写XML
     * @param writer 写XML
     */
    public void writeXML(XMLPrintWriter writer) {
        // Attributes come first, then exactly one child element that carries the value.
        writer.startTAG(XML_TAG)
                .attr("name", name)
                .attr("isKey", key)
                .attr("skipUnmodified", skipUnmodified);

        // Anything that is not a cell reference, a reference group or a parameter falls through to
        // the generic object writer.
        if (value instanceof ColumnRow) {
            ColumnRow cr = (ColumnRow) value;

            StableXMLUtils.writeColumnRow(writer, cr);
        } else if (value instanceof ColumnRowGroup) {
            ColumnRowGroup crg = (ColumnRowGroup) value;

            crg.writeXML(writer);
        } else if (value instanceof ParameterProvider) {
            StableXMLUtils.writeParameter(writer, (ParameterProvider) value);
        } else {
            GeneralXMLTools.writeObject(writer, value);
        }

        writer.end();
    }

    /**
     * 哈希值
     * @return 哈希值
     */
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal configs hash alike.
        return AssistUtils.hashCode(key, skipUnmodified, name, value);    
    }

    /**
     * 是否相等
     * @param obj ColumnConfig对象
     * @return 前者等于后者则true,否则false.所有变量相等是指value,name,isKey,skipUnmodified相等
     */
    public boolean equals(Object obj) {
        return obj instanceof ColumnConfig
                && ((ColumnConfig) obj).key == this.key
                && ((ColumnConfig) obj).skipUnmodified == this.skipUnmodified
                && ComparatorUtils.equals(((ColumnConfig) obj).name, this.name)
                && ComparatorUtils.equals(((ColumnConfig) obj).value, this.value);
    }

    public Object clone() throws CloneNotSupportedException{
        // super.clone copies all fields shallowly. value is then replaced by the result of
        // StableUtils.cloneObject, while the String name is shared.
        ColumnConfig cc = (ColumnConfig)super.clone();
        cc.key = this.key;
        cc.skipUnmodified = this.skipUnmodified;
        cc.name = this.name;
        cc.value = StableUtils.cloneObject(this.value);
        return cc;
    }
}
