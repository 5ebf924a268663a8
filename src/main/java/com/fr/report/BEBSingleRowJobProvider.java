package com.fr.report;

public class BEBSingleRowJobProvider {

    public void doJob(Object[] objects) {
    }
}
