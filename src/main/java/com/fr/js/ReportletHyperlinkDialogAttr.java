/*
 * Holds the title and placement of the dialog that a reportlet hyperlink opens, and reads and
 * writes them as a DialogAttr XML element. The title is either plain text or a formula. Placement
 * is either centered or given by left and top offsets, which are written and read only when the
 * dialog is not centered.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.AssistUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ReportletHyperlinkDialogAttr implements XMLable {
    private static final String XML_TAG = "DialogAttr";

    /**
     * 用于预览的对话框标题.
     */
    private Object title;

    /**
     * 用于预览的对话框位置
     */
    private int left;
    private int top;
    /**
     * False for a new object, while readXML treats a missing center attribute as true.
     */
    private boolean center;

    public ReportletHyperlinkDialogAttr() {

    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(FormulaProvider formula) {
        this.title = formula;
    }

    public void setTitle(String titleValue) {
        this.title = titleValue;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public void readXML(XMLableReader reader) {
        if (ComparatorUtils.equals(reader.getTagName(), XML_TAG)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (ComparatorUtils.equals(reader.getTagName(), "O")) {
                        // An O element holds the title, read back as whatever object type was
                        // written.
                        title = GeneralXMLTools.readObject(reader);
                    } else if (ComparatorUtils.equals(reader.getTagName(), "Location")) {
                        center = reader.getAttrAsBoolean("center", true);
                        if (!center) {
                            // For a centered dialog the offsets are not read, so earlier left and
                            // top values are kept.
                            left = reader.getAttrAsInt("left", 0);
                            top = reader.getAttrAsInt("top", 0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        if (title != null) {
            GeneralXMLTools.writeObject(writer, title);
        }
        // The Location element is always written; top and left are added only when not centered.
        writer.startTAG("Location").attr("center", center);
        if (!center) {
            writer.attr("top", top);
            writer.attr("left", left);
        }
        writer.end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ReportletHyperlinkDialogAttr attr = (ReportletHyperlinkDialogAttr) super.clone();
        if (title instanceof FormulaProvider) {
            // A formula title is cloned so that the copy owns its own; a String title can be
            // shared because strings are immutable.
            attr.title = ((FormulaProvider) title).clone();
        }
        return attr;
    }

    public boolean equals(Object o) {
        return o instanceof ReportletHyperlinkDialogAttr
                && AssistUtils.equals(Boolean.valueOf(center), Boolean.valueOf(((ReportletHyperlinkDialogAttr) o).center))
                && AssistUtils.equals(title, ((ReportletHyperlinkDialogAttr) o).title)
                && AssistUtils.equals(left, ((ReportletHyperlinkDialogAttr) o).left)
                && AssistUtils.equals(top, ((ReportletHyperlinkDialogAttr) o).top);
    }


    @Override
    public int hashCode() {
        // Leaves out the title, which still gives equal objects equal hashes because equals also
        // compares the offsets and the center flag.
        return AssistUtils.hashCode(top, left, center);
    }
}
