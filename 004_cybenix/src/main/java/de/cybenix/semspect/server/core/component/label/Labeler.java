package de.cybenix.semspect.server.core.component.label;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.selection.Selection;

/**
 * Turns a selection into display text; formatSingle names one node from the conjunction only.
 */
public interface Labeler extends Module {

    /**
     *  Returns a string description of the selection.
     */
    String format(Selection selection);

    /**
     * Returns the label of the single node found in the conjunction of the selection.
     */
    String formatSingle(Selection selection);
}
