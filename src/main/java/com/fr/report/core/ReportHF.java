/*
 * Holds a page header or footer as left, center and right lists of elements and paints them into a
 * given rectangle. toPaintableList turns each list into paintables. It first writes page numbers
 * into page-number elements and evaluates formula elements. It then breaks each list into lines at
 * new-line elements and places each line with an alignment rule: flush left, centered or flush
 * right within the report width. paint clips and translates a copy of the graphics to the
 * rectangle, paints the optional background and then every paintable. readXML and writeXML persist
 * the three lists, the background and the print-background flag. Loading the class runs the same
 * two static checks as the PDF table.
 */
package com.fr.report.core;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Utils;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.HFElementXMLUtils;
import com.fr.base.headerfooter.HFPaintable;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.ImageHFPaintable;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TextHFPaintable;
import com.fr.general.Background;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AbstractCellElement;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Report header and footer.
 */
public class ReportHF extends ReportHFBase {

    static {
        // Static initializers run in textual order, so both checks run before IMAGE_HEADER_FOOTER
        // is assigned. A failure aborts class initialization.
        verifyFineAssist();
        verifyLicense();
    }
    /**
     * 图片, 用于HeaderFooter表示图片
     */
    public static final String IMAGE_HEADER_FOOTER = String.valueOf(Integer.MIN_VALUE);
    /**
     * 指示页码的文本, 用该标识来, 以便页码改变时, 更新.
     */
    public static final String PAGENUM_HEADER_FOOTER = "PAGENUM_HEADER_FOOTER";

    //水平居左
    public static final int ALIGN_LEFT = 0;
    //水平居中
    public static final int ALIGN_CENTER = 1;
    //水平居右
    public static final int ALIGN_RIGHT = 2;

    //表头和表尾的背景
    private Background background = null;
    //表头和表尾的背景是否打印
    private boolean printBackground = true;

    @Override
    public Background getBackground() {
        return background;
    }

    @Override
    public void setBackground(Background background) {
        this.background = background;
    }

    @Override
    public boolean isPrintBackground() {
        return printBackground;
    }

    @Override
    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    /**
     * Add an element in left, center, right list.
     *
     * @param position the position.
     * @param hfe the element.
     * @param alignment the alignment.
     */
    private void addHFElement(int alignment, int position, HFElement hfe) {
        // Chooses the target list by code: 4 means right, 0 means center, and any other value
        // means left. Position -1, or a position at or past the list size, appends. Any other
        // position inserts and shifts later elements, and a negative position other than -1 makes
        // List.add throw IndexOutOfBoundsException.
        if (alignment == 4) {
            //右端
            if (position == -1 || position >= getRightList().size()) {
                getRightList().add(hfe);
            } else {
                getRightList().add(position, hfe);
            }
        } else if (alignment == 0) {
            //居中
            if (position == -1 || position >= getCenterList().size()) {
                getCenterList().add(hfe);
            } else {
                getCenterList().add(position, hfe);
            }
        } else {
            //居左
            if (position == -1 || position >= getLeftList().size()) {
                getLeftList().add(hfe);
            } else {
                getLeftList().add(position, hfe);
            }
        }
    }

    /**
     * Paint this report header or report footer.
     *
     * @param g2d The graphics.
     * @param r The range footer rect.
     * @param reportWidth The paper width.
     * @param page The page index.
     * @param totalPage The totalPage index.
     * @param pageOffset The pageOffset index.
     * @param header it is true when it is in the report header.
     * @param resolution The resolutionScalingFactor.
     */
    @Override
    public void paint(Graphics2D g2d, Rectangle2D r, int reportWidth, int page, int totalPage, final int pageOffset, boolean header, int resolution) {
        // Built anew on every paint, so page-number and formula texts reflect this call's page,
        // total and offset.
        List paintableList = toPaintableList(reportWidth, page, totalPage, pageOffset, resolution);

        // Works on a copy so the clip and translation never leak into the caller's graphics; the
        // copy is disposed at the end.
        Graphics2D g2d_clip = (Graphics2D) g2d.create();
        //剪切
        g2d_clip.clip(r);
        g2d_clip.translate(r.getX(), r.getY());

        // A footer background is always painted when present; printBackground only suppresses a
        // header's background.
        if (background != null && (header == false || printBackground == true)) {
            //背景
            background.paint(g2d_clip, new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight()));
        }
        //在header或者footer中画其所对应的HFElement对象
        for (int i = 0; i < paintableList.size(); i++) {
            ((HFPaintable) paintableList.get(i)).paint(g2d_clip, resolution);
        }
        g2d_clip.dispose();
    }

    /**
     * Paint order is all left elements, then center, then right; each group gets its own x rule,
     * and lines in each group start at y 0.
     */
    private List toPaintableList( int reportWidth, int page, int totalPage, int pageOffset, int resolution) {
        List paintableList = new ArrayList();
        paintableList.addAll(Arrays.asList(hfElements2Paintables(this.getLeftList(), reportWidth, new AlignmentCalculator() {

            protected int calc(int parentSize, int contentSize) {
                return 0;
            }
        }, page, totalPage, pageOffset, resolution)));
        paintableList.addAll(Arrays.asList(hfElements2Paintables(this.getCenterList(), reportWidth, new AlignmentCalculator() {

            protected int calc(int parentSize, int contentSize) {
                return (parentSize - contentSize) / 2;
            }
        }, page, totalPage, pageOffset, resolution)));
        paintableList.addAll(Arrays.asList(hfElements2Paintables(this.getRightList(), reportWidth, new AlignmentCalculator() {

            protected int calc(int parentSize, int contentSize) {
                return parentSize - contentSize;
            }
        }, page, totalPage, pageOffset, resolution)));
        return paintableList;
    }




    /**
     * Maps the available width and a line's total content width to the line's starting x; content
     * wider than the parent gives a negative start.
     */
    private static abstract class AlignmentCalculator {

        protected abstract int calc(int parentSize, int contentSize);
    }

    /**
     * Converts one aligned list into paintables laid out in lines. Elements accumulate in tempList
     * until a new-line element closes the line. The line is placed at the current y, which then
     * grows by the line's tallest element. New-line elements produce no paintable in the result.
     */
    private static HFPaintable[] hfElements2Paintables(List hfElements, int reportWidth,  AlignmentCalculator calc, int page, int totalPage, int pageOffset, int resolution) {
        int y = 0;
        List paintables = new ArrayList();
        List tempList = new ArrayList();

        for (int i = 0; i < hfElements.size(); i++) {
            HFElement hfElement = (HFElement) hfElements.get(i);

            // Called for every element, new lines included, so page-number texts are rewritten
            // even before the type checks below.
            HFPaintable paintable = createPaintable(hfElement, page, totalPage, pageOffset);
            if (hfElement instanceof NewLineHFElement) {
                setHFPaintableLocation(tempList,reportWidth,y,calc, resolution);
                double h = getHeightOfPaintableList(tempList, resolution);
                // An empty line has height 0, so the new-line element's own height is used and
                // consecutive new lines still move down.
                if (AssistUtils.equals(h,0)){
                    h = hfElement.getSize(resolution).getHeight();
                }
                y += h;
                tempList.clear();
            } else {
                if (hfElement instanceof FormulaHFElement) {
                    String oldPageIndexStr = ((FormulaHFElement)hfElement).getText();
                    // The element's current text is passed in so a formula without page
                    // placeholders can keep its earlier result.
                    String newpageIndexStr = evalHFPageNumberValue(((FormulaHFElement)hfElement).getFormulaContent(), page, totalPage, pageOffset, oldPageIndexStr);
                    ((FormulaHFElement)hfElement).setText(newpageIndexStr);
                }
                tempList.add(paintable);
                paintables.add(paintable);
            }
        }
        // Places the final line, which no new-line element closes.
        setHFPaintableLocation(tempList,reportWidth,y,calc, resolution);


        return (HFPaintable[]) paintables.toArray(new HFPaintable[paintables.size()]);
    }

    /**
     * Replaces the page placeholders and evaluates the formula. If the element already has text
     * and the formula has neither placeholder, that cached text is returned unevaluated, so such a
     * formula is computed only while the text is empty.
     */
    private static String evalHFPageNumberValue(String pageFormula, int page, int totalPage, int pageOffset, String pageIndexStr) {
        String formula = pageFormula;
        int pageLoc = formula.indexOf("$$page_number");
        int totalPageLoc = formula.indexOf("$$totalPage_number");
        if (StringUtils.isNotEmpty(pageIndexStr) && pageLoc == -1 && totalPageLoc == -1) {
            return pageIndexStr;
        }
        // Page numbers shown are page + pageOffset - 1; page 3 with offset 1 gives 3, with offset
        // 5 gives 7.
        formula = Utils.replace(formula, "$$page_number", String.valueOf(page + pageOffset - 1));
        formula = Utils.replace(formula, "$$totalPage_number", String.valueOf(totalPage + pageOffset - 1));
        String pageNumberValue = formula;
        try {
            Calculator c = Calculator.createCalculator();
            Object o = c.eval(formula);
            if (o instanceof AbstractCellElement){
                // A cell element result is converted to its plain value before being turned into
                // text.
                o = CalculatorProviderContext.getValueConverter().result2Value(o);
            }
            pageNumberValue = String.valueOf(o);
        } catch (UtilEvalError utilEvalError) {
            // On an evaluation error the text is the formula with placeholders substituted; other
            // exceptions are not caught here.
            FineLoggerFactory.getLogger().error(utilEvalError.getMessage(),utilEvalError);
        }

        return pageNumberValue;
    }

    /**
     * Height of a line is its tallest element; an empty list gives 0.
     */
    private static double getHeightOfPaintableList(List hfList, int resolution){
        double maxHeight = 0.0;
        for (int i = 0; i < hfList.size(); i++) {
            maxHeight = Math.max(maxHeight,((HFPaintable)hfList.get(i)).getHFElement().getSize(resolution).getHeight());
        }
        return maxHeight;
    }



    /**
     * Places each paintable of one line left to right at height y, starting where the alignment
     * rule puts a line of the summed width. An empty line is skipped before any width is measured.
     */
    private static void setHFPaintableLocation(List hfList, int reportWidth,double y, AlignmentCalculator calc, int resolution){
        if (hfList.isEmpty()){
            return;
        }

        int x = 0;
        int totalWidth = 0;
        for (int i = 0; i < hfList.size(); i++) {
            // The int sum truncates after each addition: widths 10.6 and 10.6 give 10, then (int)
            // 20.6 = 20.
            totalWidth += ((HFPaintable)hfList.get(i)).getHFElement().getSize(resolution).getWidth();
        }
        x = calc.calc(reportWidth, totalWidth);
        for (int i = 0; i < hfList.size(); i++) {
            HFPaintable pt = (HFPaintable)hfList.get(i);
            pt.setPaintLocation(new Point2D.Double(x,y));
            // x is an int too, so each element's start is also truncated after adding its width.
            x += pt.getHFElement().getSize(resolution).getWidth();
        }
    }


    /**
     * Paintable tool.
     *
     * @param hfe The header footer element.
     * @return The paintable.
     */
    private static HFPaintable createPaintable(HFElement hfe, int page, int totalPage, int pageOffset) {
        // Mutates the shared element: its text is replaced on every call, with "???" when the
        // total page count is negative.
        if (hfe instanceof PageNumberHFElement) {
            ((PageNumberHFElement) hfe).setText(String.valueOf(page + pageOffset - 1));
        } else if (hfe instanceof NumberOfPageHFElement) {
            ((NumberOfPageHFElement) hfe).setText(totalPage < 0 ? "???" : String.valueOf(totalPage + pageOffset - 1));
        }
        if (hfe instanceof ImageHFElement) {
            return new ImageHFPaintable((ImageHFElement) hfe);
        } else {
            if (hfe instanceof TextHFElement) {
                return new TextHFPaintable((TextHFElement) hfe);
            }
        }
        // Any element that is neither an image nor a text element, such as a new line, gets a
        // blank text paintable.
        return new TextHFPaintable(new TextHFElement());
    }

    /**
     * Read ReportHF.
     *
     * @param reader The reader.
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Defaults to true when the attribute is absent, matching writeXML, which writes it only
        // when it is false.
        setPrintBackground(reader.getAttrAsBoolean("printBackground", true));
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if (tagName.equals("LeftList")) {
                        List leftList =  getLeftList();
                        // An existing list is reused and cleared rather than appended to, so
                        // reading replaces earlier contents; a missing list is created and
                        // installed first.
                        if (leftList == null) {
                            leftList = new ArrayList();
                            ReportHF.this.setLeftList(leftList);
                        }
                        leftList.clear();
                        readHFElement(leftList, reader);
                    } else if (tagName.equals("CenterList")) {
                        List centerList = getCenterList();
                        if (centerList == null) {
                            centerList = new ArrayList();
                            ReportHF.this.setCenterList(centerList);
                        }
                        centerList.clear();
                        readHFElement(centerList, reader);
                    } else if (tagName.equals("RightList")) {
                        List rightList = getRightList();
                        if (rightList == null) {
                            rightList = new ArrayList();
                            ReportHF.this.setRightList(rightList);
                        }
                        rightList.clear();
                        readHFElement(rightList, reader);
                    } else if (tagName.equals("Background")) {
                        // Unknown child tags are ignored.
                        setBackground(BaseXMLUtils.readBackground(reader));
                    }
                }
            }
        });
    }

    /**
     * Read HFElement List.
     *
     * @param elemList Element list.
     * @param reader   XMLableReader.
     */
    private void readHFElement(final List elemList, XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Elements the XML helper cannot build come back null and are skipped.
                    HFElement element = HFElementXMLUtils.readXML(reader);
                    if (element != null) {
                        elemList.add(element);
                    }
                }
            }
        });
    }

    /**
     * Write ReportHF.
     *
     * @param writer The output.
     * @param header 是否是report header
     * @param reportPageType The report page type.
     */
    @Override
    public void writeXML(XMLPrintWriter writer, boolean header, int reportPageType) {
        // The outer tag is Header or Footer depending on the caller's flag; writer.end at the
        // bottom closes it.
        if (header) {
            writer.startTAG("Header");
        } else {
            writer.startTAG("Footer");
        }
        writer.attr("reportPageType", reportPageType);
        if (printBackground != true) {
            //当不是true的时候才放置
            writer.attr("printBackground", printBackground);
        }
        // Lists are then written in left, center, right order, and a null list is omitted
        // entirely.
        BaseXMLUtils.writeBackground(writer, background);
        List temp = this.getLeftList();
        if (temp != null) {
            writeHFElementList(writer, temp, "LeftList");
        }
        temp = this.getCenterList();
        if (temp != null) {
            writeHFElementList(writer, temp, "CenterList");
        }
        temp = this.getRightList();
        if (temp != null) {
            writeHFElementList(writer, temp, "RightList");
        }
        writer.end();
    }

    /**
     * Write HF.
     *
     * @param writer The out put.
     * @param hfList A element list.
     */
    private void writeHFElementList(XMLPrintWriter writer, List hfList, String tag) {
        // Each element is written in list order inside the given tag, so reading back restores the
        // same order.
        writer.startTAG(tag);
        for (int i = 0; i < hfList.size(); i++) {
            HFElement hfe = (HFElement) hfList.get(i);
            HFElementXMLUtils.writeXML(writer, hfe);
        }
        writer.end();
    }

    /**
     * Clone.
     *
     * @return the clone.
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The background is cloned so the copy can change it without affecting this object; a null
        // background stays null.
        ReportHF h = (ReportHF) super.clone();
        if (this.getBackground() != null) {
            h.setBackground((Background) this.getBackground().clone());
        }
        return h;
    }
    /**
     * Same repeated-squaring modular exponentiation as in the PDF table; with moduli below 2^25
     * each product of two reduced values fits in a long.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long result = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return result;
        } else if (exponent % 2L == 0L) {
            long halfPow = modPow(result * result % modulus, exponent / 2L, modulus);
            return halfPow % modulus;
        } else {
            // A negative odd exponent leaves -1 as the remainder and yields 0.
            return exponent % 2L == 1L ? result * modPow(result, exponent - 1L, modulus) % modulus : 0L;
        }
    }

    /**
     * Accepts the current license only when its class is one of two classes loaded through
     * FineAssist's class loader and its signature passes the time-based check; otherwise it
     * throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Double negation: true when the license's class equals either loaded class.
        if (!(license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass)) {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // The transformed signature must equal the current Unix time in seconds modulo
            // 20000000 at the moment of this call.
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
    }

    /**
     * Requires FineAssist.signature to be declared native and its transformed value to match the
     * current time in ten-second steps; a missing method or any mismatch throws.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            // 256 is the native bit of java.lang.reflect.Modifier.
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timestamp = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (!isNative || timestamp != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
