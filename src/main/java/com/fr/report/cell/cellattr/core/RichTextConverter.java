/*
 * Turns cell HTML into RichText. wrapperSpan first wraps the markup in a span that carries the
 * default Style's font, weight, italic, strike-through, line height and colour. html2ChunkArray
 * then parses that with iText's HTMLWorker and flattens the parsed paragraphs, lists and chunks
 * into one Chunk array, with newline chunks between top-level elements. html2RichText maps each
 * chunk's iText font back to a Style. If parsing throws, the tags are stripped and the whole text
 * becomes one plain chunk.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.exporter.HtmlParseCheck;
import com.fr.io.exporter.NoHtmlParseCheck;
import com.fr.report.core.Html2ImageUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.rtf.style.RtfFont;

import java.awt.Color;
import java.awt.FontMetrics;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts HTML strings into corresponding RichText objects.
 */

public class RichTextConverter {
    /**
     * A chunk font whose family name equals this value gets the default style's font name in
     * validChunkFont instead.
     */
    private static String DEF_FONTNAME = "unknown";//default
    /**
     * A chunk font size that validChunkFont replaces with the default style's size, but only when
     * the family also equals DEF_FONTNAME.
     */
    private static int DEF_FONTSIZE = 12;
    /**
     * One shared newline chunk is appended between elements. validChar skips "\n" chunks, so this
     * shared instance never has its font replaced, even though it appears many times in one
     * result.
     */
    private static Chunk SWITCH_LINE = new Chunk("\n");
    private static final String KAITI = "KaiTi";
    private static final String ST_XINGKAI = "STXingkai";
    private static final String ST_KAITI = "STKaiti";
    private static final String FANGSONG = "FangSong";
    /**
     * The charset value passed to every RtfFont that getLocaleRFTFont builds.
     */
    private static final int DEFAULT_CHARSET = 134;
    /**
     * Plain content becomes one RichChar that carries the given style unchanged. HTML content goes
     * through html2RichText with the style as its default.
     */
    public static RichText converHtmlToRichText(boolean isHtml, String content, Style style) {
        if (!isHtml) {
            RichChar richChar = new RichChar(content, style);
            return new RichText(richChar);
        } else {
            return html2RichText(content, style);
        }
    }

    //将一段html字符串转换为RichText对象
    public static RichText html2RichText(String htmlStr) {
        return html2RichText(htmlStr, Style.DEFAULT_STYLE);
    }

    public static RichText html2RichText(String htmlStr, Style defaultStyle) {
        return html2RichText(htmlStr, defaultStyle, NoHtmlParseCheck.getInstance());
    }

    /**
     * Each chunk becomes one RichChar, so the RichText has as many parts as html2ChunkArray
     * returns, including the newline chunks between paragraphs. A table in the HTML makes this
     * throw UnsupportedOperationException.
     */
    public static RichText html2RichText(String htmlStr, Style defaultStyle, HtmlParseCheck htmlParseCheck) {
        RichText richText = new RichText();
        Chunk[] chunks = html2ChunkArray(htmlStr, defaultStyle, htmlParseCheck);
        Style style = Style.DEFAULT_STYLE;
        for (Chunk chunk : chunks) {
            style = convertHtmlStyle(chunk, defaultStyle);
            richText.addContent(new RichChar(chunk.getContent(), style));
        }
        return richText;
    }

    private static String splitAndFilterString(String content) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        // Drops opening tags, then closing tags, then any leftover '(', ')', '/', '<' or '>'
        // characters, and finally turns &nbsp; into a space. For example, "<b>a&nbsp;(b)</b>"
        // becomes "a b".
        return content
                .replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "")
                .replaceAll("</[a-zA-Z]+[1-9]?>", "")
                .replaceAll("[(/>)<]", "")
                .replaceAll("&nbsp;", " ");
    }

    /**
     * Builds the character style from the chunk's font alone, applied to Style.DEFAULT_STYLE:
     * family, size, style bits, colour (black when iText has none) and underline as 1 or 0. A
     * SUBSUPSCRIPT attribute above zero means superscript, and zero or below means subscript.
     * Without the attribute, neither is set.
     */
    private static Style convertHtmlStyle(Chunk chunk, Style defaultStyle) {
        Style style = Style.DEFAULT_STYLE;
        Font font = chunk.getFont();
        String fontName = font.getFamilyname();
        float fontSize = font.getSize();
        int fontStyle = font.getStyle();
        Color color = converItextColorToJava(font.getColor());
        int underline = font.isUnderlined() ? 1 : 0;
        boolean subscript = false;
        boolean superscript = false;
        Map attribute = chunk.getAttributes();
        if (attribute != null && attribute.containsKey("SUBSUPSCRIPT")) {
            superscript = ((Number) attribute.get("SUBSUPSCRIPT")).floatValue() > 0;
            subscript = !superscript;
        }
        FRFont frFont = FRFont.getInstance(fontName, fontStyle, fontSize, color, underline, false, false, superscript, subscript);
        frFont = frFont.applyName(frFont.getFontName());
        return style.deriveFRFont(frFont);
    }

    /**
     * Copies only red, green and blue into a new Color, so any alpha is dropped.
     */
    private static Color converItextColorToJava(Color itextColor) {
        if (itextColor == null) {
            return Color.BLACK;
        }
        return new Color(itextColor.getRed(), itextColor.getGreen(), itextColor.getBlue());
    }

    /**
     * A family other than DEF_FONTNAME is kept as it is. Otherwise the default style's font name
     * is set on the chunk font, and the size is replaced only when it equals DEF_FONTSIZE. For
     * example, with a 9pt default, an unnamed 12pt chunk becomes 9pt while an unnamed 14pt chunk
     * stays 14pt. The given font is changed in place.
     */
    private static Font validChunkFont(Font font, Style defaultStyle) {
        String fontName = font.getFamilyname();
        float fontSize = font.getSize();
        if (!ComparatorUtils.equals(DEF_FONTNAME, fontName)) {
            return getLocaleRFTFont(fontName, font);
        }
        String defFontName = defaultStyle.getFRFont().getFontName();
        font.setFamily(defFontName);
        if (AssistUtils.equals(fontSize, DEF_FONTSIZE)) {
            font.setSize(defaultStyle.getFRFont().getSize());
        }
        return getLocaleRFTFont(defFontName, font);
    }

    /**
     * Four families (KaiTi, STKaiti, STXingkai, FangSong) are replaced by localized names from
     * Inter, and any other name passes through. Size, style bits and colour are copied from the
     * given font.
     */
    private static RtfFont getLocaleRFTFont(String fontName, Font font) {
        if (ComparatorUtils.equals(KAITI, fontName)) {
            fontName = Inter.getLocText("Fine-Engine_Report_KaiTi");
        } else if (ComparatorUtils.equals(ST_KAITI, fontName)) {
            fontName = Inter.getLocText("Fine-Engine_Report_STKaiTi");
        } else if (ComparatorUtils.equals(ST_XINGKAI, fontName)) {
            fontName = Inter.getLocText("Fine-Engine_Report_STXingKai");
        } else if (ComparatorUtils.equals(FANGSONG, fontName)) {
            fontName = Inter.getLocText("Fine-Engine_FangSong");
        }
        return new RtfFont(fontName, font.getSize(), font.getStyle(), font.getColor(), DEFAULT_CHARSET);
    }

    public static Chunk[] html2ChunkArray(String htmlStr) {
        return html2ChunkArray(htmlStr, Style.DEFAULT_STYLE);
    }

    public static Chunk[] html2ChunkArray(String htmlStr, Style defaultStyle) {
        return html2ChunkArray(htmlStr, defaultStyle, NoHtmlParseCheck.getInstance());
    }

    public static Chunk[] html2ChunkArray(String htmlStr, Style defaultStyle, HtmlParseCheck htmlParseCheck) {
        return html2ChunkArray(htmlStr, defaultStyle, htmlParseCheck, false);
    }

    /**
     * Every top-level parsed element except the last gets notEnd true, so a newline chunk
     * separates the elements without trailing after the last one.
     */
    public static Chunk[] html2ChunkArray(String htmlStr, Style defaultStyle, HtmlParseCheck htmlParseCheck, boolean ignoreLineSpacing) {
        String wrapperSpan = RichTextConverter.wrapperSpan(htmlStr, defaultStyle, ignoreLineSpacing);
        List list;
        wrapperSpan = Html2ImageUtils.convertPx2Pt(wrapperSpan);
        try {
            list = HTMLWorker.parseToList(new StringReader(wrapperSpan), new StyleSheet());
        } catch (Exception e) {
            //捕获异常，把字符串中html标签全过滤掉
            String content = splitAndFilterString(wrapperSpan);
            Chunk chunk = new Chunk(content);
            return new Chunk[]{chunk};
        }
        @SuppressWarnings("unchecked")
        ArrayList<Chunk> chunks = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Element element = (Element) list.get(i);
            dispatchDifferentElems(element.type(), i != list.size() - 1, element, chunks, htmlParseCheck);
        }
        return validChunksFont(chunks, defaultStyle);
    }

    /**
     * Fixes the fonts in place and copies the chunks into an array in the same order. Newline
     * chunks are left untouched.
     */
    private static Chunk[] validChunksFont(List<Chunk> chunkList, Style defaultStyle) {
        int size = chunkList.size();
        Chunk[] chunks = new Chunk[size];
        Chunk chunk;
        for (int i = 0; i < size; i++) {
            chunk = chunkList.get(i);
            if (validChar(chunk)) {
                chunk.setFont(validChunkFont(chunk.getFont(), defaultStyle));
            }
            chunks[i] = chunk;
        }
        return chunks;
    }

    private static boolean validChar(Chunk chunk) {
        return !ComparatorUtils.equals(chunk.getContent(), "\n");
    }

    private static void appendSwitchLine(boolean notEnd, List<Chunk> chunks) {
        if (notEnd) {
            chunks.add(SWITCH_LINE);
        }
    }

    /**
     * The check hook runs before any branch, so it sees every element, nested list items included.
     * Paragraphs and bare chunks are followed by a newline when notEnd is true. List items add
     * their symbol and chunks with no newline of their own, and each inherits the list's notEnd.
     * Element types not listed here are dropped silently.
     */
    private static void dispatchDifferentElems(int type, boolean notEnd, Element element, List<Chunk> chunks, HtmlParseCheck htmlParseCheck) {
        //添加额外判断
        htmlParseCheck.checkParsedHtmlString(type, element);

        @SuppressWarnings("unchecked")
        ArrayList<Element> elements;
        switch (type) {
            case (Element.PTABLE):
                // A table aborts the whole conversion. This is thrown outside the parse try, so it
                // reaches the caller instead of falling back to plain text.
                throw new UnsupportedOperationException("Unsupport tag : <table>");
            case (Element.PARAGRAPH):
                Paragraph paragraph = ((Paragraph) element);
                chunks.addAll(paragraph.getChunks());
                appendSwitchLine(notEnd, chunks);
                break;
            case (Element.LIST):
                elements = ((com.lowagie.text.List) element).getItems();
                for (Element ele : elements) {
                    dispatchDifferentElems(ele.type(), notEnd, ele, chunks, htmlParseCheck);
                }
                break;
            case (Element.LISTITEM):
                ListItem listItem = (ListItem) element;
                chunks.add(listItem.getListSymbol());
                chunks.addAll(listItem.getChunks());
                break;
            case (Element.CHUNK):
                chunks.add((Chunk) element);
                appendSwitchLine(notEnd, chunks);
                break;
            default:
        }
    }

    public static String wrapperSpan(String htmlStr, Style defaultStyle) {
        return wrapperSpan(htmlStr, defaultStyle, false);
    }

    /**
     * A null style returns the HTML unwrapped. Example: a 9pt bold Serif font in red, with 4pt
     * line spacing and a metrics height of 16, yields "<span
     * style='font-size:9.0pt;font-family:Serif;font-weight:bold;line-height:20pt;color:rgb(255,0,0)'>"
     * + html + "</span>".
     */
    public static String wrapperSpan(String htmlStr, Style defaultStyle, boolean ignoreLineSpacing) {
        if (defaultStyle == null) {
            return htmlStr;
        }
        FRFont font = defaultStyle.getFRFont();
        String fontName = font.getFontName();
        float size = font.getSize2D();
        StringBuilder sb = new StringBuilder();
        sb.append("<span style='font-size:");
        sb.append(size).append("pt;font-family:").append(fontName);

        if (font.isBold()) {
            sb.append(";font-weight:bold");
        }
        if (font.isItalic()) {
            sb.append(";font-style: italic");
        }
        if (font.isStrikethrough()) {
            sb.append(";text-decoration: line-through;");
        }

        //获取单行文字实际高度
        FontMetrics fontMetrics = GraphHelper.getFontMetrics(font);
        //获取style中配置的行间距
        float lineSpacing = defaultStyle.getLineSpacing();
        if (lineSpacing != 0 && !ignoreLineSpacing) {
            //获取最终行高,行高=行间距+单行实际高度
            int lineHeight = (int) (fontMetrics.getHeight() + lineSpacing);
            sb.append(";line-height:").append(lineHeight).append("pt");
        }

        sb.append(";color:rgb(").append(font.getForeground().getRed()).append(",").
                append(font.getForeground().getGreen()).append(",").
                append(font.getForeground().getBlue()).append(")");
        sb.append("'>");
        sb.append(htmlStr);
        sb.append("</span>");
        return sb.toString();
    }

    /**
     * Wraps the content as a formula, so "A1" becomes "${A1}".
     */
    public static String asFormula(String content) {
        return new StringBuilder().append("$").append("{").append(content).append("}").toString();
    }
}
