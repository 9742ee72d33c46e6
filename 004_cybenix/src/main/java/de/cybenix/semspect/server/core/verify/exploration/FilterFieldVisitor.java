/*
 * Resolves every column a filter refers to through a DossierWriter, relying on getColumn to throw
 * when a field id is unknown; the returned columns are discarded.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.FilterVisitor;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;
import de.cybenix.semspect.server.core.dossierbuilder.DossierWriter;
import de.cybenix.semspect.server.core.support.Voids;

class FilterFieldVisitor
		implements FilterVisitor<Void> {
	final DossierWriter columnChecker;
	final ColumnVerifier outer;

	FilterFieldVisitor(final ColumnVerifier outer,
			final DossierWriter columnChecker) {
		this.outer = outer;
		this.columnChecker = columnChecker;
	}

	@Override
	public Void visit(final AbstractFilterDTO node) {
		// Double dispatch: accept calls back into the overload for the filter's concrete type.
		return node.accept(this);
	}

	@Override
	public Void visit(final MultiColumnFilterDTO node) {
		// Each field id of a multi-column filter is looked up in turn; the first failure stops the
		// rest.
		node.getFieldId().forEach(columnChecker::getColumn);
		return Voids.none();
	}

	@Override
	public Void visit(final SingleColumnFilterDTO node) {
		columnChecker.getColumn(node.getFieldId());
		return Voids.none();
	}
}
