/*
 * Holds a gantt task's planned and real start and end and its progress as plain doubles next to
 * the inherited point data. Each value starts at -1, and getType names this point kind.
 */
package com.fr.chart.chartglyph;

/**
 * A task of a gantt chart: planned and real start and end, and progress; a negative value means
 * the value is missing.
 */
public class DataPoint4Gantt extends DataPoint {

    private static final long serialVersionUID = -5116826045306437005L;

    /**
     * The setters accept any value, so setting a negative number makes that value read as missing
     * again.
     */
    private double planStart = -1;
    private double planEnd = -1;
    private double realStart = -1;
    private double realEnd = -1;
    private double progress = -1;

    public double getPlanStart() {
        return planStart;
    }

    public void setPlanStart(double planStart) {
        this.planStart = planStart;
    }

    public double getPlanEnd() {
        return planEnd;
    }

    public void setPlanEnd(double planEnd) {
        this.planEnd = planEnd;
    }

    public double getRealStart() {
        return realStart;
    }

    public void setRealStart(double realStart) {
        this.realStart = realStart;
    }

    public double getRealEnd() {
        return realEnd;
    }

    public void setRealEnd(double realEnd) {
        this.realEnd = realEnd;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    @Override
    public String getType() {
        return "DataPoint4Gantt";
    }
}
