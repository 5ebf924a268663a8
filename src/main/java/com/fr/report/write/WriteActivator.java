/*
 * Module activator for writing. start sets up ReportWriteContext with the DBContext found as a
 * singleton, then registers WriteOperatorGenerator with OperatorFactory. stop resets that context,
 * and prepare adds WriteStashEntity under the decision database entity key.
 */
package com.fr.report.write;

import com.fr.decision.db.DecisionDBEntityKey;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.report.write.entity.WriteStashEntity;
import com.fr.stable.OperatorFactory;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.write.cal.WriteOperatorGenerator;

/**
 * Write 模块的Activator
 */
public class WriteActivator extends Activator implements Prepare {

    /**
     * 启动模块
     */
    @Override
    public void start(){
        initReportWriteContext();
        initOperatorGenerator();
    }

    /**
     * 停止模块
     */
    public void stop(){
        ReportWriteContext.reset();
    }

    private void initReportWriteContext() {
        final DBContext context = (DBContext) leftFindSingleton(DBContext.class);
        try {
            // The anonymous ContextOption hands the found DBContext to the write context as its DB
            // provider.
            ReportWriteContext.getInstance().init(new ContextOption() {
                @Override
                public DBProvider getDBProvider() {
                    return context;
                }
            });
        } catch (Exception e) {
            // An init failure is only logged, so start still goes on to register the operator
            // generator.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void initOperatorGenerator(){
        OperatorFactory.register(new WriteOperatorGenerator());
    }

    public void prepare() {
        addMutable(DecisionDBEntityKey.Key, new Class[]{WriteStashEntity.class});
    }

}
