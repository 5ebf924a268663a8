/*
 * Helpers that turn report cell values, styles, backgrounds and floating elements into HTML tags
 * and CSS for the web view. Backgrounds go through generateBackgroundStyle, which flattens the
 * background's JSON config into CSS pairs that are either set on a Tag or returned as JSON.
 * value2PaintableTag picks a rendering path by the runtime type of the value, and a StyleWithSize
 * carries the style plus the target pixel size. Loading the class runs two checks in its static
 * block, and if either throws, class initialization fails and none of these helpers can be used.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.cache.Attachment;
import com.fr.file.WebImage;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.ImageWithSuffix;
import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.html.Tag;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Dimension;
import java.awt.Image;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportHTMLWriterUtils {
    
    /**
     * Private so that only the static helpers are used.
     */
    private ReportHTMLWriterUtils() {
    }

    static {
        // Runs once, when the class is first initialized: the assist signature is checked before
        // the license, and an exception from either aborts initialization.
        verifyAssistSignature();
        verifyLicense();
    }


    public static void writeBackground(Tag tag, Background background, Dimension d, Repository repo) {
        Map<String, String> styleMap = new HashMap<String, String>();
        // The Dimension's double sizes are truncated to ints, so a width of 120.7 becomes 120.
        generateBackgroundStyle(styleMap, background, repo, (int) d.getWidth(), (int) d.getHeight());
        // A null background leaves the map empty, so no CSS is written.
        Iterator<Map.Entry<String, String>> iterator = styleMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> en = iterator.next();
            tag.css(en.getKey(), en.getValue());
        }
    }

    public static JSONObject writeJSONBackground(Background background, Repository repo, int width, int height) {
        Map<String, String> styleMap = new HashMap<String, String>();
        generateBackgroundStyle(styleMap, background, repo, width, height);
        // The pairs are copied into a fresh HashMap before wrapping, so with a null background the
        // result is an empty JSON object.
        return JSONObject.create(new HashMap(styleMap));
    }

    private static void generateBackgroundStyle(Map<String, String> styleMap, Background background, Repository repo,
                                                int width, int height) {
        if (background == null) {
            return;
        }
        // Each key of the background's JSON config becomes a CSS property, and its value is read
        // back as a string with optString.
        JSONObject jsonBackground = background.createJSONConfig(repo, width, height);
        Iterator jbIt = jsonBackground.keys();
        while (jbIt.hasNext()) {
            String key = GeneralUtils.objectToString(jbIt.next());
            styleMap.put(key, jsonBackground.optString(key));
        }
    }

    public static Tag createFileDownloadTag(Attachment attach, String content) {
        // The servlet placeholder is filled in by the template renderer; if rendering throws, the
        // error is logged and the unrendered URL is used as is.
        String url = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + attach.getID();
        try {
            url = TemplateUtils.render(url);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // A downloader registered as a plugin under this name takes priority, otherwise the
        // default downloader builds the click script.
        AttachmentDownloader handler = (AttachmentDownloader) ExtraClassManager.getInstance().getSingle("AttachmentDownloader");
        if (handler == null) {
            handler = DefaultAttachmentDownloader.getInstance();
        }
        String callback = handler.createDownloadScript(url);
        // The span is styled like a link and starts the download from its onclick script instead
        // of an href.
        Tag tag = new Tag("span").sub(content)
                .css("text-decoration", "underline").css("cursor", "pointer").css("color", "#0000FF")
                .attr("onclick", callback);
        return tag;
    }

    public static void value2PaintableTag4Print(Object val, StyleWithSize stringWithWidthAndHeight, Tag tag, Repository repo) {
        value2PaintableTag(val, stringWithWidthAndHeight, tag, repo, true);
    }

    public static void value2PaintableTag(Object val, StyleWithSize stringWithWidthAndHeight, Tag tag, Repository repo) {
        value2PaintableTag(val, stringWithWidthAndHeight, tag, repo, false);
    }

    /**
     * Chooses the output by value type: painters are drawn (or turned into an image for print),
     * attachments become download links, web images and plain images become sized tags, and
     * anything else is rendered to an image.
     */
    private static void value2PaintableTag(Object val, StyleWithSize stringWithWidthAndHeight, Tag tag, Repository repo, boolean isPrint) {
        if (val instanceof Painter) {
            //按左右边框宽度修正painter的宽度
            if (repo.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
                // This mutates the caller's StyleWithSize, because its Dimension is shared; for
                // example, if the two border widths sum to 3, (3 + 1) / 2 = 2 pixels come off, so
                // a width of 100 becomes 98.
                stringWithWidthAndHeight.setWidth(stringWithWidthAndHeight.getWidth() -
                        (BaseUtils.getBorderWidth(stringWithWidthAndHeight.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(stringWithWidthAndHeight.getStyle().getBorderRight()) + 1) / 2);
            }
            if (isPrint) {
                // Print output uses a raster image of the painter at the repository's resolution
                // rather than the painter's own tag output.
                Image img = CellUtils.value2Image(val, repo.getResolution(), stringWithWidthAndHeight.getStyle(), stringWithWidthAndHeight.getWidth(), stringWithWidthAndHeight.getHeight());
                tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(img, stringWithWidthAndHeight.getDimension(), repo));
            } else {
                PaintUtils.paintTag((Painter) val, repo, stringWithWidthAndHeight.getWidth(), stringWithWidthAndHeight.getHeight(), stringWithWidthAndHeight.getStyle(), tag);
            }
        } else if (val instanceof Attachment) {
            tag.css("text-align", "center");
            tag.sub(createFileDownloadTag(((Attachment) val), ((Attachment) val).getFilename()));
        } else if (val instanceof WebImage) {
            WebImage wi = (WebImage) val;
            // The WebImage object itself is resized to the cell size before its URL is read.
            wi.setWidth(stringWithWidthAndHeight.getDimension().width);
            wi.setHeight(stringWithWidthAndHeight.getDimension().height);

            Tag imgTag = new Tag("img").css("width", stringWithWidthAndHeight.getDimension().width + "px")
                    .css("height", stringWithWidthAndHeight.getDimension().height + "px").css("border", "0").attr("src", wi.getImageUrl());
            if (repo.getBrowser().shouldConsiderVML()) {
                // Only added for browsers that need VML handling, letting the client script
                // correct the PNG once it loads.
                imgTag.attr("onload", "FR.correctPNG(this)");
            }

            tag.sub(imgTag);
        } else if (val instanceof Image && !isPrint) {
            int layout = stringWithWidthAndHeight.getStyle().getImageLayout();

            Tag imgTag = new Tag("div").css("width", stringWithWidthAndHeight.getWidth() + "px")
                    .css("height", stringWithWidthAndHeight.getHeight() + "px").css("border", "0").sub(" ");
            writeFRImage(imgTag, (Image) val, layout, repo, stringWithWidthAndHeight.getWidth(), stringWithWidthAndHeight.getHeight());
            tag.sub(imgTag);
        } else {
            // Padding is adjusted before the image tag is built, because the image tag is created
            // from the parent tag.
            dealWithParentTagPadding4Text2Image(stringWithWidthAndHeight.getStyle(), tag);
            tag.sub(BaseHTMLWriterUtils.createImageTagFromParentTag4RepoWithCheckVml(CellUtils.value2Image(val, repo.getResolution(), stringWithWidthAndHeight.getStyle(), stringWithWidthAndHeight.getWidth(), stringWithWidthAndHeight.getHeight()), stringWithWidthAndHeight.getDimension(), repo, tag));
        }
    }

    private static void dealWithParentTagPadding4Text2Image(Style style, Tag parentTag) {
        //文字转图片后，去掉父标签的左右内边距
        if (style.getVerticalText() == 1 || style.getHorizontalAlignment() == 6) {
            parentTag.css("padding-left", "0");
            parentTag.css("padding-right", "0");
        }
    }

    public static void writeTagBackground(Tag tag, Image img, Repository repo) {
        // The repository stores the image and returns the URL that the CSS background points to;
        // the image is not repeated.
        String url = repo.checkoutObject(img, "image");
        tag.css("background", "url(" + url + ") no-repeat");
    }

    public static void writeFRImage(Tag tag, Image img, int layout, Repository repo, int width, int height) {
        // The image is wrapped with its layout and written through the same JSON-config-to-CSS
        // path as other image backgrounds.
        ImageBackground ib = buildImageBackground(img, layout);
        writeImageBackground(tag, ib, repo, width, height);
    }

    public static ImageBackground buildImageBackground(Image img, int layout) {
        ImageWithSuffix iws = ImageWithSuffix.build(img);
        return new ImageBackground(iws, layout);
    }

    public static void writeImageBackground(Tag tag, ImageBackground ib, Repository repo, int width, int height) {
        JSONObject jsonBackground = ib.createJSONConfig(repo, width, height);
        Iterator jbIt = jsonBackground.keys();
        while (jbIt.hasNext()) {
            String key = GeneralUtils.objectToString(jbIt.next());
            tag.css(key, jsonBackground.optString(key));
        }
    }


    public static void contentStyle2CssExceptBorderAndBackground(Style style, Tag tag) {
        // The null symbol and an empty skip list mean every content style key is written.
        contentStyle2Css(style, tag, null);
    }

    private static void contentStyle2Css(Style style, Tag tag, Object symbol) {
        contentStyle2Css(style, tag, symbol, new ArrayList());
    }

    /**
     * Entries whose key is in passKey are not written; the content class from the style is always
     * added first.
     */
    private static void contentStyle2Css(Style style, Tag tag, Object symbol, List passKey) {
        tag.cls(style.getContentClsCss(symbol));

        Map contentMap = style.getContentStyleCssMap();
        if (!contentMap.isEmpty()) {
            Iterator it = contentMap.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (!passKey.contains(key)) {
                    tag.css(Utils.objectToString(key), Utils.objectToString(contentMap.get(key)));
                }
            }
        }
    }

    /**
     * 只写入样式中的边框部分
     *
     * @param style 样式
     * @param tag   目标标签
     */
    public static void style2CssOnlyWithBorder(Style style, Tag tag) {
        // The border class is added even when the border CSS map is empty.
        tag.cls(style.getBorderClsCss());
        Map borderMap = style.getBorderStyleCssMap();
        if (!borderMap.isEmpty()) {
            tag.css(borderMap);
        }
    }

    public static void style2Css4Background(StyleWithSize stringWithWidthAndHeight, Tag tag, CellGUIAttr ca, Repository repo, Object symbol, List passKey) {
        // Content styles and background are written first, and the border CSS is applied last.
        style2Css4BackgroundWithoutBorder(stringWithWidthAndHeight, tag, ca, repo, symbol, passKey);
        style2CssOnlyWithBorder(stringWithWidthAndHeight.getStyle(), tag);
    }

    /**
     * Wraps each floating element in an absolutely positioned div, placed at its offset, and
     * returns the updated right and bottom extents {frX, frY} of all content.
     */
    public static int[] writeFloatElement(Iterator it, int frX, int frY, Tag bodyTag, int offsetX, int offsetY, Repository repo) {
        while (it.hasNext()) {
            // The memory alarm check runs before each element and once after the loop, so a long
            // list can be interrupted part way through.
            MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
            FloatElement fe = (FloatElement) it.next();
            //如果存在超级链接，将这个超级链接和浮动元素联系在一起
            Tag wrapperTag = null;
            NameJavaScriptGroup nameHyperlinkGroup = fe.getNameHyperlinkGroup();
            if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
                wrapperTag = new Tag("span");
                // If the links cannot be written as JSON, the error is logged and the click
                // handler gets an empty object.
                String links = "{}";
                try {
                    links = HyperlinkUtils.writeJSLinkContent(nameHyperlinkGroup, repo);
                } catch (JSONException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                wrapperTag.attr("onclick", "FR.doHyperlink(event ||window.event," + links + ")");
                wrapperTag.css("cursor", "pointer");
            }

            int x = fe.getLeftDistance().toPixI(repo.getResolution());
            int y = fe.getTopDistance().toPixI(repo.getResolution());
            // One pixel is added to the width and the height; for example, x = 10 and a width of
            // 50 give w = 51, so frX rises from 40 to max(40, 10 + 51) = 61.
            int w = fe.getWidth().toPixI(repo.getResolution()) + 1;
            int h = fe.getHeight().toPixI(repo.getResolution()) + 1;
            frX = Math.max(frX, x + w);
            frY = Math.max(frY, y + h);
            Tag div = new Tag("div");
            // Without a hyperlink the div itself is added to the body; with one, the div goes
            // inside the clickable span.
            if (wrapperTag == null) {
                wrapperTag = div;
            } else {
                wrapperTag.sub(div);
            }
            bodyTag.sub(wrapperTag);

            div.css("overflow", "hidden");
            div.css("position", "absolute");
            div.css("left", offsetX + x + "px");
            div.css("top", offsetY + y + "px");
            div.css("width", w + "px");
            div.css("height", h + "px");
            if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
                // Linked elements are raised so that their clicks are not blocked by content
                // underneath.
                div.css("z-index", "20");
            }
            Tag feTag = fe.toTag(repo);
            div.sub(feTag);
        }
        MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
        return new int[]{frX, frY};
    }


    private static boolean shouldModifyBorder(Repository repo, Style style) {
        // True only for IE in standards mode whose version string is exactly "8.0" and whose style
        // has a background that is not a plain color.
        return repo.getBrowser().isIE() && !repo.getBrowser().isQuirksModel()
                && repo.getBrowser() instanceof Browser
                && ComparatorUtils.equals("8.0", ((Browser) repo.getBrowser()).getVersion())
                && style.getBackground() != null
                && !(style.getBackground() instanceof ColorBackground);
    }

    private static void style2Css4BackgroundWithoutBorder(StyleWithSize stringWithWidthAndHeight, Tag tag, CellGUIAttr ca, Repository repo, Object symbol, List passKey) {
        contentStyle2Css(stringWithWidthAndHeight.getStyle(), tag, symbol, passKey);

        // With no GUI attribute the background is always written; otherwise only if background
        // preview is enabled.
        if (ca == null || ca.isPreviewBackground()) {
            writeBackground(tag, stringWithWidthAndHeight.getStyle().getBackground(), stringWithWidthAndHeight.getDimension(), repo);
        }
    }

    /**
     * 计算 a 的 b 次方对 m 取模
     */
    private static long modPow(long a, long b, long m) {
        // Recursive square-and-multiply: an even exponent squares the base and halves the
        // exponent, and an odd one peels off one factor; for example, modPow(3, 5, 7) = 3 ·
        // modPow(3, 4, 7) = 3 · 4 mod 7 = 5.
        a %= m;
        if (b == 0) {
            return 1L;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            long c = a * a % m;
            return modPow(c, b / 2, m) % m;
        } else if (b % 2 == 1) {
            return a * modPow(a, b - 1, m) % m;
        }
        // Reached only for a negative exponent, which neither caller passes.
        return 0;
    }

    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();

        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            // If either class cannot be loaded, its variable stays null, and the class comparison
            // below then fails for that type.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // The license must be exactly one of the two loaded classes; subclasses are rejected
        // because the classes are compared with !=.
        if (l.getClass() != fineLicenseClass && l.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long sign = l.signature();

        long code = modPow(sign, 4922443L, 27578387L);

        // Passes only when the transformed signature equals the current Unix seconds reduced
        // modulo 20000000.
        if (System.currentTimeMillis() / 1000L % 20000000L == code) {
            return;
        }

        throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
    }

    private static void verifyAssistSignature() {
        boolean isSigned = false;
        try {
            Method m = FineAssist.class.getDeclaredMethod("signature", new Class[0]);
            //signature 必须是 native 方法
            isSigned = (m.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The current time in ten-second steps, reduced modulo 10000.
        long code = System.currentTimeMillis() / 10000L % 10000L;

        long sign = FineAssist.signature();

        long d = modPow(sign, 17690435L, 26693207L);


        // Both conditions must hold; a matching code with a non-native method still throws.
        if (isSigned && code == d) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + d + ",sign=" + sign + "}.");
    }

}
