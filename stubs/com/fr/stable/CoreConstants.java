// Stand-in for the maker's stable library (com.fr.stable.CoreConstants): written from this project's callers.
package com.fr.stable;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public interface CoreConstants {

    /** Anti-aliased, fractional metrics: the context text is measured in. */
    FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), true, true);
}
