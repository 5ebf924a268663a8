/*
 * Module activator whose start and stop do nothing; prepare registers TemplateInfoMessage as the
 * mutable type under MetricKey.KEY.
 */
package com.fr.analysis.activator;

import com.fr.analysis.cloud.message.TemplateInfoMessage;
import com.fr.intelli.record.scene.MetricKey;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;

public class ReportAnalysisActivator extends Activator implements Prepare {
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void prepare() {
        addMutable(MetricKey.KEY, TemplateInfoMessage.class);
    }
}
