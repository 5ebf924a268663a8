package com.fr.web;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Image;

/**
 * HTML pieces the page writers share: image tags and backgrounds. Old Internet Explorer (VML)
 * cannot show transparent PNGs in img tags, so there the image is drawn through the
 * AlphaImageLoader filter instead.
 */
public class BaseHTMLWriterUtils {

    /**
     * The kind passed to every checkoutObject call for an image.
     */
    private static final String IMAGE = "image";

    private BaseHTMLWriterUtils() {
    }

    /**
     * The background as the browser takes it; null when there is none.
     */
    public static JSONObject jsonBackground(Background background, Repository repository) throws JSONException {
        return background == null ? null : background.toJSONObject(repository);
    }

    /**
     * A blank image of that size.
     */
    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository repository) {
        return imgTag(repository.checkoutObject(null, IMAGE), size);
    }

    /**
     * The image as an img tag of that size, or, for old Internet Explorer, a span drawn through
     * the filter.
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension size, Repository repository) {
        String url = repository.checkoutObject(image, IMAGE);
        if (shouldConsiderVML(repository)) {
            // Spans are inline, and inline elements ignore width and height; inline-block lets the
            // filter span take the size.
            return alphaFilter(new Tag("span").css("display", "inline-block"), url, size);
        }
        return imgTag(url, size);
    }

    /**
     * Like createImageTag4RepoWithCheckVml, but for old Internet Explorer the filter goes on the
     * parent tag and the returned tag stays empty.
     */
    public static Tag createImageTagFromParentTag4RepoWithCheckVml(Image image, Dimension size, Repository repository, Tag parent) {
        String url = repository.checkoutObject(image, IMAGE);
        if (shouldConsiderVML(repository)) {
            alphaFilter(parent, url, size);
            // An empty span, so callers can still add the returned tag; the parent's filter draws
            // the picture.
            return new Tag("span");
        }
        return imgTag(url, size);
    }

    private static boolean shouldConsiderVML(Repository repository) {
        // With no browser known, the plain img tag is used.
        return repository.getBrowser() != null && repository.getBrowser().shouldConsiderVML();
    }

    private static Tag imgTag(String url, Dimension size) {
        Tag tag = new Tag("img").attr("src", url);
        // With no size, the image keeps its own width and height.
        if (size != null) {
            tag.css("width", size.width + "px").css("height", size.height + "px");
        }
        return tag;
    }

    private static Tag alphaFilter(Tag tag, String url, Dimension size) {
        if (size != null) {
            tag.css("width", size.width + "px").css("height", size.height + "px");
        }
        // sizingMethod='scale' stretches the picture to the tag's width and height, so a null size
        // leaves the box to its content.
        return tag.css("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "', sizingMethod='scale')");
    }
}
