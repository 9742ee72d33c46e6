/*
 * Builds the dossier Store from a map of category-name sets to per-field key sets. buildService
 * first groups fields by category name and gathers every field for type registration. It then
 * rewrites that grouping along the category hierarchy: propagateUp gives categories without fields
 * the fields their descendants all share, and propagateDown strips from each category the fields
 * already found above it. Each known category then gets a dossier with one section whose columns
 * are its fields plus the header definition. A second pass picks caption and description columns
 * from the category and its ancestors, and the null category and field types are handled last.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.util.resolver.CategoryResolvers;
import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Dossiers;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierSection;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueSpecFactory;
import de.cybenix.semspect.server.core.model.label.Labels;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.service.configuration.DossierAttributeIndex;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFactory;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class DossierServiceBuilder implements ServiceFactory {
	private final Map<Set<String>, Map<String, Set<UndefinableKey>>> storeMap;
	private final Collection<String> categoryNames;
	private final CategoryGraph propertyMapping;
	private final ConnectionDossierBuilder registry;
	private final DossierAttributeIndex dossierSource;
	private final ValueSpecFactory fieldTypes;
	private final CategoryResolvers labelResolver;
	private final MessageSource categoryIndex;
	private final StringMapper nodeIndex;
	private final Text viewType;
	
	DossierServiceBuilder(Map<Set<String>, Map<String, Set<UndefinableKey>>> storeMap,
						  Collection<String> categoryNames,
						  CategoryGraph propertyMapping,
						  ConnectionDossierBuilder registry,
						  DossierAttributeIndex dossierSource,
						  ValueSpecFactory fieldTypes,
						  CategoryResolvers labelResolver,
						  MessageSource categoryIndex,
						  StringMapper nodeIndex, Text viewType) {
		this.storeMap = storeMap;
		this.categoryNames = categoryNames;
		this.propertyMapping = propertyMapping;
		this.registry = registry;
		this.dossierSource = dossierSource;
		this.fieldTypes = fieldTypes;
		this.labelResolver = labelResolver;
		this.categoryIndex = categoryIndex;
		this.nodeIndex = nodeIndex;
		this.viewType = viewType;
	}
	
	public static DossierServiceBuilder create(Summary summary,
											   CategoryGraph propertyMapping,
											   ConnectionDossierBuilder registry,
											   DossierAttributeIndex dossierSource,
											   ValueSpecFactory fieldTypes,
											   CategoryResolvers labelResolver,
											   MessageSource categoryIndex,
											   StringMapper nodeIndex, Text viewType) {
		// Uses the summary's labels, with duplicates removed, as the category names that will
		// receive dossiers.
		return create(summary.getCategoryAttributes(),
			summary.getLabels().distinct().collect(Collectors.toList()),
			propertyMapping, registry, dossierSource, fieldTypes, labelResolver, categoryIndex, nodeIndex, viewType);
	}
	
	public static DossierServiceBuilder create(Map<Set<String>, Map<String, Set<UndefinableKey>>> storeMap,
											   Collection<String> categoryNames,
											   CategoryGraph propertyMapping,
											   ConnectionDossierBuilder registry,
											   DossierAttributeIndex dossierSource,
											   ValueSpecFactory fieldTypes,
											   CategoryResolvers labelResolver,
											   MessageSource categoryIndex,
											   StringMapper nodeIndex, Text viewType) {
		return new DossierServiceBuilder(storeMap, categoryNames, propertyMapping, registry, dossierSource, fieldTypes, labelResolver, categoryIndex, nodeIndex, viewType);
	}
	
	public Store buildService() {
		DefinitionCache cache = DefinitionCache.create(categoryIndex, viewType, nodeIndex);
		
		PropertyDefinition headerDefinition = cache.getByUrl(Dossiers.Header);
		Map<String, Map<String, Set<UndefinableKey>>> categoryValues = new TreeMap<>();
		TreeMap<DossierProperty, Set<UndefinableKey>> allProperties = new TreeMap<>();
		
		Logger.info("Collecting properties for category dossiers");
		
		storeMap.forEach((categorySet,
						  classProperties) -> {
			// An empty name set yields null, which sends its fields to the null category's entry
			// below instead of to named categories.
			Set<Category2> categoryNodes = categorySet.isEmpty() ? null : propertyMapping.removeRedundant(categorySet.stream().map(propertyMapping::getCategory).collect(Collectors.toSet()));
			classProperties.forEach((categoryName,
									 properties) -> {
				if (categoryNodes != null) {
					// The same fields are added under each category left in categoryNodes, keyed
					// first by the category id string and then by the inner key.
					categoryNodes.stream().map(cl -> cl.getId().asString()).forEach(name -> CollectionUtils.addAllToSetValue(categoryName, properties, categoryValues.computeIfAbsent(name, nm -> new TreeMap<>())));
				} else {
					CollectionUtils.addAllToSetValue(categoryName, properties, categoryValues.computeIfAbsent(Category2.NULL_CATEGORY.asString(), cl -> new TreeMap<>()));
				}
				
				// allProperties gathers every field across all sets, without regard to category,
				// for the field-type registration at the end.
				CollectionUtils.addAllToSetValue(registry.propertyFor(categoryName), properties, allProperties);
			});
		});
		
		Logger.info("Moving common properties of subcategories up");
		
		// Propagate all shared fields up the category hierarchy to reduce the amount of common fields
		propertyMapping.filterCategories(ClosureFactory.nullFilteredClosure(propertyMapping)).forEach(c -> propagateUp(c, categoryValues));
		// Runs after propagateUp, so fields just moved up to an ancestor are then removed from the
		// descendants that supplied them.
		propertyMapping.filterCategories(ClosureFactory.nullFilteredClosure(propertyMapping)).forEach(c -> propagateDown(c, new HashSet<>(), categoryValues));
		
		BiConsumer<Category2, Map<String, Set<UndefinableKey>>> processCategory =
			(category,
				properties) -> {
			DossierDefinition dossier = Dossiers.dossierDefinitionOf(category);
			DossierSection section = Dossiers.sectionOf(category);
			cache.setPropertyList(dossier, Collections.singletonList(section));
			// Inner keys are converted with propertyFor into a TreeMap; if two keys give the same
			// DossierProperty, the merge function throws a RuntimeException. Only the map's keys
			// reach buildColumns.
			List<PropertyDefinition> columns = ConnectionDossierColumns.buildColumns(cache, properties.entrySet()
				.stream()
				.collect(Collectors.toMap(e -> registry.propertyFor(e.getKey()), e -> new ArrayList<>(e.getValue()),
					(v1, v2) -> {
						throw new RuntimeException(String.format("Duplicate key for values %s and %s", v1, v2));
					},
					TreeMap::new)).keySet(), registry);
			// The header definition is the last column of each section and is the fallback when no
			// caption or description column is resolved.
			columns.add(headerDefinition);
			cache.setDefinitionsFor(section, columns);
			
			cache.writeProperty(section, Labels.resourceLabel(category, propertyMapping), null, null);
			cache.setPrimary(dossier, labelResolver.captionResolver(category).resolve(columns).orElse(headerDefinition));
			cache.setSecondary(dossier, labelResolver.descriptionResolver(category).resolve(columns).orElse(headerDefinition));
			cache.put(category, dossier);
		};
		
		Consumer<Category2> processBestLabel =
			category -> {
			// Collects columns from the dossiers of the category and all its ancestors, so it
			// depends on the first loop having put those dossiers into the cache; a column shared
			// by several of them is kept once.
			List<PropertyDefinition> columns = Stream.concat(Stream.of(category), propertyMapping.ancestors(category, ClosureFactory.falseFilteredClosure(propertyMapping)).stream())
				.flatMap(c -> cache.streamDefinitions(cache.getValue(c)))
				.distinct()
				.collect(Collectors.toList());
			columns.add(headerDefinition);
			PropertyDefinition primary = labelResolver.captionResolver(category).resolve(columns).orElse(headerDefinition);
			cache.setPrimary(cache.getValue(category), primary);
			PropertyDefinition secondary = labelResolver.descriptionResolver(category).resolve(columns).orElse(headerDefinition);
			cache.setSecondary(cache.getValue(category), secondary);
		};
		
		Logger.info("Processing category dossiers");
		
		categoryNames.forEach(categoryName -> {
			// Names without a category in propertyMapping are skipped; a category with no
			// collected fields is processed with an empty map.
			if (!propertyMapping.hasCategory(categoryName))
				return;
			
			processCategory.accept(propertyMapping.getCategory(categoryName), categoryValues.getOrDefault(categoryName, Collections.emptyMap()));
		});
		
		Logger.info("Processing category best label");
		
		// A separate second loop, so that every dossier exists before any category looks up its
		// ancestors' columns.
		categoryNames.forEach(categoryName -> {
			if (!propertyMapping.hasCategory(categoryName))
				return;
			
			processBestLabel.accept(propertyMapping.getCategory(categoryName));
		});
		
		Logger.info("Processing 'in no category category' dossier");
		
		// The null category gets its dossier after the best-label pass, so its caption and
		// description come only from processCategory.
		processCategory.accept(propertyMapping.resolveDefinition(Category2.NULL_CATEGORY),
			categoryValues.getOrDefault(Category2.NULL_CATEGORY.asString(), Collections.emptyMap()));
		
		Logger.info("Initializing dossier field types");
		
		// Field types are registered from allProperties, which still holds every field, including
		// those moved or removed by the propagation steps.
		ConnectionDossierColumns.registerValues(allProperties, cache, registry, fieldTypes, dossierSource);
		
		Logger.info("Returning service");
		
		return cache;
	}
	
	/**
	 * Recurses through descendants first, so deeper categories are filled before their ancestors.
	 * A category that already has fields keeps them; otherwise it receives the fields present in
	 * all of its descendants, with their key sets merged. Example: descendants with {name, age}
	 * and {name, city} give the category {name}, holding both descendants' name keys; a descendant
	 * with no entry counts as empty and blocks any move.
	 */
	private void propagateUp(Category2 category, Map<String, Map<String, Set<UndefinableKey>>> categoryValues) {
		Set<Category2> parents = propertyMapping.descendants(category, ClosureFactory.falseFilteredClosure(propertyMapping));
		
		if (parents.isEmpty()) {
			return;
		}
		
		parents.forEach(parent -> propagateUp(parent, categoryValues));
		
		String categoryName = category.getId().asString();
		
		if (categoryValues.get(categoryName) != null) {
			return;
		}
		
		List<Set<String>> parentFields = parents.stream().map(Category2::getId).map(Identifier::asString)
			.map(parent -> categoryValues.getOrDefault(parent, Collections.emptyMap()).keySet())
			.collect(Collectors.toList());
		
		Set<String> intersection = parentFields.stream().skip(1)
			.collect(() -> new HashSet<>(parentFields.get(0)), Set::retainAll, Set::retainAll);
		
		if (intersection.isEmpty()) {
			return;
		}
		
		Map<String, Set<UndefinableKey>> commonFields = new HashMap<>();
		
		// Each descendant has an entry at this point, because a missing one would have made the
		// intersection empty and returned above.
		parents.forEach(parent -> categoryValues.get(parent.getId().asString()).entrySet().stream()
			.filter(e -> intersection.contains(e.getKey()))
			.forEach(e -> CollectionUtils.addAllToSetValue(e.getKey(), e.getValue(), commonFields))
		);
		
		categoryValues.put(categoryName, commonFields);
	}
	
	/**
	 * commonProperties holds the field names already held by ancestors on the current path. They
	 * are removed from this category's own fields, its remaining names join the set, and each
	 * descendant gets its own copy so siblings do not affect each other. Example: parent {name}
	 * and child {name, city} leave the child with {city} and pass {name, city} further down.
	 */
	private void propagateDown(Category2 mCategory, Set<String> commonProperties, Map<String, Map<String, Set<UndefinableKey>>> categoryValues) {
		Map<String, Set<UndefinableKey>> dossierFields = categoryValues.get(mCategory.getId().asString());
		if (dossierFields != null) {
			Set<String> fieldNames = dossierFields.keySet();
			commonProperties.forEach(dossierFields::remove);
			commonProperties.addAll(fieldNames);
		}
		
		propertyMapping.descendants(mCategory, ClosureFactory.falseFilteredClosure(propertyMapping)).forEach(category -> propagateDown(category, new HashSet<>(commonProperties), categoryValues));
	}
	
	@Override
	public Module createService() {
		return buildService();
	}
}
