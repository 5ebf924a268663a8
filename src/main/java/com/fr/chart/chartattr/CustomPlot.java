package com.fr.chart.chartattr;

/**
 * A combined chart whose default condition is a CustomAttr (each series drawn as its own chart
 * type); Chart makes sure of that condition when it reads one.
 */
public abstract class CustomPlot extends Plot {

    /**
     * The fixed serial id keeps serialized plots readable after this class changes.
     */
    private static final long serialVersionUID = 7826590366211419163L;
}
