/*
 * Creates every rule the chain builder can add. Each rule is bound to the category graph,
 * definition source, view factory, exploration cache or service factory given at construction. The
 * label conflict check combines two duplicate validators: one compares the view's label with graph
 * entries through labelOf, the other with disabled custom definitions. Both skip the ids they are
 * given. Simple presence and absence checks come from the inherited required and forbidden
 * helpers. The larger checks are the rule classes of this package. chainBuilder hands this factory
 * to a new RuleChainBuilder.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.logic.matching.Duplicates;
import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.CustomCategoryConflictException;
import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.exception.PredefinedLabelConflictException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.factory.ViewFactory;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;
import de.cybenix.semspect.server.core.validation.DuplicateValidator;
import de.cybenix.semspect.server.core.validation.ForbiddenValueValidator;
import de.cybenix.semspect.server.core.validation.RequiredValueValidator;
import de.cybenix.semspect.server.core.service.customcategory.CategoryDefinitionSource;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class RuleFactory extends ValidatorFactory<CustomCategoryView> {
	private final CategoryGraph ontology;
	private final CategoryDefinitionSource categoryStore;
	private final ViewFactory labelResolver;
	private final SavedExplorationCache propertyStore;
	private final ServiceFactory settings;

	public RuleFactory(CategoryGraph ontology, CategoryDefinitionSource categoryStore, ViewFactory labelResolver, SavedExplorationCache propertyStore, ServiceFactory settings) {
		this.ontology = ontology;
		this.categoryStore = categoryStore;
		this.labelResolver = labelResolver;
		this.propertyStore = propertyStore;
		this.settings = settings;
	}

	/**
	 * Example: with allowedDefs {X}, a view for X keeps its own label without conflicting with
	 * itself. Any other graph entry or disabled definition with the same label still causes a
	 * conflict.
	 */
	public Validator<CustomCategoryView, SemspectException> categoryRule(Set<Identifier> allowedDefs) {
		return activeCategoryRule(allowedDefs)
				.and(disabledCategoryRule(allowedDefs));
	}

	public DuplicateValidator<CustomCategoryDefinitionDTO, CustomCategoryView, SemspectException> disabledCategoryRule(Set<Identifier> allowedDefs) {
		// Evaluated when the validator runs. The candidates are only disabled definitions, minus
		// those whose string id, once converted to an Identifier, is in allowedDefs.
		Supplier<Set<CustomCategoryDefinitionDTO>> candidateSupplier = () ->
				categoryStore.getAll().stream()
						.filter(CustomCategoryDefinitionDTO::isDisabled)
						.filter(dto -> !allowedDefs.contains(ModelFactory.identifierOf(dto.getId())))
						.collect(Collectors.toSet());

		return new DuplicateValidator<>(candidateSupplier,
				Duplicates.of(Duplicates.matcher(),
						Element::getLabel,
						f -> f.getLabel().orElseThrow(MissingValueException::new)),
				(d, f) -> {
					// On a match, the conflicting DTO's id is looked up again in the store, so the
					// exception carries the stored definition.
					Identifier conflictingCategoryId = ModelFactory.identifierOf(d.getId());
					throw new CustomCategoryConflictException(categoryStore.getDefinition(conflictingCategoryId));
				});
	}

	private DuplicateValidator<Category2, CustomCategoryView, SemspectException> activeCategoryRule(Set<Identifier> allowedDefs) {
		// Every graph entry except the allowed ids is a candidate. Candidate labels come from the
		// graph's labelOf.
		Supplier<Set<Category2>> candidateSupplier = () ->
				ontology.entries().stream().filter(d -> !allowedDefs.contains(d.getId()))
						.collect(Collectors.toSet());

		return new DuplicateValidator<>(candidateSupplier,
				Duplicates.of(Duplicates.matcher(),
						ontology::labelOf,
						f -> f.getLabel().orElseThrow(MissingValueException::new)),
				(d, f) -> {
					// An uncategorized entry is reported with its stored definition. Any other
					// entry gives a PredefinedLabelConflictException on the view's own label.
					if (d.isUncategorized()) {
						Identifier conflictingCategoryId = d.getId();
						throw new CustomCategoryConflictException(categoryStore.getDefinition(conflictingCategoryId));
					} else {
						throw new PredefinedLabelConflictException(f.getLabel().orElseThrow(MissingValueException::new));
					}
				});
	}

	public RequiredValueValidator<CustomCategoryView, SemspectException> labelRule() {
		return required(CustomCategoryView::getLabel, "label is missing");
	}

	public Validator<CustomCategoryView, SemspectException> stateRule() {
		// The category id check is the first part of the combination, and the state presence check
		// is the second.
		return categoryIdsRule()
				.and(required(f -> f.getDto().getState(), "state is missing"));
	}

	private ConstraintRule categoryIdsRule() {
		// The category service for the id check comes from the service factory's access policy. A
		// new policy is created each time this rule is built.
		return new CategoryIdsRule(settings.createAccessPolicy());
	}

	public Validator<CustomCategoryView, ? extends SemspectException> unsetStateRule() {
		// Used to reject a view that already carries a state.
		return forbidden(f -> f.getDto().getState(), "state should not be set");
	}

	public RequiredValueValidator<CustomCategoryView, SemspectException> nodeIdRule() {
		return required(CustomCategoryView::getNodeId, "nodeId is missing");
	}

	public Validator<CustomCategoryView, BadRequestException> unsetNodeIdRule() {
		return forbidden(CustomCategoryView::getNodeId, "nodeId should not be set");
	}

	public ForbiddenValueValidator<CustomCategoryView, BadRequestException> unsetIdRule() {
		return forbidden(CustomCategoryView::getId, "id should not be set");
	}

	public RequiredValueValidator<CustomCategoryView, SemspectException> idRule() {
		return required(CustomCategoryView::getId, "id is missing");
	}

	public Validator<CustomCategoryView, ? extends SemspectException> uniqueLabelRule() {
		// The candidates are the views of all stored categories, resolved each time verify runs.
		return new DuplicateLabelRule(() -> labelResolver.viewsOf(categoryStore.getCategories()));
	}

	public Validator<CustomCategoryView, ? extends SemspectException> dependencyRule() {
		return new ReferenceCleanupVisitor(categoryStore);
	}

	public Validator<CustomCategoryView, ? extends SemspectException> cycleRule() {
		return new CyclicRelationRule(ontology);
	}

	public Validator<CustomCategoryView, SemspectException> referencedRule() {
		return new ReferencedCategoryRule();
	}

	public DependencyCheckRule dependencyChecker() {
		// Both resolvers are built from the exploration cache and the same category store this
		// factory holds.
		return DependencyCheckRule.create(propertyStore, categoryStore);
	}

	public CustomCategoryDeleteRule deletionRule() {
		return new CustomCategoryDeleteRule(categoryStore);
	}

	public PredefinedCategoryRule predefinedCategoryRule() {
		return new PredefinedCategoryRule();
	}

	/**
	 * Each call returns a new, empty builder that shares this factory and its stores.
	 */
	public RuleChainBuilder chainBuilder() {
		return new RuleChainBuilder(this);
	}
}
