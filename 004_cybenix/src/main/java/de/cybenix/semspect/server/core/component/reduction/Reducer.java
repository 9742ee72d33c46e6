/*
 * Single-method contract mapping a Selection to its reduced form; ReductionPipeline implements it.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.model.selection.Selection;

public interface Reducer {
    Selection reduce(Selection selection);
}
