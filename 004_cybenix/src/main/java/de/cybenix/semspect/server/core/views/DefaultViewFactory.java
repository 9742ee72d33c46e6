package de.cybenix.semspect.server.core.views;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.ListDossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleDossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.utils.collect.ArrayUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultViewFactory implements ViewFactory {

	private final CategorySorter categorySorter;
	private final DefinitionStore categoryMapper;
	private final LabelCategorySelector categorySelector;
	private final LabelOrder labelOrder;
	private final CategoryLabeler relationIndex;
	
	public DefaultViewFactory (CategorySorter categorySorter, DefinitionStore categoryMapper, LabelCategorySelector categorySelector,
			LabelOrder labelOrder, CategoryLabeler relationIndex) {		
		
		this.categorySorter = categorySorter;
		this.categoryMapper = categoryMapper;
		this.categorySelector = categorySelector;
		this.labelOrder = labelOrder;
		this.relationIndex = relationIndex;
	}
	
	public static ViewFactory create (DefinitionStore categoryMapper, CategoryLabeler relationIndex) {
		return new DefaultViewFactory(new DefaultCategorySorter(categoryMapper),
				categoryMapper,
				LabelCategorySelector.FIRST,
				LabelOrder.DEFAULT_ORDER,
				relationIndex);
	}
	
	@Override
	public SingleSpec createView (Selection selection, DossierFilter dossierFilter, String... options) {
		
		final Conjunction conjunction = selection.conjunction();
		final SelectionCollection exclusion = selection.exclusion();
		
		final Set<Concept> conjunctionConcepts = new HashSet<>(conjunction.getConcepts());
		
		// The label is chosen from the full conjunction, before the reduction below; with the
		// FIRST selector an empty conjunction throws here.
		final Concept label = categorySelector.selectLabelCategory(conjunctionConcepts);
		final ObjectDefinitionHolder objectCategory = categoryMapper.getDefinition(label);
		
		// Calculate main concepts		
		final Set<Concept> mainConcepts = new HashSet<>(conjunction.getConcepts());
		// Drops conjunction concepts that are predecessors of other conjunction concepts; for {A,
		// B} where B is a predecessor of A, only A remains.
		final Set<Concept> removedMainSubConcepts = mainConcepts.stream()
			.flatMap(c -> relationIndex.allLabelsOf(c, FilterFactory.forRootIgnoring(relationIndex)).stream())
			.filter(mainConcepts::contains)
			.collect(Collectors.toSet());
		mainConcepts.removeAll(removedMainSubConcepts);
		
		// Calculate excluded concepts
		final Set<Concept> excludedConcepts = new HashSet<>(exclusion.getConcepts()).stream()
			.flatMap(c -> {
				final Set<Concept> conjunctionConceptsClone = new HashSet<>(relationIndex.getFilteredDescendants(c, FilterFactory.forRootIgnoring(relationIndex)));
				conjunctionConceptsClone.add(c);
				return conjunctionConceptsClone.stream();
			})
			.collect(Collectors.toSet());
		
		// Main concepts minus excluded concepts
		mainConcepts.removeAll(excludedConcepts);	
		
		// Calculate derived concepts
		final Set<Concept> derivedConceptsNoSuper = mainConcepts.stream()
				.flatMap(c -> relationIndex.allLabelsOf(c, FilterFactory.forRootIgnoring(relationIndex)).stream())
				.collect(Collectors.toSet());
		// This is the same set object, so adding the main concepts also changes
		// derivedConceptsNoSuper.
		final Set<Concept> novelConcepts = derivedConceptsNoSuper;
		novelConcepts.addAll(mainConcepts);
		// Sort resulting collection
		final List<ObjectDefinitionHolder> categorizedMainConcepts = categorySorter.sort(novelConcepts);
			

		// Calculate additional concepts
		final Set<Concept> additionalConcepts = mainConcepts.stream()
				.flatMap(c -> relationIndex.getFilteredDescendants(c, FilterFactory.forRootIgnoring(relationIndex)).stream())
				.collect(Collectors.toSet());
		additionalConcepts.removeAll(excludedConcepts);
		additionalConcepts.removeAll(novelConcepts);
		// Sort resulting collection
		final List<ObjectDefinitionHolder> categorizedAdditionalConcepts = categorySorter.sort(additionalConcepts);
		
		// Create dossier spec
		return new SingleDossierSpec(
				categorizedMainConcepts,
				categorizedAdditionalConcepts,
				dossierFilter,
				categoryMapper.getFirstDefinition(objectCategory).getProperty(),
				categoryMapper.getLastDefinition(objectCategory).getProperty(),
				ArrayUtils.contains(options, OBJECT_ID_OPTION),
				ArrayUtils.contains(options, PREDECESSOR_COUNT_OPTION),
				categoryMapper
				);
	}
	
	@Override
	public DossierSpec<?> createListView (Selection selection, Collection<Concept> objectConcepts, String... options) {
		final Conjunction conjunction = selection.conjunction();
				
		final List<ObjectDefinitionHolder> categorizedMainConcepts = categorySorter.sort(objectConcepts);
		
		// Identity check against the EMPTY constant; only that instance takes the per-object label
		// branch.
		if (conjunction == Conjunction.EMPTY) {
			// One label definition per object concept, in labelOrder order; distinct() below keeps
			// the first occurrence of each property.
			final List<ObjectDefinitionHolder> labelDefinitions = labelOrder.order(objectConcepts).stream()
					.map(categoryMapper::getDefinition)
					.toList();
			// Create dossier spec
			return new ListDossierSpec(
					categorizedMainConcepts,
					labelDefinitions.stream()
						.map(categoryMapper::getFirstDefinition)
						.map(DossierPropertyDescriptor::getProperty)
						.distinct()
						.collect(Collectors.toList()),
					labelDefinitions.stream()
						.map(categoryMapper::getLastDefinition)
						.map(DossierPropertyDescriptor::getProperty)
						.distinct()
						.collect(Collectors.toList()),
					ArrayUtils.contains(options, OBJECT_ID_OPTION),
					ArrayUtils.contains(options, PREDECESSOR_COUNT_OPTION),
					categoryMapper
					);
		} else {
			// A non-empty conjunction gives one label category for all objects, with no additional
			// concepts and no filtering.
			final Concept label = categorySelector.selectLabelCategory(conjunction.getConcepts());
			final ObjectDefinitionHolder objectCategory = categoryMapper.getDefinition(label);
			
			return new SingleDossierSpec(
					categorizedMainConcepts,
					Collections.emptySet(),
					DossierFilter.ACCEPT_ALL,
					categoryMapper.getFirstDefinition(objectCategory).getProperty(),
					categoryMapper.getLastDefinition(objectCategory).getProperty(),
					ArrayUtils.contains(options, OBJECT_ID_OPTION),
					ArrayUtils.contains(options, PREDECESSOR_COUNT_OPTION),
					categoryMapper
					);
		}
	}
	
}
