/*
 * Contract for one reduction stage; SimplifierBase and RemoveConflicts implement it.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.model.selection.Selection;

interface Simplifier {

    Selection simplify(Selection selectionImpl);
}
