/*
 * Lays out rich text, parsed into lowagie elements, as a vertical stack of blocks, and paints or
 * exports that stack. add turns paragraphs, list items and tables into PdfBlock objects,
 * flattening lists into their items. getHeight measures the stack with collapsed margins and the
 * style's spacing, and draw uses that measure for vertical alignment, paints each block at its
 * offset, then empties the list. Loading the class first runs a native-signature check and a
 * license check, and either one throws on failure.
 */
package com.fr.report.core;

import com.fr.Container;
import com.fr.base.Style;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.unit.PT;
import com.fr.third.v2.lowagie.text.Element;
import com.fr.third.v2.lowagie.text.Paragraph;
import com.fr.third.v2.lowagie.text.html.IndentAttribute;
import com.fr.third.v2.lowagie.text.pdf.PdfPTable;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PdfContainer implements Container {

    // pdfBlocks包含每一个列表项的多个PdfTable与PdfParagraph
    protected List<PdfBlock> pdfBlocks;

    /**
     * Drawing offsets used by draw: x is reset to the left padding for each block, and y is
     * advanced down the stack.
     */
    private float x = 0f, y = 0f;
    /**
     * width is handed to every new block as its available width, and height is the box height that
     * vertical alignment centres or bottoms the content within.
     */
    protected float width, height;

    private Style style;
    /**
     * Used to convert the style's point values to pixels, and passed on to tables.
     */
    private int resolution;


    public List<PdfBlock> getPdfBlocks() {
        return pdfBlocks;
    }

    public PdfContainer(float width, float height, Style style, int resolution) {
        pdfBlocks = new ArrayList<PdfBlock>();
        this.width = width;
        this.height = height;
        this.style = style;
        this.resolution = resolution;
    }

    /**
     * Returns true only when the element was turned into blocks, and false for unsupported types
     * or when conversion throws. Blocks are appended in call order, which is the order draw stacks
     * them.
     */
    public boolean add(Element element) {
        // A null style is replaced once with the default instance, so later calls and draw reuse
        // it.
        if (style == null) {
            style = Style.getInstance();
        }
        try {
            switch (element.type()) {
                case Element.PARAGRAPH:
                    PdfParagraph pdfParagraph = new PdfParagraph(width, 0f);
                    Paragraph p = (Paragraph) element;
                    pdfParagraph.getOtherAttribute(p);
                    for (Iterator j = p.iterator(); j.hasNext(); ) {
                        Element row = (Element) j.next();
                        pdfParagraph.add(row, style);
                    }
                    pdfBlocks.add(pdfParagraph);
                    break;

                case Element.LIST:
                    com.fr.third.v2.lowagie.text.List list = (com.fr.third.v2.lowagie.text.List) element;
                    // The list's indentation is normalized before its items are converted, so the
                    // items get the normalized indentation.
                    if (list.isAlignindent()) {
                        list.normalizeIndentation();
                    }
                    ArrayList items = list.getList();
                    // Each item goes back through add, so nested lists flatten into one sequence
                    // of blocks and the list itself adds no block.
                    for (Object anItem : items) {
                        Element item = (Element) anItem;
                        add(item);
                    }
                    break;

                case Element.LISTITEM:
                    PdfParagraph listItem = new PdfParagraph(width, 0f);
                    listItem.add(element, style);
                    pdfBlocks.add(listItem);
                    break;

                case Element.PTABLE:
                    PdfTable pdfTable = new PdfTable(width, style, resolution);
                    pdfTable.addPdfPTable((PdfPTable) element);
                    pdfBlocks.add(pdfTable);
                    break;

                default:
                    return false;
            }
            return true;
        } catch (Exception exp) {
            FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
        }

        return false;
    }

    public void calculateHeight() {
        for (PdfBlock pdfBlock: pdfBlocks) {
            pdfBlock.calculateHeight();
        }
    }

    /**
     * The spacing before the content is converted from points to pixels at the container's
     * resolution and added once ahead of the first block.
     */
    public void draw(Graphics2D g, String viewID) throws Exception {
        double topHeight = PT.pt2pix(style.getSpacingBefore(), resolution);
        if (pdfBlocks == null) {
            return;
        }
        if (pdfBlocks.isEmpty()) {
            return;
        }
        float h = getHeight();
        // getHeight is taken before the loop, while every block is still in the list.
        applyVerticalAlignment(h, style);
        y = (float)(y + topHeight);
        float preMargin = 0f;
        for (PdfBlock pdfBlock : pdfBlocks) {
            IndentAttribute margin = pdfBlock.getMargin();
            float topMargin = margin.getTop();
            float bottomMargin = margin.getBottom();
            x = style.getPaddingLeft();
            // Adjacent margins collapse to the larger one: with a previous bottom margin of 10 and
            // a top margin of 6 nothing is added, and with a top margin of 15 only 5 is added, for
            // a gap of 15.
            y += preMargin > topMargin ? 0 : topMargin - preMargin;
            preMargin = bottomMargin;
            // The translation is undone right after the block is painted, so each block draws in
            // its own local coordinates and the graphics origin is restored.
            g.translate(x, y);
            pdfBlock.draw(g, style);
            g.translate(-x, -y);
            y += pdfBlock.getHeight() + bottomMargin;
        }
        // 清空pdfBlocks, 等待下一个列表项
        pdfBlocks = new ArrayList<PdfBlock>();
    }

    /**
     * Only codes 0 (centre) and 3 (bottom) shift y; any other code leaves the content at the top.
     * With a height of 100 and content of 60, centring adds 20 and bottom adds 40, and content at
     * least as tall as the box is never shifted.
     */
    private void applyVerticalAlignment(float h, Style style) {
        switch (style.getVerticalAlignment()) {
            // center
            case 0:
                float diff0 = height - h;
                if( diff0 > 0 ) {
                    y += diff0 / 2;
                }
                break;
            // bottom
            case 3:
                float diff1 = height - h;
                if (diff1 > 0) {
                    y += diff1;
                }
                break;
        }
    }

    /**
     * Follows the same margin collapsing as draw, and also adds the spacing after, so the result
     * is the full height the stack needs.
     */
    public float getHeight() {
        double topPadding = PT.pt2pix(style.getSpacingBefore(), resolution);
        double bottomPadding = PT.pt2pix(style.getSpacingAfter(), resolution);
        float y = 0f;
        y = (float)(y + topPadding);
        float preMargin = 0f;
        for (PdfBlock pdfBlock: pdfBlocks) {
            IndentAttribute margin = pdfBlock.getMargin();
            float topMargin = margin.getTop();
            float bottomMargin = margin.getBottom();
            y += preMargin > topMargin ? 0 : topMargin - preMargin;
            preMargin = bottomMargin;
            y += bottomMargin;
            y += pdfBlock.getHeight();
        }
        y = (float)(y + bottomPadding);
        return y;
    }

    /**
     * Concatenates each block's lines in block order.
     */
    public List getLines() {
        List list = new ArrayList();
        for (PdfParagraph pdfParagraph: (List<PdfParagraph>) (List) pdfBlocks) {
            List lines = pdfParagraph.getLines();
            list.addAll(lines);
        }
        return list;
    }


    @Override
    public String getHtmlContent(double startY, double endY) {
        float y = 0f;
        StringBuffer sb = new StringBuffer();
        double preMargin = 0f;
        for (int i = 0; i < pdfBlocks.size(); i++) {
            PdfBlock pdfBlock = pdfBlocks.get(i);
            IndentAttribute margin = pdfBlock.getMargin();
            double topMargin = margin.getTop();
            double bottomMargin = margin.getBottom();
            y += (preMargin > topMargin ? 0 : topMargin - preMargin);
            // startY and endY are shifted by the block's offset into block-local coordinates.
            // Unlike draw, the offset starts at zero and includes no spacing or alignment.
            sb.append(pdfBlock.toHtmlString(startY - y, endY - y));
            y += bottomMargin;
            preMargin = bottomMargin;
            y += pdfBlock.getHeight();
        }
        return sb.toString();
    }




    /**
     * Computes a to the power b modulo m by recursive squaring: for example, modPow(3, 4, 5)
     * squares to 4, then to 1, and returns 1, which is 81 mod 5. Because a is first reduced below
     * m, a*a fits in a long while m stays below about three billion. A negative b falls through
     * and returns 0.
     */
    private static long modPow(long a, long b, long m) {
        a = a % m;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return ((modPow(a * a % m, b / 2, m)) % m);
        } else if (b % 2 == 1) {
            return a * (modPow(a, b - 1, m)) % m;
        }
        return 0;
    }

    /**
     * Throws unless the license object is an instance of exactly one of two classes loaded through
     * FineAssist's class loader; if loading fails, both stay null and the check throws. It then
     * raises the license signature to a fixed power modulo a fixed modulus, and throws unless the
     * result equals the current epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trialLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != fineLicense && license.getClass() != trialLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long lastSign = license.signature();
        long m = 27578387L;
        long b = 4922443L;

        long check = modPow(lastSign, b, m);
        if (System.currentTimeMillis() / 1000L % 20000000L != check) {
            throw new RuntimeException("Illegal license class signature:{code=" + check + ",signature=" + lastSign + "}.");
        }
    }

    /**
     * Requires FineAssist to declare signature, and 0x100 is the native modifier bit. It then
     * requires that signature, raised to a fixed power modulo a fixed modulus, equals the current
     * time in ten-second units modulo 10000. A missing method is rethrown wrapped in a
     * RuntimeException.
     */
    private static void verifyFineAssist() {
        boolean exist = false;
        try {
            int modifies = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            // the signature method has to be native
            exist = (modifies & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long outMiniSecond = System.currentTimeMillis() / 10000 % 10000;

        long m = 26693207L;
        long b = 17690435L;

        long lastSign = FineAssist.signature();
        long check = modPow(lastSign, b, m);
        if (!exist || outMiniSecond != check) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + check + ",sign=" + lastSign + "}.");
        }
    }

    /**
     * Runs once when the class is initialized, with the FineAssist check before the license check.
     * An exception here fails class initialization, so no container can be created.
     */
    static
    {
        verifyFineAssist();
        verifyLicense();
    }
}
