/*
 * Checks that preparing the report analysis activator registers the template info message class
 * under the metric key of the module context.
 */
package com.fr.analysis.activator;

import com.fr.analysis.cloud.message.TemplateInfoMessage;
import com.fr.intelli.record.scene.MetricKey;
import com.fr.module.ModuleContext;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ReportAnalysisActivatorTest {

    @Test
    public void prepareRegistersTheTemplateInfoEntity() {
        new ReportAnalysisActivator().prepare();
        assertTrue(ModuleContext.getMutable(MetricKey.KEY).contains(TemplateInfoMessage.class));
    }
}
