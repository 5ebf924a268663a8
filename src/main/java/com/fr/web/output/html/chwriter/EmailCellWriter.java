/*
 * Adjusts page-cell output for email. Only a cell's first hyperlink is kept, and a web link
 * becomes an anchor with real href and target attributes. A font-family value wrapped in single
 * quotes is unwrapped. Both changes come from hooks that the parent page writer calls while it
 * fills resTag for each cell. Class loading runs a license check and a signature check, and either
 * one throws when it fails.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.js.WebHyperlink;
import com.fr.json.JSONException;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * 生成邮件中的报表效果
 */
public class EmailCellWriter extends PageCellWriter {

    static {

        checkAssistSignature();
        checkLicense();
    }

    private static final String CSS_FONT_FAMILY = "font-family";

    public EmailCellWriter(Repository repo, int reportIndex, ReportSettingsProvider rs, boolean isHtml) {
        super(repo, reportIndex, rs, isHtml);
    }

    @Override
    protected Tag dealWithHyperlinkGroup(CellElement ce, Tag tag) throws JSONException {
        NameJavaScriptGroup jsg = ce.getNameHyperlinkGroup();
        // An empty or null group leaves the tag unchanged; otherwise only the first hyperlink is
        // used.
        if (jsg != null && jsg.size() > 0) {
            NameJavaScript njs = jsg.getNameHyperlink(0);
            if (njs != null) {
                JavaScript js = njs.getJavaScript();
                Style style = ce.getStyle();
                Tag tmpTag = tag;
                // With no background or a plain color background, a child anchor is added to hold
                // the link. Any other background keeps the link attributes on the cell tag itself.
                if (style.getBackground() == null || (style.getBackground() instanceof ColorBackground)) {
                    tmpTag = new Tag("a");
                    tag.sub(tmpTag);
                }
                // Non-web scripts still get the link classes below, but no href or target.
                if (js instanceof WebHyperlink) {
                    tmpTag.css("cursor", "pointer");
                    tmpTag.attr("href", ((WebHyperlink) js).getURL());
                    tmpTag.attr("target", ((WebHyperlink) js).getTargetFrame());
                }
                tag.cls("celink");
                tmpTag.cls("linkspan");
                // When an anchor was created it becomes the returned tag, so the caller places the
                // content inside the link.
                tag = tmpTag;
            }
        }
        return tag;
    }

    @Override
    protected void anyElse(HtmlWriteCellBox box) {
        String v = resTag.getCss(CSS_FONT_FAMILY);
        // For example, a font-family of 'Arial' becomes Arial. A value quoted at only one end, or
        // with double quotes, is left as it is.
        if (StringUtils.isNotEmpty(v) && v.startsWith("'") && v.endsWith("'")) {
            v = StringUtils.cutStringStartWith(v, "'");
            v = StringUtils.cutStringEndWith(v, "'");
            resTag.css(CSS_FONT_FAMILY, v);
        }
    }

    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0L) {
            return 1L;
        } else if (b == 1L) {
            return a;
        } else {
            return b % 2L == 0L ? modPow(a * a % c, b / 2L, c) % c : (
                    b % 2L == 1L ? a * modPow(a, b - 1L, c) % c : 0L);
        }
    }

    private static void checkLicense() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if(l.getClass() != fineLicenseClass && l.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long s = l.signature();
        // The signature, after modular exponentiation, must match the seconds clock modulo
        // 20,000,000 at class load.
        long c = modPow(s, 4922443L, 27578387L);
        if(System.currentTimeMillis() / 1000L % 20000000L != c) {
            throw new RuntimeException("Illegal license class signature:{code=" + c + ",signature=" + s + "}.");
        }
    }

    private static void checkAssistSignature() {
        boolean b = false;
        try {
            b = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long t = System.currentTimeMillis() / 10000L % 10000L;
        long s = FineAssist.signature();
        // The check fails unless the method is native and this value equals the ten-second clock
        // bucket.
        long c = modPow(s, 17690435L, 26693207L);
        if(!b || t != c) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + c + ",sign=" + s + "}.");
        }
    }
}
