package com.fr.plugin.chart.vanchart;

import com.fr.plugin.chart.vanchart.imgevent.design.DesignImageEvent;

/**
 * How the pictures of a chart are handled when its JSON is made: whether they are loaded
 * synchronously, the designer's image event that waits for them, and whether they are generated
 * at all (not when the JSON only serves to compare options).
 */
public class BackgroundImageParam {

    /**
     * The defaults are asynchronous loading, no image event, and pictures generated. Set generate
     * to false when the JSON only serves to compare options.
     */
    private boolean sync = false;
    private DesignImageEvent imageEvent;
    private boolean generate = true;

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public DesignImageEvent getImageEvent() {
        return imageEvent;
    }

    public void setImageEvent(DesignImageEvent imageEvent) {
        this.imageEvent = imageEvent;
    }

    public boolean isGenerate() {
        return generate;
    }

    public void setGenerate(boolean generate) {
        this.generate = generate;
    }
}
