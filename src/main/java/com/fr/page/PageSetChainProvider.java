package com.fr.page;
import com.fr.cache.list.IntList;

public interface PageSetChainProvider {

    PageSetProvider traverse4Export();

    IntList getChainPageInfo();

    void release();

    boolean isSizePredictable();

    int size();

    boolean isReleased();

    ReportPageProvider getPage(int i);

    PageSetProvider getReportPageSet(int i);
}
