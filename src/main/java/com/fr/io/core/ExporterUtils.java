/*
 * Turns a report page into a clipped page whose cells can be written one by one.
 */
package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;

/**
 * 导出时从报表页得到可以逐格输出的裁剪页.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * @param page 报表页
     * @return 页本身就是裁剪页时返回它, 否则返回页中的第一个裁剪页; 没有内容时为null
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        if (page == null) {
            return null;
        }
        if (page instanceof ClippedPageProvider) {
            return (ClippedPageProvider) page;
        }
        // Only the first clipped page is used; a null or empty array yields null.
        ClippedPageProvider[] pages = page.getPages();
        return pages == null || pages.length == 0 ? null : pages[0];
    }
}
