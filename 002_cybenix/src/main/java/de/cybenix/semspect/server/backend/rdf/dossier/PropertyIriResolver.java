/*
 * Visitor that maps each kind of dossier definition level to the property IRI that it reads or
 * filters on. Individuals, predecessor counts and relations get fixed marker IRIs. Model elements
 * get their set's IRI, and connection property ids get the presenter's property concept IRI.
 * Target and query levels are unwrapped and visited again with the same instance, so the answer
 * comes from the wrapped level. Unsupported and unknown levels throw instead of returning empty.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.exception.UnsupportedDefinitionException;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.DossierElement;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.IndividualDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.PredecessorCountDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.RelationDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.TargetDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UnknownDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UnsupportedDefinition;
import de.cybenix.semspect.server.core.serialization.DefinitionSelector;

import java.util.Optional;

class PropertyIriResolver implements DefinitionVisitor<Optional<String>> {

    /**
     * Affects individual levels only: true returns the individual-IRI marker and false returns
     * empty. This is the only method in the class that returns an empty Optional itself.
     */
    final boolean individual;
    final DossierPresenter resolver;

    PropertyIriResolver(boolean individual, DossierPresenter resolver) {

        this.individual = individual;
        this.resolver = resolver;
    }

    /**
     * Double dispatch: the level picks its own visit method, so this method only forwards to it.
     */
    @Override
    public Optional<String> visitProperty(DefinitionLevel propertyDefinition) {
        return propertyDefinition.accept(this);
    }

    @Override
    public Optional<String> visitUnsupported(UnsupportedDefinition unsupportedDefinition) {
        throw new UnsupportedDefinitionException();
    }

    @Override
    public Optional<String> visitIndividual(IndividualDefinition individualDefinition) {
        if (individual) {
            return Optional.of("http://www.semspect.de/individualIRI");
        } else {
            return Optional.empty();
        }
    }

    @Override
    public Optional<String> visitPredecessorCount(PredecessorCountDefinition definition) {
        return Optional.of("http://www.semspect.de/numberOfPredecessors");
    }

    @Override
    public Optional<String> visitRelation(RelationDefinition relationDefinition) {
        return Optional.of("http://www.semspect.de/relation");
    }

    @Override
    public Optional<String> visitUnknown(UnknownDefinition unknownDefinition) {
        throw new ConfigurationException();
    }

    @Override
    public Optional<String> visitModel(DossierElement model) {
        return Optional.of(model.getSet().getRef().getIri());
    }

    /**
     * Looks up the connection property through the presenter and returns the IRI of its concept.
     */
    @Override
    public Optional<String> visitPropertyId(ConnectionDossierPropertyId propertyId) {
        return Optional.of(resolver.getProperty(propertyId).getConcept().getIri());
    }

    @Override
    public Optional<String> visitTarget(TargetDefinition targetDefinition) {
        // The three known targets are transparent here, so the IRI is that of the wrapped
        // definition. Which side a target refers to is decided by callers such as
        // TargetFilterQueryBuilder.
        switch (targetDefinition.getTarget()) {
            case RIGHT_OBJECT:
            case RELATION:
            case LEFT_OBJECT:
                return targetDefinition.getDefinition().accept(this);
            default:
                throw new ConfigurationException("Unknown target " + targetDefinition.getTarget());
        }
    }

    @Override
    public Optional<String> visitQuery(DossierDefinition definition) {
        // A full dossier definition is first reduced to one level by DefinitionSelector.minimal,
        // and that level's IRI is then resolved.
        return DefinitionSelector.minimal(definition).accept(this);
    }

}
