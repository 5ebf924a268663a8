package com.fr.report;

/**
 * What is done with each row of values a simple calculation gives (ReportContext2.execute4SimpleCal).
 */
public interface BEBSingleRowJobProvider {

    /**
     * Called for each row; the array holds that row's values.
     */
    void doJob(Object[] objects);
}
