/*
 * Builds dossier specs that tell which concept categories and label properties a view of a
 * selection shows. createView splits the selection's concepts into main concepts, sorted into the
 * main categories together with their labels, and additional descendant concepts, minus everything
 * excluded. createListView sorts the given object concepts and takes label properties either from
 * those concepts or from the conjunction. The category sorter, label category selector and label
 * order are injected, and create plugs in defaults that all rely on the natural order of concepts.
 */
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
	private final DefinitionStore definitionStore;
	private final LabelCategorySelector categorySelector;
	private final LabelOrder labelOrder;
	private final CategoryLabeler categoryLabeler;
	
	public DefaultViewFactory (CategorySorter categorySorter, DefinitionStore definitionStore, LabelCategorySelector categorySelector,
			LabelOrder labelOrder, CategoryLabeler categoryLabeler) {		
		
		this.categorySorter = categorySorter;
		this.definitionStore = definitionStore;
		this.categorySelector = categorySelector;
		this.labelOrder = labelOrder;
		this.categoryLabeler = categoryLabeler;
	}
	
	/**
	 * Uses the first concept in natural order as the label category and natural order for list
	 * labels.
	 */
	public static ViewFactory create (DefinitionStore definitionStore, CategoryLabeler categoryLabeler) {
		return new DefaultViewFactory(new DefaultCategorySorter(definitionStore),
				definitionStore,
				LabelCategorySelector.FIRST,
				LabelOrder.DEFAULT_ORDER,
				categoryLabeler);
	}
	
	@Override
	public SingleSpec createView (Selection selection, DossierFilter dossierFilter, String... options) {
		
		final Conjunction conjunction = selection.conjunction();
		final SelectionCollection exclusion = selection.exclusion();
		
		// This copy only feeds label selection; with the FIRST selector an empty conjunction
		// throws ServerError.
		final Set<Concept> conjunctionConcepts = new HashSet<>(conjunction.getConcepts());
		
		final Concept label = categorySelector.selectLabelCategory(conjunctionConcepts);
		final ObjectDefinitionHolder objectCategory = definitionStore.getDefinition(label);
		
		// Calculate main concepts		
		final Set<Concept> mainConcepts = new HashSet<>(conjunction.getConcepts());
		// Drops each main concept that turns up among the labels of any main concept: for main {A,
		// B} where the labels of A contain B, B is removed and A stays.
		final Set<Concept> removedMainSubConcepts = mainConcepts.stream()
			.flatMap(c -> categoryLabeler.allLabelsOf(c, FilterFactory.forRootIgnoring(categoryLabeler)).stream())
			.filter(mainConcepts::contains)
			.collect(Collectors.toSet());
		mainConcepts.removeAll(removedMainSubConcepts);
		
		// Calculate excluded concepts
		final Set<Concept> excludedConcepts = new HashSet<>(exclusion.getConcepts()).stream()
			.flatMap(c -> {
				// Each excluded concept counts together with its filtered descendants, so
				// excluding B also excludes everything below it.
				final Set<Concept> conjunctionConceptsClone = new HashSet<>(categoryLabeler.getFilteredDescendants(c, FilterFactory.forRootIgnoring(categoryLabeler)));
				conjunctionConceptsClone.add(c);
				return conjunctionConceptsClone.stream();
			})
			.collect(Collectors.toSet());
		
		// Main concepts minus excluded concepts
		mainConcepts.removeAll(excludedConcepts);	
		
		// Calculate derived concepts
		final Set<Concept> derivedConceptsNoSuper = mainConcepts.stream()
				.flatMap(c -> categoryLabeler.allLabelsOf(c, FilterFactory.forRootIgnoring(categoryLabeler)).stream())
				.collect(Collectors.toSet());
		// Not a copy: adding the main concepts also fills derivedConceptsNoSuper, and this
		// combined set is what later gets removed from the additional concepts.
		final Set<Concept> novelConcepts = derivedConceptsNoSuper;
		novelConcepts.addAll(mainConcepts);
		// Sort resulting collection
		final List<ObjectDefinitionHolder> categorizedMainConcepts = categorySorter.sort(novelConcepts);
			

		// Calculate additional concepts
		final Set<Concept> additionalConcepts = mainConcepts.stream()
				.flatMap(c -> categoryLabeler.getFilteredDescendants(c, FilterFactory.forRootIgnoring(categoryLabeler)).stream())
				.collect(Collectors.toSet());
		// Additional concepts are descendants of main concepts that are neither excluded nor
		// already shown: for main {A}, descendants {C, D} and D excluded, only C stays unless C is
		// among the labels of A.
		additionalConcepts.removeAll(excludedConcepts);
		additionalConcepts.removeAll(novelConcepts);
		// Sort resulting collection
		final List<ObjectDefinitionHolder> categorizedAdditionalConcepts = categorySorter.sort(additionalConcepts);
		
		// Create dossier spec
		return new SingleDossierSpec(
				categorizedMainConcepts,
				categorizedAdditionalConcepts,
				dossierFilter,
				definitionStore.getFirstDefinition(objectCategory).getProperty(),
				definitionStore.getLastDefinition(objectCategory).getProperty(),
				ArrayUtils.contains(options, OBJECT_ID_OPTION),
				ArrayUtils.contains(options, PREDECESSOR_COUNT_OPTION),
				definitionStore
				);
	}
	
	@Override
	public DossierSpec<?> createListView (Selection selection, Collection<Concept> objectConcepts, String... options) {
		final Conjunction conjunction = selection.conjunction();
				
		// Main categories come straight from the given object concepts, whichever branch follows.
		final List<ObjectDefinitionHolder> categorizedMainConcepts = categorySorter.sort(objectConcepts);
		
		// Identity comparison with the EMPTY constant: only that instance takes the label-list
		// branch, and any other conjunction goes to selectLabelCategory, which with FIRST throws
		// ServerError when it holds no concepts.
		if (conjunction == Conjunction.EMPTY) {
			// Label definitions follow the label order; distinct keeps the first occurrence, so
			// two concepts sharing a label property contribute it once, at the earlier concept's
			// position.
			final List<ObjectDefinitionHolder> labelDefinitions = labelOrder.order(objectConcepts).stream()
					.map(definitionStore::getDefinition)
					.toList();
			// Create dossier spec
			return new ListDossierSpec(
					categorizedMainConcepts,
					labelDefinitions.stream()
						.map(definitionStore::getFirstDefinition)
						.map(DossierPropertyDescriptor::getProperty)
						.distinct()
						.collect(Collectors.toList()),
					labelDefinitions.stream()
						.map(definitionStore::getLastDefinition)
						.map(DossierPropertyDescriptor::getProperty)
						.distinct()
						.collect(Collectors.toList()),
					ArrayUtils.contains(options, OBJECT_ID_OPTION),
					ArrayUtils.contains(options, PREDECESSOR_COUNT_OPTION),
					definitionStore
					);
		} else {
			// Here the label comes from the conjunction concepts, not the object concepts, and no
			// additional categories or filter are applied.
			final Concept label = categorySelector.selectLabelCategory(conjunction.getConcepts());
			final ObjectDefinitionHolder objectCategory = definitionStore.getDefinition(label);
			
			return new SingleDossierSpec(
					categorizedMainConcepts,
					Collections.emptySet(),
					DossierFilter.ACCEPT_ALL,
					definitionStore.getFirstDefinition(objectCategory).getProperty(),
					definitionStore.getLastDefinition(objectCategory).getProperty(),
					ArrayUtils.contains(options, OBJECT_ID_OPTION),
					ArrayUtils.contains(options, PREDECESSOR_COUNT_OPTION),
					definitionStore
					);
		}
	}
	
}
