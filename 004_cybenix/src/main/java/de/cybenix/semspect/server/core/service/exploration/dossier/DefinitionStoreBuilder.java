/*
 * Builds a dossier definition store from the properties collected for each set of categories.
 * build first files each property under the categories that removeRedundant keeps from its set, or
 * under the in-no-category bucket, and then runs propagateUp and propagateDown from the filtered
 * roots. Next it gives each known category a dossier and section in one DefinitionCache and
 * resolves the caption and description again over the columns of the category and its ancestors.
 * Last come the in-no-category dossier and the value types of all properties. The passes must run
 * in this order, because each reads what earlier passes left in the cache or in categoryValues.
 */
package de.cybenix.semspect.server.core.service.exploration.dossier;

import de.cybenix.semspect.server.core.category.resolution.CategoryResolverFactory;
import de.cybenix.semspect.server.core.config.lookup.AttributeTypes;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionCache;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStoreSource;
import de.cybenix.semspect.server.core.dossierbuilder.DossierColumns;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueMarker;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ValueDefinitionFactory;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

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

/**
 * Builds the definition store of the category dossiers: every category gets one section whose
 * columns are the properties of its objects, fields shared by all subcategories are moved up the
 * category hierarchy, and each category's first and last definition (caption and description) are
 * resolved from its columns and those of its ancestors.
 */
public class DefinitionStoreBuilder implements DefinitionStoreSource {
	/**
	 * Input keyed by a set of category names; each value maps property names to their definitions,
	 * and an empty key set stands for objects in no category.
	 */
	private final Map<Set<String>, Map<String, Set<UndefinableDefinition>>> storeMap;
	/**
	 * Names processed in this order in both dossier passes; names with no concept in the labeler
	 * are skipped.
	 */
	private final Collection<String> categoryNames;
	private final CategoryLabeler categoryLabeler;
	private final DossierPropertyStore propertyStore;
	private final AttributeTypes attributeTypes;
	private final ValueDefinitionFactory valueDefinitionFactory;
	private final CategoryResolverFactory categoryResolverFactory;
	private final LocalizedMessages messages;
	private final KeyMapper keyMapper;
	private final Keyword language;

	DefinitionStoreBuilder(Map<Set<String>, Map<String, Set<UndefinableDefinition>>> storeMap,
						   Collection<String> categoryNames,
						   CategoryLabeler categoryLabeler,
						   DossierPropertyStore propertyStore,
						   AttributeTypes attributeTypes,
						   ValueDefinitionFactory valueDefinitionFactory,
						   CategoryResolverFactory categoryResolverFactory,
						   LocalizedMessages messages,
						   KeyMapper keyMapper, Keyword language) {
		this.storeMap = storeMap;
		this.categoryNames = categoryNames;
		this.categoryLabeler = categoryLabeler;
		this.propertyStore = propertyStore;
		this.attributeTypes = attributeTypes;
		this.valueDefinitionFactory = valueDefinitionFactory;
		this.categoryResolverFactory = categoryResolverFactory;
		this.messages = messages;
		this.keyMapper = keyMapper;
		this.language = language;
	}

	/**
	 * Public entry point, since the constructor is package-private.
	 */
	public static DefinitionStoreBuilder of(Map<Set<String>, Map<String, Set<UndefinableDefinition>>> storeMap,
											Collection<String> categoryNames,
											CategoryLabeler categoryLabeler,
											DossierPropertyStore propertyStore,
											AttributeTypes attributeTypes,
											ValueDefinitionFactory valueDefinitionFactory,
											CategoryResolverFactory categoryResolverFactory,
											LocalizedMessages messages,
											KeyMapper keyMapper, Keyword language) {
		return new DefinitionStoreBuilder(storeMap, categoryNames, categoryLabeler, propertyStore, attributeTypes, valueDefinitionFactory, categoryResolverFactory, messages, keyMapper, language);
	}

	/**
	 * Does a full build each time it is called, over the current contents of storeMap and the
	 * labeler.
	 */
	public DefinitionStore build() {
		DefinitionCache cache = DefinitionCache.create(messages, language, keyMapper);

		// The object header column is created once and shared by every section as the last column
		// and as the fallback definition.
		DossierPropertyDescriptor headerDefinition = cache.getOrCreateColumn(ModelFactory.OBJECT_HEADER);
		// Category name to property name to definitions; propagateUp and propagateDown rewrite
		// this map in place before any dossier is built.
		Map<String, Map<String, Set<UndefinableDefinition>>> categoryValues = new TreeMap<>();
		// Definitions of every property over all category sets, keyed by the resolved
		// DossierProperty; used only for the value types at the end.
		TreeMap<DossierProperty, Set<UndefinableDefinition>> allProperties = new TreeMap<>();

		Logger.info("Collecting properties for category dossiers");

		storeMap.forEach((categorySet,
						  classProperties) -> {
			// An empty category set has no categories to attach to; its properties go to the
			// in-no-category bucket instead.
			Set<Concept> categoryNodes = categorySet.isEmpty() ? null : removeRedundant(categorySet.stream().map(categoryLabeler::conceptFor).collect(Collectors.toSet()));
			classProperties.forEach((categoryName,
									 properties) -> {
				if (categoryNodes != null) {
					categoryNodes.stream().map(cl -> cl.getIdentifier().asString()).forEach(name -> CollectionUtils.addAllToSetValue(categoryName, properties, categoryValues.computeIfAbsent(name, nm -> new TreeMap<>())));
				} else {
					CollectionUtils.addAllToSetValue(categoryName, properties, categoryValues.computeIfAbsent(Concept.IN_NO_CATEGORY.asString(), cl -> new TreeMap<>()));
				}

				// The key is looked up as a property name, so a key unknown to the property store
				// fails here.
				CollectionUtils.addAllToSetValue(propertyStore.requireByName(categoryName), properties, allProperties);
			});
		});

		Logger.info("Moving common properties of subcategories up");

		// Propagate all shared fields up the category hierarchy to reduce the amount of common fields
		filterCategories(FilterFactory.forRoot(categoryLabeler)).forEach(c -> propagateUp(c, categoryValues));
		// propagateDown must follow propagateUp: up copies the fields shared by all of a
		// category's filtered descendants onto it, and down then removes those fields from the
		// descendants, so each shared field stays only on the ancestor.
		filterCategories(FilterFactory.forRoot(categoryLabeler)).forEach(c -> propagateDown(c, new HashSet<>(), categoryValues));

		BiConsumer<Concept, Map<String, Set<UndefinableDefinition>>> processCategory =
			(category,
				properties) -> {
			ObjectDefinitionHolder dossier = ModelFactory.objectDefinitionOf(category);
			DossierValueMarker section = ModelFactory.sectionMarkerOf(category);
			cache.setProperties(dossier, Collections.singletonList(section));
			// Only the key set of this map is used; the TreeMap sorts the properties before the
			// columns are built, and a category with no properties gets the header as its only
			// column.
			List<DossierPropertyDescriptor> columns = DossierColumns.buildColumns(cache, properties.entrySet()
				.stream()
				.collect(Collectors.toMap(e -> propertyStore.requireByName(e.getKey()), e -> new ArrayList<>(e.getValue()),
					(v1, v2) -> {
						// Two property names that map to the same DossierProperty would be merged
						// here, so the build fails instead.
						throw new RuntimeException(String.format("Duplicate key for values %s and %s", v1, v2));
					},
					TreeMap::new)).keySet(), propertyStore);
			// The header is added last, so it is always a column and can serve as the fallback for
			// the first and last definition.
			columns.add(headerDefinition);
			cache.setDefinitions(section, columns);

			// The section is labelled with the labels of its category.
			cache.addValueLabel(section, Elements.none(), null, categoryLabeler.getLabels(category));
			// The caption goes in as the first definition and the description as the last, with
			// the header column used when a resolver finds no match.
			cache.addDefinition(dossier, categoryResolverFactory.captionResolver(category).resolve(columns).orElse(headerDefinition));
			cache.insertDefinition(dossier, categoryResolverFactory.descriptionResolver(category).resolve(columns).orElse(headerDefinition));
			// Registers the dossier under its category so that processBestLabel and later
			// getDefinition calls can find it.
			cache.putDefinition(category, dossier);
		};

		Consumer<Concept> processBestLabel =
			category -> {
			// Reads the definitions of the category and its ancestors, so this must run only after
			// processCategory has put those dossiers.
			List<DossierPropertyDescriptor> columns = Stream.concat(Stream.of(category), categoryLabeler.allLabelsOf(category, FilterFactory.forRootIgnoring(categoryLabeler)).stream())
				.flatMap(c -> cache.streamDefinitions(cache.getDefinition(c)))
				.distinct()
				.collect(Collectors.toList());
			columns.add(headerDefinition);
			// Resolves again over the wider column list, so a category whose own columns had no
			// match can take a caption or description from an ancestor.
			DossierPropertyDescriptor first = categoryResolverFactory.captionResolver(category).resolve(columns).orElse(headerDefinition);
			cache.addDefinition(cache.getDefinition(category), first);
			DossierPropertyDescriptor last = categoryResolverFactory.descriptionResolver(category).resolve(columns).orElse(headerDefinition);
			cache.insertDefinition(cache.getDefinition(category), last);
		};

		Logger.info("Processing category dossiers");

		categoryNames.forEach(categoryName -> {
			if (!hasCategory(categoryName))
				return;

			processCategory.accept(categoryLabeler.conceptFor(categoryName), categoryValues.getOrDefault(categoryName, Collections.emptyMap()));
		});

		Logger.info("Processing category best label");

		categoryNames.forEach(categoryName -> {
			if (!hasCategory(categoryName))
				return;

			processBestLabel.accept(categoryLabeler.conceptFor(categoryName));
		});

		Logger.info("Processing 'in no category category' dossier");

		// The in-no-category dossier runs after the best-label pass, so it keeps the first and last
		// definition set in processCategory.
		processCategory.accept(categoryLabeler.findDefinition(Concept.IN_NO_CATEGORY),
			categoryValues.getOrDefault(Concept.IN_NO_CATEGORY.asString(), Collections.emptyMap()));

		Logger.info("Initializing dossier field types");

		// Runs after every dossier exists, so the value types reach columns in all sections.
		DossierColumns.applyValueTypes(allProperties, cache, propertyStore, valueDefinitionFactory, attributeTypes);

		Logger.info("Returning service");

		return cache;
	}

	/**
	 * Recurses into the filtered descendants first, so each descendant has its final entry before
	 * the intersection is taken. A category that already has an entry is left as it is. Example:
	 * descendants A {x, y} and B {y, z} give the category {y}, whose definitions are those of A
	 * and B joined.
	 */
	private void propagateUp(Concept category, Map<String, Map<String, Set<UndefinableDefinition>>> categoryValues) {
		Set<Concept> parents = categoryLabeler.getFilteredDescendants(category, FilterFactory.forRootIgnoring(categoryLabeler));

		// A leaf keeps whatever entry it already has.
		if (parents.isEmpty()) {
			return;
		}

		parents.forEach(parent -> propagateUp(parent, categoryValues));

		String categoryName = category.getIdentifier().asString();

		if (categoryValues.get(categoryName) != null) {
			return;
		}

		// A descendant with no entry yields an empty key set, which makes the intersection empty;
		// the later get below therefore never meets a missing entry.
		List<Set<String>> parentFields = parents.stream().map(parent -> parent.getIdentifier().asString())
			.map(parent -> categoryValues.getOrDefault(parent, Collections.emptyMap()).keySet())
			.collect(Collectors.toList());

		// Starts from a copy of the first descendant's keys, which exists because the set is not
		// empty here, and keeps only the keys that every other descendant also has.
		Set<String> intersection = parentFields.stream().skip(1)
			.collect(() -> new HashSet<>(parentFields.get(0)), Set::retainAll, Set::retainAll);

		if (intersection.isEmpty()) {
			return;
		}

		Map<String, Set<UndefinableDefinition>> commonFields = new HashMap<>();

		parents.forEach(parent -> categoryValues.get(parent.getIdentifier().asString()).entrySet().stream()
			.filter(e -> intersection.contains(e.getKey()))
			.forEach(e -> CollectionUtils.addAllToSetValue(e.getKey(), e.getValue(), commonFields))
		);

		categoryValues.put(categoryName, commonFields);
	}

	/**
	 * Walks from a root downwards; commonProperties holds the field names already kept by
	 * categories higher on the current path. Example: root R {y} and child A {x, y} leave A with
	 * {x}, and A's descendants then inherit {x, y} as already covered.
	 */
	private void propagateDown(Concept mCategory, Set<String> commonProperties, Map<String, Map<String, Set<UndefinableDefinition>>> categoryValues) {
		Map<String, Set<UndefinableDefinition>> dossierFields = categoryValues.get(mCategory.getIdentifier().asString());
		if (dossierFields != null) {
			// A live view of the map's keys, so after the removal it holds only the fields that
			// this category itself keeps.
			Set<String> fieldNames = dossierFields.keySet();
			commonProperties.forEach(dossierFields::remove);
			commonProperties.addAll(fieldNames);
		}

		// Each descendant gets its own copy, so fields of one branch are not removed from a
		// sibling branch.
		categoryLabeler.getFilteredDescendants(mCategory, FilterFactory.forRootIgnoring(categoryLabeler)).forEach(category -> propagateDown(category, new HashSet<>(commonProperties), categoryValues));
	}

	/**
	 * True when the labeler knows a concept for the name; used to skip names that conceptFor would
	 * not resolve.
	 */
	private boolean hasCategory(String categoryName) {
		return categoryLabeler.findConcept(ModelFactory.identifierOf(categoryName)).isPresent();
	}

	/**
	 * The categories reached from the roots of the category hierarchy: excluded roots give nothing,
	 * hidden roots are replaced by their filtered children, all other roots stand for themselves.
	 */
	private Set<Concept> filterCategories(Filter<Concept> filter) {
		// A category that is the value of any edge counts as a child, so the roots are all
		// categories that never appear as a child.
		Set<Concept> children = categoryLabeler.edges().map(Pair::value).collect(Collectors.toSet());
		return categoryLabeler.getAll().stream()
			.filter(category -> !children.contains(category))
			.flatMap(root -> {
				if (filter.isExcluded(root)) {
					return Stream.empty();
				}
				if (filter.isHidden(root)) {
					return categoryLabeler.getFilteredChildren(root, filter).stream();
				}
				return Stream.of(root);
			})
			.collect(Collectors.toSet());
	}

	/**
	 * Keeps a category only when none of its filtered descendants is also in the input. Example:
	 * {Person, Employee}, with Employee a descendant of Person, keeps only Employee. Categories
	 * that are descendants of each other are both kept, so a cycle never drops all of them.
	 */
	private Set<Concept> removeRedundant(Set<Concept> input) {
		return input
			.stream()
			.filter(current -> categoryLabeler.getFilteredDescendants(current, FilterFactory.forRoot(categoryLabeler))
				.stream()
				.noneMatch(descendant -> {
					if (!input.contains(descendant)) {
						return false;
					}
					// check for cycles: when both reach each other, both are kept
					return !categoryLabeler.getFilteredDescendants(descendant, FilterFactory.forRoot(categoryLabeler)).contains(current);
				}))
			.collect(Collectors.toSet());
	}

	@Override
	public DefinitionStore provide() {
		return build();
	}
}
