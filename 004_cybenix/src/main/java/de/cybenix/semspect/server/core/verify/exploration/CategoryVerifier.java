/*
 * Confirms that every category referenced by a saved exploration's tree state still resolves, by
 * passing each id to the selection parser and ignoring its result. Any ElementLookupException from
 * the parser becomes a GoneResourceException naming the missing element, so the first unresolved
 * category stops verification.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.GoneResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.selection.SelectionParser;

import java.util.Collection;

public class CategoryVerifier implements ExplorationVerifier {
	private final SelectionParser categoryChecker;

	public CategoryVerifier(final SelectionParser selectionParser) {
		this.categoryChecker = selectionParser;
	}

	public void verifyCategories(final SavedExplorationDTO value) {
		try {
			value.getState().streamDepthFirst()
					.map(TreeStateNodeDTO::getCategoryIds)
					.forEach(categoryChecker::parse);
			// Reached only if all included categories parsed; excluded ids are flattened so each
			// one is parsed on its own.
			value.getState().streamDepthFirst()
					.map(TreeStateNodeDTO::getExcludeCategoryIds)
					.flatMap(Collection::stream)
					.forEach(categoryChecker::parse);
		}
		catch (final ElementLookupException ex) {
			throw new GoneResourceException(
					"The category " + ex.getElement() + " is no longer available.");
		}
	}

	@Override
	public void verify(final SavedExplorationDTO value) {
		verifyCategories(value);
	}
}
