package com.fr.main.docment;

import com.fr.base.frpx.document.DocumentPartFactory;
import com.fr.base.frpx.schemas.DocumentPartSchemas;

/**
 * Knows the parts of a workbook package besides pictures and raw data.
 */
public class WorkBookXFactory extends DocumentPartFactory {

    /**
     * One shared factory. This class adds no state of its own.
     */
    private static final WorkBookXFactory INSTANCE = new WorkBookXFactory();

    public static WorkBookXFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for refs not listed in WorkBookSchemas, such as picture and raw data parts.
     */
    protected DocumentPartSchemas getDocumentDescriptor(String ref) {
        return WorkBookSchemas.getInstance(ref);
    }
}
