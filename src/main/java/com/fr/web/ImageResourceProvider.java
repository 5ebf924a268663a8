package com.fr.web;

import com.fr.json.JSONObject;

/**
 * An image a page shows: inline as base64, or kept as an attachment that the page fetches.
 */
public interface ImageResourceProvider {

    /**
     * The image inline, as base64 text.
     */
    String createBase64();

    /**
     * What a page needs to fetch the image as an attachment.
     */
    JSONObject createAttachmentJSON();
}
