/*
 * Lays out rich-text elements (chunks, paragraphs, lists and list items) into a list of PdfLine
 * objects, then paints those lines onto a Graphics2D or renders them as an HTML div.
 * getOtherAttribute copies background, padding, margin, first-line indent, line-height and
 * width/height from a source Paragraph. add then fills the current line, and carriageReturn moves
 * each non-empty line into lines. calculateHeight and draw first flush the pending line; draw
 * moves the shared x/y pen fields down line by line and empties lines when done, so a second draw
 * paints nothing. Loading the class runs two static signature checks that throw RuntimeException
 * on mismatch.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.IOUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.utils.PdfUtils;
import com.fr.report.core.utils.WebUnit;
import com.fr.stable.AssistUtils;
import com.fr.stable.FontMeasureAction;
import com.fr.stable.GraphDrawHelper;
import com.fr.stable.StringUtils;
import com.fr.third.v2.lowagie.text.Chunk;
import com.fr.third.v2.lowagie.text.DocumentException;
import com.fr.third.v2.lowagie.text.Element;
import com.fr.third.v2.lowagie.text.Image;
import com.fr.third.v2.lowagie.text.ListItem;
import com.fr.third.v2.lowagie.text.Paragraph;
import com.fr.third.v2.lowagie.text.html.CSSUtils;
import com.fr.third.v2.lowagie.text.html.Markup;
import com.fr.third.v2.lowagie.text.html.ParseIndentAttrUtils;
import com.fr.third.v2.lowagie.text.pdf.PdfChunk;
import com.fr.third.v2.lowagie.text.pdf.PdfFont;
import com.fr.third.v2.lowagie.text.pdf.PdfLine;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PdfParagraph extends AbstractPdfBlock {

	protected PdfLine line = null;
	protected List<PdfLine> lines = new ArrayList<PdfLine>();
	private String background;
	private float x=0;
	private float y=0;

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	@Override
	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public PdfLine getLine() {
		return line;
	}

	public void setLine(PdfLine line) {
		this.line = line;
	}

	public List<PdfLine> getLines() {
		return lines;
	}

	public void setLines(ArrayList lines) {
		this.lines = lines;
	}

	public PdfParagraph(){

	}

	public PdfParagraph(float w, float h) {
		super();
		this.width=w;
		this.height=h;
	}

	/**
	 * Must run before add, because add and carriageReturn build each PdfLine's bounds from the
	 * padding, margin and width set here. For a percentage width the parsed number is taken as a
	 * percent of the current width: a value of 50 with "%", a current width of 400 and horizontal
	 * padding of 10+10 gives 50*400/100+20 = 220.
	 */
	public PdfParagraph getOtherAttribute(Paragraph paragraph){

		if(StringUtils.isNotEmpty(paragraph.getBackground())){
			setBackground(paragraph.getBackground());
		}

		HashMap propertis= paragraph.getAttributes();
		this.padding = ParseIndentAttrUtils.parsePaddingAttribute(propertis);
		this.margin = ParseIndentAttrUtils.parseMarginAttribute(propertis);
		text_indent=paragraph.getFirstLineIndent();
		if(propertis.containsKey("line-height")){
			String lineheight = (String)propertis.get("line-height");
			// A positive lineHeight replaces each line's own height as the vertical step in draw,
			// calculateHeight and toHtmlString.
			lineHeight = WebUnit.parse(lineheight).toFloatValue(0,12,96,0);
		}
		if(propertis!=null){
			Set<Map.Entry> entrySet = propertis.entrySet();
			for (Map.Entry  entry :entrySet) {
				Object key = entry.getKey();
				// Only keys listed in otherAttributes (width and height) are copied;
				// getStyleAttributes later writes them into the HTML style.
				if (otherAttributes.containsKey(key)) {
					attributes.put(key, entry.getValue());
				}
			}
		}
		if (propertis.get("width") != null) {
			String w = (String) propertis.get("width");
			float width = Markup.parseLength(w);
			float hor_reserve = padding.getLeft() + padding.getRight();
			if (w.endsWith("%")) {
				this.width = width * this.width/100 + hor_reserve;
			} else {
				this.width = width + hor_reserve;
			}
		}
		if (propertis.get("height") != null) {
			this.height = Markup.parseLength((String) propertis.get("height")) + padding.getTop() + padding.getBottom();
		}

		return this;

	}



	static {
		// verifyAssist runs before verifyLicense; an exception from either fails class
		// initialisation, so the class cannot be used afterwards.
		verifyAssist();
		verifyLicense();
	}

	/**
	 * Recursive dispatcher: containers call carriageReturn around their children, so each
	 * paragraph, list and list item starts on a fresh line. Only chunks put content on lines. An
	 * unrecognised element type returns false.
	 */
	public boolean add(Element element, Style style)
			throws DocumentException {
		boolean success = false;
		this.alignment = style.getHorizontalAlignment();
		try {
			switch (element.type()) {
				case Element.CHUNK:
					// A line created lazily here is the only one that includes text_indent; lines
					// from carriageReturn do not, so the indent applies to the first line only.
					if (this.line == null) {
						line = new PdfLine(margin.getLeft() + padding.getLeft() + text_indent, width
								- margin.getRight() - padding.getRight(), alignment, 0f);
					}
					Chunk chunk = (Chunk) element;
					PdfChunk pdfChunk = new PdfChunk(chunk, null);
					PdfChunk carryOverTab;
					// PdfLine.add returns the part of the chunk that did not fit, or null. Each
					// leftover piece starts a new line with its leading space trimmed, so one long
					// chunk can span several lines.
					while ((carryOverTab = line.add(pdfChunk)) != null) {
						carriageReturn();
						pdfChunk = carryOverTab;
						pdfChunk.trimFirstSpace();
					}
					success = true;
					break;
				case Element.PARAGRAPH:
					Paragraph paragraph = (Paragraph) element;
					carriageReturn();
					for (Iterator<Element> j = paragraph.iterator(); j
							.hasNext();) {
						Element element1 = j.next();
						add(element1, style);
					}
					carriageReturn();
					success = true;
					break;
				case Element.LIST:
					com.fr.third.v2.lowagie.text.List list = (com.fr.third.v2.lowagie.text.List) element;
					if (list.isAlignindent()) {
						list.normalizeIndentation();
					}
					ArrayList<Element> items = list.getList();
					for (Element element1 : items) {
						add(element1, style);
					}
					carriageReturn();
					success = true;
					break;
				case Element.LISTITEM:
					ListItem listItem = (ListItem) element;
					alignment = listItem.getAlignment();
					carriageReturn();
					this.line.setListItem(listItem);
					// The list symbol is added before the item body so it leads the item's first
					// line.
					add(listItem.getListSymbol(), style);
					for (Iterator<Element> k = listItem.iterator(); k
							.hasNext();) {
						Element element1 = k.next();
						add(element1, style);
					}
					if (this.line.hasToBeJustified()) {
						this.line.resetAlignment();
					}
					carriageReturn();
					success = true;
					break;
			}
			return success;
		} catch (Exception e) {
			// Any failure while laying out, including a ClassCastException from a mismatched
			// element, is rethrown wrapped in a DocumentException.
			throw new DocumentException(e);
		}
	}

	/**
	 * This methods makes sure a new line is started.
	 */

	protected void carriageReturn() {
		// Empty lines are dropped rather than stored, so back-to-back calls (as add makes for
		// nested containers) do not create blank lines. currentHeight grows by each stored line's
		// height.
		if (lines == null) {
			lines = new ArrayList<PdfLine>();
		}
		// If the current line is not null
		if (line != null) {
			//  If the current line is not empty or null
			if (line.size() > 0) {
				currentHeight += line.height();
				lines.add(line);
			}
		}
		// A new current line is created
		line = new PdfLine(margin.getLeft()+padding.getLeft(), width
				- margin.getRight()-padding.getRight(), alignment, 0f);
	}

	/**
	 * Draws a line's chunks left to right, moving the shared x field by each chunk's width. Any
	 * per-chunk background is painted first, so the text lands on top of it.
	 */
	void writeLineToContent(PdfLine line, Graphics2D gs,Style style)
			throws DocumentException {
		int lastPage = 0;
		Iterator iterator = line.iterator();
		while (iterator.hasNext()) {
			PdfChunk chunk = (PdfChunk)iterator.next();
			if(chunk.getAttribute("BACKGROUND")!=null){
				String backgroundStyle= (String) ((Object[])chunk.getAttribute("BACKGROUND"))[0];
				parseAndDrawBackground(gs,new Rectangle2D.Float(x,y,chunk.width(),chunk.getHeight()),backgroundStyle);
			}

			if (chunk.isImage()) {
				Image img = chunk.getImage();

				String imgUrl=img.getSrcString();
				String enc="data";
				BufferedImage buf = null;
				try{

					// For a data URI only the text after the last comma is Base64-decoded; any
					// other source is read as an image path or URL.
					if(imgUrl.startsWith(enc)){
						String[] split = imgUrl.split(",");
						buf=com.fr.base.Base64.base64Decoder(split[split.length-1]);
					}else{
						buf=BaseUtils.readImage(imgUrl);
					}
				}catch (Exception e){
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
				gs.drawImage(buf,(int)(x + chunk.getLeftIndent()), (int)(y), (int)img.getScaledWidth(), (int)img.getScaledHeight(), null);
				x+=img.getScaledWidth();

				// After an image, lastPage holds its scaled height. Each following text chunk
				// subtracts its own height and adds the rest to its baseline: an image 30 tall
				// followed by a 12-high chunk gives an offset of 18, then 6 for the next chunk.
				lastPage = (int) img.getScaledHeight();
				continue;
			} else {
				lastPage = (int) (lastPage != 0 ? lastPage
						- chunk.getHeight() : lastPage);
				String s=chunk.toString();
				 FRFont frbaseFont= parseFRFont(chunk.getFont().getOriFont(),style);
				gs.setColor(frbaseFont.getForeground());
				Font font = gs.getFont();
				gs.setFont(frbaseFont);
                FontMetrics fontMetrics = gs.getFontMetrics();
                // Centres the font vertically inside a fixed line height: a lineHeight of 20 with
                // a font height of 14 leaves 3 above the text.
                double extraSpace = lineHeight>0?((double) lineHeight-fontMetrics.getHeight())/2.0:0;
				double baseY = (y + extraSpace + fontMetrics.getAscent()
						- chunk.getTextRise() + lastPage);
				// Glyph widths come from the PDF font, so the drawn spacing matches chunk.width(),
				// which is used to move x.
				GraphDrawHelper.drawString(gs, s,(x + chunk.getLeftIndent()), baseY,new PdfFontMeasureAction(chunk.getFont()));
				// Restores the caller's font so later drawing on the same Graphics2D is not
				// affected.
				gs.setFont(font);
				x += chunk.width();
			}
		}
	}

	/**
	 * Underline comes from the chunk font when it is underlined, otherwise from the cell style.
	 * Name, style, size and colour always come from the chunk font.
	 */
	private FRFont parseFRFont(com.fr.third.v2.lowagie.text.Font font, Style style) {
		int underline =font.isUnderlined()?1:style.getFRFont().getUnderline();
		return style.getFRFont().applyUnderline(underline).applyName(font.getFontName()).applyStyle(font.getStyle()).applySize(font.getSize()).applyForeground(font.getColor());
	}

	/**
	 * When the CSS gives both a colour and an image, whichever key the map visits last decides the
	 * background. A failed image read is logged, and any colour already chosen is still painted.
	 */
	private void parseAndDrawBackground(Graphics2D gs , Rectangle2D.Float rect, String backgroundStyle) {
		Background b=null;
		Map<String, String> props = CSSUtils.processBackground(backgroundStyle);
		Set<String> s = props.keySet();
		for(String str :s){
			if(str.equals("background-color")){
				Color color= Markup.decodeColor(props.get(str));
				b= ColorBackground.getInstance(color);
			}else if(str.equals("background-image")){
				BufferedImage image ;
				try {
					image = IOUtils.readImage(CSSUtils.extractUrl(props.get(str)));
					b=new ImageBackground(image);
				} catch (Exception e) {
					FineLoggerFactory.getLogger().error(e.getMessage(),e);
				}

			}
		}
		if(b!= null){
			b.paint(gs,rect);
		}

	}

	/**
	 * Flushes the pending line, paints the paragraph background, then draws each line with its
	 * alignment offset. lines is replaced with an empty list at the end.
	 */
	@Override
	public void draw(Graphics2D graphics, Style style) throws Exception {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		if (lines == null) {
			return;
		}
		if ((this.line != null) && (this.line.size() > 0)) {
			lines.add(this.line);
			this.line = new PdfLine(margin.getLeft() + padding.getLeft(), this.width
					- margin.getRight() - padding.getRight(), alignment, 0);
		}
		if (lines.isEmpty()) {
			return;
		}
		paintBackground(graphics); // 绘制段落背景
		y+=padding.getTop();// y轴位置
		x=text_indent;
		for (PdfLine line : lines) {
			// x restarts at 0 after each line, so only the first line keeps text_indent from
			// before the loop.
			x += this.padding.getLeft() + this.getMargin().getLeft();
			applyTextAlignment(width, style, line);
			writeLineToContent(line, graphics,style);
			y += lineHeight > 0 ? lineHeight : line.getHeight(); // 加上行高
			x=0;
		}

		lines = new ArrayList<PdfLine>();

	}

	private void paintBackground(Graphics2D graphics) {
		if (StringUtils.isNotEmpty(background)) {
			parseAndDrawBackground(graphics,
					new Rectangle2D.Float( x+this.margin.getLeft(), y, this.width - this.margin.getLeft() - this.margin.getRight(), this.height), background);
		}


	}


	/**
	 * Alignment is read from the style again rather than from the field. Code 0 adds half the
	 * slack and code 4 adds all of it; others leave x unchanged. For example, a width of 200 and
	 * chunks totalling 120 shift x by 40 for code 0.
	 */
	private void applyTextAlignment(float width, Style style, PdfLine line) {
		int alignment = BaseUtils.getAlignment4Horizontal(style,"");
		float lineWidth=0;
		for (Iterator iterator = line.iterator(); iterator.hasNext(); ) {
			PdfChunk chunk = (PdfChunk) iterator.next();
			lineWidth+=chunk.width();
		}
		switch (alignment) {
			case 0:
				x += (width - lineWidth)/2.0f;
				break;

			case 4:
				x += width - lineWidth;
		}
	}
	/**
	 * Flushes the pending line first so it is counted. A non-zero height, for example from the
	 * constructor or a CSS height, is kept. Otherwise, top padding 5, bottom padding 5 and two
	 * 12-high lines give 34.
	 */
	@Override
	public void calculateHeight() {
		carriageReturn();
		if (!AssistUtils.equals(height,0.0f))
			return;
		float height = padding.getTop();
		for (int i = 0; i < lines.size(); i++) {
			PdfLine line = lines.get(i);
			height += lineHeight > 0 ? lineHeight : line.getHeight();
		}
		setHeight(height + this.padding.getBottom());
	}
	/**
	 * Emits only lines whose vertical span overlaps [start, end] according to PdfUtils.inClipArea.
	 * Indent, padding and margin are written only when the first line is in range. Returns an
	 * empty string when no line overlaps.
	 */
	@Override
	public String toHtmlString(double start, double end) {
		boolean drawn=false;
		StringBuffer html = new StringBuffer();
		float currHeight = 0;
		html.append("<div style='");
		if(lineHeight>0){
			html.append("line-height:" + lineHeight + "px;");
		}
		if(!lines.isEmpty() && PdfUtils.inClipArea(currHeight, currHeight + lines.get(0).getHeight(), start,
				end)) {
			html.append("text-indent:").append(text_indent).append("px;");
			ParseIndentAttrUtils.createIndent(html, "padding", padding);
			ParseIndentAttrUtils.createIndent(html, "margin", margin);

		}

		html.append(getStyleAttributes()).append("'>");
		for (PdfLine line : lines) {
			if(PdfUtils.inClipArea(currHeight, currHeight + line.getHeight(), start,
					end)){
				drawn=true;
				for (int j = 0; j < line.size(); j++) {
					PdfChunk chunk = line.getChunk(j);
					html.append(chunk.toHtmlString());
				}
			}
			currHeight += lineHeight > 0 ? lineHeight : line.getHeight(); // 加上行高

		}
		html.append("</div>");
		return drawn ? html.toString() : "";
	}

	/**
	 * Builds CSS "key:value;" pairs from the copied attributes, followed by the paragraph
	 * background.
	 */
	private String getStyleAttributes() {
		StringBuffer style = new StringBuffer();
		Set<Map.Entry> propertySet = this.attributes.entrySet();
		for (Map.Entry entry : propertySet) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			style.append(key).append(":").append(value).append(";");
		}
		if(StringUtils.isNotEmpty(background)){
			style.append("background:").append(background).append(";");
		}
		return style.toString();
	}

	/**
	 * Recursive square-and-multiply modular exponentiation: even exponents square the base and
	 * halve the exponent, odd ones peel off one factor.
	 */
	private static long modPow(long b, long e, long m) {
		long c = b % m;
		if (e == 0) {
			return 1;
		} else if (e == 1) {
			return c;
		} else if (e % 2 == 0) {
			return modPow(c*c % m, e/2, m) % m;
		} else if (e % 2 == 1) {
			return c * modPow(c, e - 1, m) % m;
		}
		return 0;
	}

	//License类校验
	private static void verifyLicense() {
		License license = FRCoreContext.getLicense();
		Class clz1 = null, clz2 = null;
		try {
			clz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			clz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		}catch (ClassNotFoundException e){

		}
		if (license.getClass() != clz1 && license.getClass() != clz2){
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		//License签名校验
		long s = license.signature();
		long result = modPow(s, 4922443L, 27578387L);
		if (System.currentTimeMillis() / 1000 % 20000000L != result) {
			throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + s + "}.");
		}
	}

	//FineAssist校验
	private static void verifyAssist() {
		boolean match = true;
		try {
			match = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long t = (System.currentTimeMillis()  / 10000L) % 10000L;

		long s = FineAssist.signature();
		long result = modPow(s, 17690435L, 26693207L);

		if (!match || t != result) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + result + ",sign=" + s + "}.");
		}
	}


	/**
	 * Ignores the AWT font argument and answers every width from the PDF font given at
	 * construction.
	 */
	class PdfFontMeasureAction implements FontMeasureAction{

		private PdfFont pdfFont;

		public PdfFontMeasureAction(PdfFont pdfFont){
			this.pdfFont = pdfFont;
		}

		@Override
		public float charWidth(Font font,char ch) {
			return pdfFont.width(ch);
		}

		@Override
		public float stringWidth(Font font,String string) {
			return pdfFont.width(string);
		}
	}


	/**
	 * Used only as a key whitelist for getOtherAttribute; the stored values are always null.
	 */
	private static final HashMap otherAttributes;

	static {
		otherAttributes = new HashMap();
		otherAttributes.put("width", null);
		otherAttributes.put("height", null);
	}

	private HashMap attributes = new HashMap();
	private static final float DEFAULT_LINE_HEIGHT=0;
	protected float currentHeight= 0;
	/**
	 * Overwritten by add from the style and by list items; each new PdfLine takes its current
	 * value.
	 */
	protected int alignment=0;
	protected float width;
	protected float height;
	protected float text_indent;
	/**
	 * Zero or negative means each line's own height is used.
	 */
	private float lineHeight;
}
