/*
 * Turns a DossierSpec into a single DossierProperty for RelationDetailsFetcher. resolve dispatches
 * through accept(this) to the visit method for the spec's kind. A value spec yields its own
 * property, and a set spec yields a MultiDossierProperty over its properties.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpecVisitor;
import de.cybenix.semspect.server.core.model.dossierspec.SetDossierSpec;
import de.cybenix.semspect.server.core.model.dossierspec.ValueDossierSpec;

import java.util.HashSet;

class SetResultResolver implements DossierSpecVisitor {

	final RelationDetailsFetcher owner;

	SetResultResolver(RelationDetailsFetcher owner) {
		this.owner = owner;
	}

	public DossierProperty resolve(DossierSpec<?> dossierSpec) {
		return dossierSpec.accept(this);
	}

	public DossierProperty resolveSet(SetDossierSpec dataObjectSet) {
		// The properties are copied into a new HashSet, so duplicates collapse and the result does
		// not share the spec's collection.
		return new MultiDossierProperty(new HashSet<>(dataObjectSet.getProperties()));
	}

	public DossierProperty resolveValue(ValueDossierSpec dataObject) {
		// A value spec contributes its one property unchanged.
		return dataObject.getProperty();
	}

	@Override
	public Object visit(ValueDossierSpec dataObjectValue) {
		return resolveValue(dataObjectValue);
	}

	@Override
	public Object visit(SetDossierSpec dataObjectSet) {
		return resolveSet(dataObjectSet);
	}

	@Override
	public Object visit(DossierSpec dossierSpec) {
		return resolve(dossierSpec);
	}
}
