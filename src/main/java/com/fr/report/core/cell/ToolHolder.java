/*
 * Lazily supplies a NameSpaceProvider that creates the NameSpace for a SheetExecutor and tells
 * whether the son cache is enabled. The provider wraps the Tool4ExecuteProcessor registered as
 * "ToolForExecuteProcessor" in the ExtraClassManagerProvider, and falls back to
 * NameSpaceProvider.DEFAULT when there is none. After the static FineAssist and License checks, a
 * plugin listener reloads the instance whenever a plugin containing that ExtraCore point changes
 * its running state.
 */
package com.fr.report.core.cell;

import com.fr.general.GeneralContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.fun.Tool4ExecuteProcessor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.NameSpace;

/**
 * 工具提供者
 */
public class ToolHolder {

    /**
     * Volatile so that the unlocked read in getToolInstance sees an instance fully published by
     * another thread.
     */
    private static volatile NameSpaceProvider toolInstance;

    static {
        //校验fine assist的signature为native方法且签名有效
        verifyFineAssist();
        //验证finelicense有效性
        verifyLicense();
        GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
                                                      public void on(PluginEvent event) {
                                                          refreshToolInstance();
                                                      }
                                                  },
                new PluginFilter<PluginContext>() {
                    @Override
                    public boolean accept(PluginContext pluginContext) {
                        return pluginContext.contain(PluginModule.ExtraCore, "ToolForExecuteProcessor");
                    }
                });
    }

    /**
     * Stores the freshly loaded provider, or null when none is registered. Null makes the next
     * getToolInstance call load again and fall back to DEFAULT.
     */
    private static void refreshToolInstance() {
        synchronized (ToolHolder.class){
            NameSpaceProvider instance = loadToolInstance();
            if (instance != null) {
                toolInstance = instance;
            }else {
                toolInstance = null;
            }
        }
    }

    public static NameSpace createNameSpace(SheetExecutor sheetExecutor){
        return getToolInstance().createNameSpace(sheetExecutor);
    }

    public static boolean useSonCache(){
        return getToolInstance().isEnabled();
    }

    /**
     * Double-checked locking: the fast path reads without a lock, and the locked path reads again
     * before loading. DEFAULT is cached once chosen, so a later registration is picked up only
     * through the plugin listener.
     */
    private static NameSpaceProvider getToolInstance(){
        if (toolInstance == null) {
            synchronized (ToolHolder.class) {
                NameSpaceProvider instance = toolInstance;
                if (instance == null) {
                    instance = loadToolInstance();
                    if (instance == null){
                        instance = NameSpaceProvider.DEFAULT;
                    }
                }
                toolInstance = instance;
            }
        }
        return toolInstance;
    }

    /**
     * Returns null when the class manager or the processor is missing. The anonymous wrapper
     * forwards both calls to the captured processor.
     */
    private static NameSpaceProvider loadToolInstance(){
        ExtraClassManagerProvider xmlOperator = StableFactory.getMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManagerProvider.class);
        if (xmlOperator != null) {
            final Tool4ExecuteProcessor toolForExecute = (Tool4ExecuteProcessor) xmlOperator.getSingle("ToolForExecuteProcessor");
            if (toolForExecute != null) {
                return new NameSpaceProvider() {
                    @Override
                    public NameSpace createNameSpace(SheetExecutor sheetExecutor) {
                        return toolForExecute.createNameSpace(sheetExecutor);
                    }

                    @Override
                    public boolean isEnabled() {
                        return toolForExecute.useSonCache();
                    }
                };

            }
        }
        return null;
    }

    /**
     * Square-and-multiply modular exponentiation, the same as in BoxElementBlock.
     */
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0) return 1;
        if (b == 1) return a;
        if (b % 2 == 0) {
            return modPow(a * a % c, b / 2, c) % c;
        }

        if (b % 2 == 1) {
            return (a * (modPow(a, b - 1, c)) % c);
        }

        return 0;
    }

    /**
     * Throws from class initialization unless the License is of one of the two loaded classes and
     * its signature's modPow result matches the time value in seconds.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class license0 = null, license1 = null;

        try {
            license0 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            license1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != license0 && license.getClass() != license1)
            throw new RuntimeException("Illegal license class " + license.getClass().getName());

        long signature = license.signature();

        long code = modPow(signature, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000 % 20000000 != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
    }

    /**
     * Throws from class initialization unless signature is native and its modPow result matches
     * the ten-second time value.
     */
    private static void verifyFineAssist() {
        boolean hasSign;
        try {
            hasSign = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long tt = System.currentTimeMillis() / 10000 % 10000;

        long signature = FineAssist.signature();

        long code = modPow(signature, 17690435L, 26693207L);

        if (!hasSign || tt != code)
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }
}
