package com.fr.base.frpx.document;

import com.fr.base.frpx.document.base.DocumentPart;
import com.fr.base.frpx.pack.PartSummary;
import com.fr.base.frpx.schemas.DataSchemas;
import com.fr.base.frpx.schemas.DocumentPartSchemas;
import com.fr.base.frpx.schemas.MediaSchemas;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Knows the kinds of parts in a workbook package and makes the document part of a package part.
 * Pictures and raw data are known here; a workbook's factory adds its own kinds.
 */
public abstract class DocumentPartFactory {

    /**
     * A part made with the constructor (workbook, package part).
     */
    public static final int PARENT_PART = 2;

    /**
     * A part made with the constructor (package part).
     */
    public static final int ORPHAN_PART = 1;

    /**
     * The kind of a part by the ref in its summary; null when it is unknown.
     */
    public DocumentPartSchemas getDescriptor(PartSummary summary) {
        // A missing summary or ref gives null, the same as an unknown kind.
        String ref = summary == null ? null : summary.getRef();
        if (ref == null) {
            return null;
        }
        // Built-in kinds win over the workbook's own: data first, then media, then
        // getDocumentDescriptor.
        DocumentPartSchemas s = DataSchemas.getInstance(ref);
        if (s == null) {
            s = MediaSchemas.getInstance(ref);
        }
        return s == null ? getDocumentDescriptor(ref) : s;
    }

    /**
     * The workbook's own kinds by ref; null when unknown.
     */
    protected abstract DocumentPartSchemas getDocumentDescriptor(String ref);

    /**
     * Makes the part with the public constructor of the kind (PARENT_PART or ORPHAN_PART) that
     * takes the arguments.
     */
    public DocumentPart createDocumentPart(Class clazz, int kind, Object[] args) throws NoSuchMethodException {
        // Takes the first public constructor whose parameter count equals both kind and the
        // argument count and whose types accept the arguments. getConstructors has no fixed order,
        // so two fitting constructors make the choice unpredictable.
        for (Constructor<?> c : clazz.getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length != kind || types.length != args.length || !accepts(types, args)) {
                continue;
            }
            try {
                return (DocumentPart) c.newInstance(args);
            } catch (InvocationTargetException e) {
                // The constructor's own exception is unwrapped, so the caller sees the real cause.
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached when no constructor fits, e.g. kind 2 with a single argument.
        throw new NoSuchMethodException(clazz.getName() + " has no constructor for " + kind + " arguments");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any parameter type.
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
