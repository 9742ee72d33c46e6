/*
 * Confirms that each column referenced by filters in a saved exploration's tree state still
 * exists. Node filters are looked up in the DefinitionStore and expansion filters in the
 * DossierViewService. Both paths go through applyFilter, which walks the filter with a
 * FilterFieldVisitor that calls getColumn for every field id. A failed lookup surfaces as a
 * GoneResourceException naming the column.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.GoneResourceException;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.dossierbuilder.DossierWriter;

import java.util.Collection;

public class ColumnVerifier implements ExplorationVerifier {
	private final DefinitionStore columnChecker;
	private final DossierViewService expansionColumnChecker;

	/**
	 * Package-private; instances come from ExplorationVerifierFactory.columnVerifier.
	 */
	ColumnVerifier(final DefinitionStore columnChecker,
			final DossierViewService expansionColumnChecker) {
		this.columnChecker = columnChecker;
		this.expansionColumnChecker = expansionColumnChecker;
	}

	public void verifyColumns(final SavedExplorationDTO value) {
		try {
			value.getState().streamDepthFirst().map(TreeStateNodeDTO::getFilter)
					.flatMap(Collection::stream)
					.forEach(this::verifyFilter);
			// Expansion filters are checked only after every node filter has passed, and against a
			// different column source than node filters.
			value.getState().streamExpansionsDepthFirst()
					.map(TreeStateExpansionDTO::getFilter)
					.flatMap(Collection::stream)
					.forEach(this::verifyExpansionFilter);
		}
		catch (final ElementLookupException ex) {
			throw new GoneResourceException("The column " + ex.getElement()
					+ " is no longer available.");
		}
	}

	private void verifyExpansionFilter(final AbstractFilterDTO node) {
		applyFilter(node, expansionColumnChecker);
	}

	private void verifyFilter(final AbstractFilterDTO node) {
		applyFilter(node, columnChecker);
	}

	/**
	 * A new visitor is made for each filter; the writer passed in decides where field ids are
	 * resolved.
	 */
	private void applyFilter(final AbstractFilterDTO node,
			final DossierWriter<?, ?> writer) {
		node.accept(new FilterFieldVisitor(this, writer));
	}

	@Override
	public void verify(final SavedExplorationDTO value) {
		verifyColumns(value);
	}
}
