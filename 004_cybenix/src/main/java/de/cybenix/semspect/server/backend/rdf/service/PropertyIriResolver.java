/*
 * Finds the IRI under which a dossier property's values are fetched, but only for properties of
 * one target. Connection ids and rewritten properties give empty when their target differs;
 * otherwise they recurse into the wrapped property. Object ids give the individual-IRI marker and
 * model dossiers resolve through RdfExplorationUtils. Type, label, predecessor count and empty
 * give nothing, so collectProperties skips them. The visitor holds no mutable state and can be
 * reused across definitions.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeDossierProperty;
import de.cybenix.semspect.server.core.support.DossierPropertyUtil;

import java.util.Optional;

class PropertyIriResolver implements DossierPropertyVisitor<Optional<String>> {

	final ConnectionDossierPropertyId.Target target;

	final ConnectionDossierQuery owner;

	PropertyIriResolver(ConnectionDossierQuery owner, ConnectionDossierPropertyId.Target target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public Optional<String> visitProperty(DossierProperty property) {
		return property.accept(this);
	}

	@Override
	public Optional<String> visitEmpty(EmptyDossierProperty property) {
		return Optional.empty();
	}

	@Override
	public Optional<String> visitObjectId(ObjectIdDossierProperty property) {
		// The marker tells fillProperties to use the node's own IRI instead of a stored value.
		return Optional.of("http://www.semspect.de/individualIRI");
	}

	@Override
	public Optional<String> visitPredecessorCount(ObjectPredecessorCountDossierProperty property) {
		return Optional.empty();
	}

	@Override
	public Optional<String> visitType(TypeDossierProperty property) {
		return Optional.empty();
	}

	@Override
	public Optional<String> visitObjectLabel(ObjectLabelDossierProperty property) {
		return Optional.empty();
	}

	@Override
	public Optional<String> visitModel(Dossier dossier) {
		// The true flag and the owner's property store are passed to the IRI lookup.
		return RdfExplorationUtils.resolveIri(dossier, true, owner.propertyStore);
	}

	@Override
	public Optional<String> visitConnectionId(ConnectionDossierPropertyId id) {
		if (owner.propertyStore.getTarget(id) != target) {
			return Optional.empty();
		}

		return owner.propertyStore.getValue(id).accept(this);
	}

	@Override
	public Optional<String> visitRewritten(RewrittenConnectionPropertyId rewritten) {
		if (rewritten.getTargetKind() != target) {
			return Optional.empty();
		}

		return rewritten.getRewrittenProperty().accept(this);
	}

	@Override
	public Optional<String> visitMulti(MultiDossierProperty property) {
		// A multi property is represented by the property that findMinProperty picks, and only
		// that one is resolved.
		return DossierPropertyUtil.findMinProperty(property).accept(this);
	}

}
