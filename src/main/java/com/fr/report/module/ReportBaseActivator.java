/*
 * Activates the report base. start() starts EngineModule, registers the design report exporter and
 * the template IO attribute marks, and binds ReportContext to the DBContext singleton. It then
 * initializes VcsContext and registers the array operator generator. stop() resets VcsContext and
 * ReportContext. prepare() adds VcsEntity to the entity classes kept under the base entity key.
 */
package com.fr.report.module;

import com.fr.base.iofile.IOFileAttrMarkManager;
import com.fr.base.iofile.attr.DesignBanCopyAttrMark;
import com.fr.base.iofile.attr.EncryptAttrMark;
import com.fr.base.iofile.attr.FormBodyPaddingAttrMark;
import com.fr.base.iofile.attr.FormTabPaddingAttrMark;
import com.fr.base.iofile.attr.MobileOnlyTemplateAttrMark;
import com.fr.base.iofile.attr.SharableAttrMark;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.file.exporter.factory.ExporterProviderManager;
import com.fr.general.ModuleContext;
import com.fr.io.exporter.DesignExportScope;
import com.fr.io.exporter.factory.DesignReportExporter;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.report.ReportContext;
import com.fr.report.VcsContext;
import com.fr.report.core.operator.ArrayOperatorGenerator;
import com.fr.report.entity.VcsEntity;
import com.fr.stable.OperatorFactory;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.context.ContextOption;

public class ReportBaseActivator extends Activator implements Prepare {

    public void start() {
        // EngineModule is started first, so its registrations exist before the exporter, attribute
        // marks and contexts below are set up.
        ModuleContext.startModule("com.fr.report.module.EngineModule");

        ExporterProviderManager.register(DesignExportScope.FINE_BOOK, DesignReportExporter.getInstance());

        IOFileAttrMarkManager.register(new TemplateIdAttrMark(""));
        IOFileAttrMarkManager.register(new PrintSettingsAttrMark());
        IOFileAttrMarkManager.register(new WatermarkAttr());
        IOFileAttrMarkManager.register(new SharableAttrMark());
        IOFileAttrMarkManager.register(new MobileOnlyTemplateAttrMark());
        IOFileAttrMarkManager.register(new DesignBanCopyAttrMark());
        IOFileAttrMarkManager.register(new EncryptAttrMark());
        IOFileAttrMarkManager.register(new FormBodyPaddingAttrMark());
        IOFileAttrMarkManager.register(new FormTabPaddingAttrMark());
        initReportContext();


        VcsContext.init();
        // SheetExecutor asks OperatorFactory for the common operator when no actor gave one.
        OperatorFactory.register(new ArrayOperatorGenerator());
    }

    public void stop() {

        // Resets in the reverse of the init order: VcsContext was initialized after ReportContext,
        // so it is reset first.
        VcsContext.reset();
        ReportContext.reset();
    }

    private void initReportContext() {
        // Captured in a final local so the anonymous ContextOption can return the same DBContext
        // each time getDBProvider is called.
        final DBContext context = (DBContext) leftFindSingleton(DBContext.class);
        try {
            ReportContext.getInstance().init(new ContextOption() {
                @Override
                public DBProvider getDBProvider() {
                    return context;
                }
            });
        } catch (Exception e) {
            // A failing init is only logged; start() continues with VcsContext and operator
            // registration.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void prepare() {
        // Adds VcsEntity to the classes held under BASE_ENTITY_KEY.
        addMutable(BaseDBConstant.BASE_ENTITY_KEY, new Class[]{VcsEntity.class});
    }
}
