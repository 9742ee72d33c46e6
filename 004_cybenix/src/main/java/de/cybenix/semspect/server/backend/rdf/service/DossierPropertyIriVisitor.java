/*
 * Maps a dossier property to the IRI that names it in the RDF store, using the visitor pattern:
 * visitProperty calls accept on the property, which dispatches back into the visit method for its
 * concrete type. Object ids, predecessor counts and types map to fixed IRIs, and object ids get
 * theirs only when nodeIndividualIri is set. Connection ids are resolved through the shared
 * DossierPropertyStore. Rewritten and multi properties recurse with this same visitor into a
 * property they contain, and empty and object-label properties throw instead of returning a value.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.error.NotImplementedException;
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

class DossierPropertyIriVisitor implements DossierPropertyVisitor<Optional<String>> {
    /**
     * When false, object-id properties resolve to empty; no other property kind reads this flag.
     */
    final boolean nodeIndividualIri;

    /**
     * Read only by visitConnectionId, to turn a connection id into the identifier of its stored
     * value.
     */
    final DossierPropertyStore propertyStore;

    DossierPropertyIriVisitor(boolean nodeIndividualIri, DossierPropertyStore propertyStore) {
        this.nodeIndividualIri = nodeIndividualIri;
        this.propertyStore = propertyStore;
    }

    @Override
    public Optional<String> visitProperty(DossierProperty dossierProperty) {
        return dossierProperty.accept(this);
    }

    @Override
    public Optional<String> visitEmpty(EmptyDossierProperty property) {
        // Empty properties have no IRI here; visiting one throws instead of returning
        // Optional.empty().
        throw new NotImplementedException();
    }

    @Override
    public Optional<String> visitObjectId(ObjectIdDossierProperty oid) {
        if (nodeIndividualIri) {
            return Optional.of("http://www.semspect.de/individualIRI");
        }
        return Optional.empty();
    }

    @Override
    public Optional<String> visitPredecessorCount(ObjectPredecessorCountDossierProperty predecessorCountDossierProperty) {
        return Optional.of("http://www.semspect.de/numberOfPredecessors");
    }

    @Override
    public Optional<String> visitType(TypeDossierProperty property) {
        return Optional.of("http://www.semspect.de/relation");
    }

    @Override
    public Optional<String> visitObjectLabel(ObjectLabelDossierProperty objectLabelDossierProperty) {
        // Object labels have no IRI in this mapping, so reaching this method throws.
        throw new ServerError();
    }

    @Override
    public Optional<String> visitModel(Dossier dossier) {
        // The IRI is the text form of the single entry in the dossier's definition.
        return Optional.of(dossier.getDefinition().single().asString());
    }

    @Override
    public Optional<String> visitConnectionId(ConnectionDossierPropertyId standardId) {
        // The IRI is the identifier of the value that the store holds for this id, not a string
        // built from the id itself.
        return Optional.of(propertyStore.getValue(standardId).getIdentifier().asString());
    }

    @Override
    public Optional<String> visitRewritten(RewrittenConnectionPropertyId targetedConnectionPropertyId) {
        // All three target kinds give the IRI of the wrapped property, so the target side never
        // changes the result; any other kind throws IllegalStateException.
        switch (targetedConnectionPropertyId.getTargetKind()) {
            case RIGHT_OBJECT:
            case LEFT_OBJECT:
            case RELATION:
                return targetedConnectionPropertyId.getRewrittenProperty().accept(this);
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Optional<String> visitMulti(MultiDossierProperty multiDossierProperty) {
        // A multi property is named by the one member that findMinProperty picks, resolved with
        // this same visitor.
        return DossierPropertyUtil.findMinProperty(multiDossierProperty).accept(this);
    }
}
