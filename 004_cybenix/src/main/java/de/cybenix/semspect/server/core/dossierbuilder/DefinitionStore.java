/*
 * Specializes the dossier writer for concepts whose definitions are object definition holders.
 * Each holder carries an ordered list of value markers, and each marker maps to its own list of
 * property descriptors; streamDefinitions walks both levels through listProperties and
 * getDefinitions. Value labels come from findValueLabel, with the marker's identifier text as the
 * fallback. Scoping is routed to deriveStore, so a scoped writer is still a definition store.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueMarker;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.utils.cast.Castable;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Manages the definitions of object entities.
 */
public interface DefinitionStore extends DossierWriter<Concept, ObjectDefinitionHolder>, Castable {

	@Override
	default Stream<DossierPropertyDescriptor> streamDefinitions(ObjectDefinitionHolder entity) {
		// Descriptors come out marker by marker in list order, and duplicates are kept. For
		// example, markers [m1, m2] with m1 -> [a, b] and m2 -> [b] stream a, b, b.
		return this.listProperties(entity).stream().map(this::getDefinitions).flatMap(Collection::stream);
	}


	/**
	 * Retrieves the list of property values for this entity.
	 */
	List<DossierValueMarker> listProperties(ObjectDefinitionHolder entity);

	/**
	 * Retrieves the first of the property definitions for this entity.
	 */
	DossierPropertyDescriptor getFirstDefinition(ObjectDefinitionHolder entity);

	/**
	 * Retrieves the last of the property definitions for this entity.
	 */
	DossierPropertyDescriptor getLastDefinition(ObjectDefinitionHolder entity);

	void addDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition);

	void insertDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition);

	void setProperties(ObjectDefinitionHolder entity, List<DossierValueMarker> properties);

	/**
	 * Fetches all definitions for the property value.
	 */
	List<DossierPropertyDescriptor> getDefinitions(DossierValueMarker propertyValue);

	default String getValueLabel(DossierValueMarker propertyValue) {
		// orElse evaluates its argument eagerly, so getIdentifier().asString() runs even when a
		// label is found, and the marker needs an identifier in every case.
		return findValueLabel(propertyValue).orElse(propertyValue.getIdentifier().asString());
	}

	Optional<String> findValueLabel(DossierValueMarker propertyValue);

	void addValueLabel(DossierValueMarker propertyValue, Element2 source, Keyword keyword, Set<String> value);

	void setDefinitions(DossierValueMarker propertyValue, List<DossierPropertyDescriptor> definitions);


	DefinitionStore deriveStore(Keyword keyword);

	/**
	 * The result is the DefinitionStore from deriveStore, so callers that scope through the
	 * generic writer can cast it back.
	 */
	@Override
	default DossierWriter withScope(Keyword keyword) {
		return deriveStore(keyword);
	}
}
