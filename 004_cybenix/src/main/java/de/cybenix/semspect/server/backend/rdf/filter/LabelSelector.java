/*
 * Chooses the caption or description text of a subject. When the configuration turns property
 * selection off, the backend's own caption or description is returned. Otherwise
 * selectByDefinition decides from the subject's classes which dossier properties hold the label,
 * and resolveLabel either reads and joins their values or falls back to one of the caller's
 * suppliers. Captions use the first and descriptions the last property of a class definition.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.service.RdfExplorationUtils;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;

import java.util.Collection;
import java.util.Optional;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class LabelSelector {
	private final DatabaseContext backend;
	private final DossierPropertyStore propertyStore;
	private final DefinitionStore definitionStore;
	private final Keyword language;

	public LabelSelector(DatabaseContext backend, DossierPropertyStore propertyStore, DefinitionStore definitionStore, Keyword language) {
		this.backend = backend;
		this.propertyStore = propertyStore;
		this.definitionStore = definitionStore;
		this.language = language;
	}

	/**
	 * Exact classes are consulted before the incoming ones; see selectByDefinition.
	 */
	public String selectCaption(String subjectIri, Collection<Concept> exactClassIds, Collection<Concept> incomingClassIds, Supplier<String> onNoCaption, Supplier<String> onNoCategory) {
		if (!backend.getCoreConfig().isEnableCaptionPropertySelection()) {
			return backend.getCaption(subjectIri, language.getName());
		}
		var result = captionSelection(exactClassIds, incomingClassIds);
		return resolveLabel(subjectIri, result, onNoCaption, onNoCategory);
	}

	public String selectDescription(String subjectIri, Collection<Concept> exactClassIds, Collection<Concept> indirectClassIds, Supplier<String> onNoDescription, Supplier<String> onNoCategory) {
		if (!backend.getCoreConfig().isEnableDescriptionPropertySelection()) {
			return backend.getDescription(subjectIri, language.getName());
		}
		var result = descriptionSelection(exactClassIds, indirectClassIds);
		return resolveLabel(subjectIri, result, onNoDescription, onNoCategory);
	}

	private LookupResult captionSelection(Collection<Concept> exactClassIds, Collection<Concept> indirectClassIds) {
		return selectByDefinition(exactClassIds, indirectClassIds, c -> definitionStore.getFirstDefinition(c).getProperty());
	}

	private LookupResult descriptionSelection(Collection<Concept> exactClassIds, Collection<Concept> indirectClassIds) {
		return selectByDefinition(exactClassIds, indirectClassIds, c -> definitionStore.getLastDefinition(c).getProperty());
	}

	private LookupResult selectByDefinition(Collection<Concept> exactClassIds, Collection<Concept> indirectClassIds,
											Function<ObjectDefinitionHolder, DossierProperty> definitionAccessor) {
		// Maps a class to a lookup result: an object-id property gives OBJECT_ID, a property whose
		// IRI resolves gives FOUND with that id, and anything else gives NO_CATEGORY.
		Function<Concept, LookupResult> resolvePropertyForClassId = c -> {
			var classDefinition = definitionStore.getDefinition(c);
			var definitionProperty = definitionAccessor.apply(classDefinition);
			if (definitionProperty.isObjectId()) {
				return LookupResult.ofObjectId();
			}
			return RdfExplorationUtils.resolveIri(definitionProperty, false, propertyStore)
					.map(LookupResult::ofId)
					.orElse(LookupResult.ofNoCategory());
		};

		// Only the first exact class is consulted, and its result is returned even when it is
		// NO_CATEGORY, without falling back to indirect classes.
		var firstExactPropertyId = exactClassIds.stream().findFirst();
		if (firstExactPropertyId.isPresent()) {
			// If there is an exact class, use its definition.
			return resolvePropertyForClassId.apply(firstExactPropertyId.get());
		}

		// Try indirect classes.
		var resultsFromIndirectPredecessors = indirectClassIds.stream()
				.map(resolvePropertyForClassId)
				.filter(result -> result.getCategory() != CategoryLookupResult.NO_CATEGORY)
				.toList();
		// FOUND takes precedence over OBJECT_ID: indirect results FOUND{p2}, OBJECT_ID and
		// FOUND{p1} give the sorted set {p1, p2}.
		if (resultsFromIndirectPredecessors.stream().anyMatch(r -> r.getCategory() == CategoryLookupResult.FOUND)) {
			// If any indirect class defines properties, combine them.
			var combinedProperties = resultsFromIndirectPredecessors.stream()
					.filter(c -> c.getCategory() == CategoryLookupResult.FOUND)
					.map(LookupResult::getIds)
					.flatMap(Collection::stream)
					.sorted()
					.collect(Collectors.toCollection(TreeSet::new));
			return LookupResult.ofIds(combinedProperties);
		}
		// Only when no indirect class resolved a property does an object-id result win.
		if (resultsFromIndirectPredecessors.stream().anyMatch(r -> r.getCategory() == CategoryLookupResult.OBJECT_ID)) {
			// If any indirect class uses the object id, propagate that.
			return LookupResult.ofObjectId();
		}
		// Neither a direct nor an indirect category defines a property.
		return LookupResult.ofNoCategory();
	}

	/**
	 * OBJECT_ID returns the first supplier's value, which the public methods pass as onNoCaption
	 * or onNoDescription.
	 */
	private String resolveLabel(String subjectIri, LookupResult result, Supplier<String> onNoObjectId, Supplier<String> onNoCategory) {
		switch (result.getCategory()) {
			case OBJECT_ID -> {
				return onNoObjectId.get();
			}
			case NO_CATEGORY -> {
				return onNoCategory.get();
			}
			// Each property's values are read in the language's locale, unquoted and joined with
			// commas, then the groups are joined; absent properties are skipped. Example: p1 with
			// a and b, p2 absent and p3 with c give a, b, c, and all absent gives an empty string.
			case FOUND -> {
				return result.getIds().stream()
						.map(prop -> backend.getDefaultUserExploration().getValues(subjectIri, prop,
								backend.getLocaleSettings(language.getName())))
						.flatMap(Optional::stream)
						.map(captionSet -> captionSet.stream()
								.map(LiteralConverter::unquoteLexical)
								.collect(Collectors.joining(", ")))
						.collect(Collectors.joining(", "));
			}
			// Reached only for a category outside the three handled above.
			default -> {
				throw new ServerError(result.getCategory());
			}
		}
	}
}
