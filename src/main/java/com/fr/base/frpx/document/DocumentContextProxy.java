package com.fr.base.frpx.document;

/**
 * The document context of the workbook this thread is reading or writing, so that its parts can
 * reach it while they load or save.
 */
public class DocumentContextProxy {

    /**
     * One proxy per thread, made on first use, so parallel loads and saves never see each other's
     * context.
     */
    private static final ThreadLocal<DocumentContextProxy> CURRENT = ThreadLocal.withInitial(DocumentContextProxy::new);

    private DocumentContext context;
    private ContextState state;

    private DocumentContextProxy() {
    }

    public static DocumentContextProxy getInstance() {
        return CURRENT.get();
    }

    /**
     * Overwrites any context this thread already had.
     */
    public static void register(DocumentContext context, ContextState state) {
        DocumentContextProxy proxy = getInstance();
        proxy.context = context;
        proxy.state = state;
    }

    public DocumentContext getContext() {
        return context;
    }

    public ContextState getState() {
        return state;
    }

    /**
     * Both checks are false when nothing is registered, as the state is then null.
     */
    public boolean isReading() {
        return state == ContextState.READ;
    }

    public boolean isWriting() {
        return state == ContextState.WRITE;
    }

    public void cleanResource() {
        if (context != null) {
            context.cleanResource();
        }
    }

    /**
     * Call when the thread is done; without remove, a pooled thread would keep the old workbook's
     * context. A later getInstance makes a fresh proxy.
     */
    public void clear() {
        context = null;
        state = null;
        CURRENT.remove();
    }
}
