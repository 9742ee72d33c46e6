package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.support.finder.FinderFactory;
import de.cybenix.semspect.server.core.support.verification.FindMatchVerifier;
import de.cybenix.semspect.server.core.support.verification.ForbiddenValueVerifier;
import de.cybenix.semspect.server.core.support.verification.RequiredValueVerifier;
import de.cybenix.semspect.server.core.support.verification.Verifier;
import de.cybenix.semspect.server.core.support.verification.VerifierFactory;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.LabelConflictException;
import de.cybenix.semspect.server.core.error.PredefinedLabelNameException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.mapping.CustomCategoryMapper;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;

import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Class for creating the different validators, that can be executed on a category.
 */
public class ValidatorFactory extends VerifierFactory<CategoryDefinition> {

    private final CategoryLabeler categoryRepository;
    private final CustomCategoryStore customCategoryStore;
    private final CustomCategoryMapper customCategoryMapper;
    private final SavedExplorationStore savedExplorationStore;
    private final ServiceFactory serviceFactory;

    /**
     * Constructor for the factory, that creates all the validators.
     * @param categoryRepository Repository for predefined categories.
     * @param customCategoryStore Store for custom categories.
     * @param customCategoryMapper Mapper for the stored custom categories.
     * @param savedExplorationStore {@link SavedExplorationStore} holding the saved explorations.
     * @param serviceFactory Source for state validation checks.
     */
    public ValidatorFactory(
        CategoryLabeler categoryRepository,
        CustomCategoryStore customCategoryStore,
        CustomCategoryMapper customCategoryMapper,
        SavedExplorationStore savedExplorationStore,
        ServiceFactory serviceFactory
    ) {
        this.categoryRepository = categoryRepository;
        this.customCategoryStore = customCategoryStore;
        this.customCategoryMapper = customCategoryMapper;
        this.savedExplorationStore = savedExplorationStore;
        this.serviceFactory = serviceFactory;
    }

    /**
     * Separates and validates the custom category set and predefined category set.
     * @param excludedIds Ids which shouldn't be checked.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, SemspectException> categoryCheck(Set<Identifier> excludedIds) {
        // Both label checks use the same excluded ids. Predefined concepts and custom categories
        // are each matched against the label.
        return predefinedCategoryCheck(excludedIds).visitFilteredNode(customCategoryCheck(excludedIds));
    }

    /**
     * Validates the category set, if the labels of the custom categories are unique.
     * @param excludedIds Ids which shouldn't be checked.
     * @return Constructed verifier for the categories.
     */
    public FindMatchVerifier<CustomCategoryDefinitionDTO, CategoryDefinition,
            SemspectException> customCategoryCheck(Set<Identifier> excludedIds) {

        // The finder is a supplier, so the store is read each time the verifier runs. Only entries
        // passing isDisabled and not among the excluded ids are compared.
        final Supplier<Collection<CustomCategoryDefinitionDTO>> finder =
                () -> customCategoryStore.getAll().stream()
                        .filter(CustomCategoryDefinitionDTO::isDisabled)
                        .filter(dto -> !excludedIds.contains(ModelFactory.identifierOf(dto.getId())))
                        .collect(Collectors.toSet());

        // Labels are matched case-insensitively, so "Person" and "person" collide. A category
        // without a label raises ServerError here, so add withLabelRequired first to report a
        // missing label through that check.
        return new FindMatchVerifier<>(finder, FinderFactory.create(
                FinderFactory.caseInsensitiveMatcher(),
                Element::getLabel,
                category -> category.getLabel().orElseThrow(ServerError::new)),
                (dto, category) -> {
                    // The conflicting entry is fetched again from the store by its id so the
                    // exception carries the stored category.
                    final Identifier identifier = ModelFactory.identifierOf(dto.getId());
                    throw new LabelConflictException(customCategoryStore.get(identifier));
                }
                );
    }

    /**
     * Validates the category set, if the labels of the predefined categories are unique.
     * @param excludedIds Ids which shouldn't be checked.
     * @return Constructed verifier for the categories.
     */
    private FindMatchVerifier<Concept, CategoryDefinition, SemspectException>
    predefinedCategoryCheck(Set<Identifier> excludedIds) {

        // All concepts except the excluded ids are gathered into a set on every run of the
        // verifier.
        final Supplier<Collection<Concept>> finder =
                () -> categoryRepository.getAll().stream()
                        .filter(concept -> !excludedIds.contains(concept.getIdentifier()))
                        .collect(Collectors.toSet());

        return new FindMatchVerifier<>(finder, FinderFactory.create(
                FinderFactory.caseInsensitiveMatcher(),
                categoryRepository::getLabel,
                category -> category.getLabel().orElseThrow(ServerError::new)),
                (concept, category) -> {
                    // A categorized concept stands for a custom category, so the match is reported
                    // as a conflict with that stored category. Any other match is a predefined
                    // name.
                    if (concept.isCategorized()) {
                        final Identifier identifier = concept.getIdentifier();
                        throw new LabelConflictException(customCategoryStore.get(identifier));
                    } else {
                        // The label comes from the incoming category, not from the concept it
                        // matched.
                        throw new PredefinedLabelNameException(category.getLabel().orElseThrow(ServerError::new));
                    }
                }
                );
    }

    /**
     * Validates if the label is missing from the category.
     * @return Constructed verifier for the categories.
     */
    public RequiredValueVerifier<CategoryDefinition, SemspectException> labelRequired() {
        return required(CategoryDefinition::getLabel, "label is missing");
    }

    /**
     * Validates if the state is missing from the category.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, SemspectException> stateRequired() {
        // The state must be present, and every category id it lists must resolve through
        // CategoryStateCheck.
        return stateValidator().visitFilteredNode(required(category -> category.getDto().getState(),
                "state is missing"));
    }

    /**
     * Creates the category state verifier.
     * @return Constructed verifier for the categories.
     */
    private CategoryValidator stateValidator() {
        // A new node mapper wrapper is created for every state verifier.
        return new CategoryStateCheck(serviceFactory.createSelectionParser());
    }

    /**
     * Validates if the state should not be set for the category.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, ? extends SemspectException> stateForbidden() {
        // Only presence is tested. The content of the state is not looked at.
        return forbidden(category -> category.getDto().getState(),
                "state should not be set");
    }

    /**
     * Validates if the category nodeId is required.
     * @return Constructed verifier for the categories.
     */
    public RequiredValueVerifier<CategoryDefinition, SemspectException> nodeIdRequired() {
        return required(CategoryDefinition::getNodeId, "nodeId is missing");
    }

    /**
     * Validates if the nodeId should not be set for the category.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, BadRequestException> nodeIdForbidden() {
        return forbidden(CategoryDefinition::getNodeId, "nodeId should not be set");
    }

    /**
     * Validates if the id should not be set for the category.
     * @return Constructed verifier for the categories.
     */
    public ForbiddenValueVerifier<CategoryDefinition, BadRequestException> idForbidden() {
        return forbidden(CategoryDefinition::getId, "id should not be set");
    }

    /**
     * Validates if the id is missing from the category.
     * @return Constructed verifier for the categories.
     */
    public RequiredValueVerifier<CategoryDefinition, SemspectException> idRequired() {
        return required(CategoryDefinition::getId, "id is missing");
    }

    /**
     * Validates if the category is a duplicate.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, ? extends SemspectException> duplicateCheck() {
        // Stored definitions are loaded through the supplier when the check runs, so categories
        // added after the factory was built are still seen.
        return new DuplicateCheck(() -> customCategoryStore.getAll().stream().map(customCategoryMapper::toCustomCategory).collect(Collectors.toList()));
    }

    /**
     * Creates the verifier that looks up the referenced custom categories.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, ? extends SemspectException> referenceCheck() {
        return new CascadeDeleteVisitor(customCategoryStore);
    }

    /**
     * Creates the check for the category cycle.
     * @return Constructed verifier for the categories.
     */
    public Verifier<CategoryDefinition, ? extends SemspectException> cycleCheck() {
        return new CycleCheck(categoryRepository);
    }

    /**
     * Creates the in-use check.
     * @return Verifier for the category.
     */
    public Verifier<CategoryDefinition, SemspectException> inUseCheck() {
        return new CategoryInUseCheck();
    }

    /**
     * Validates if the category can be deleted from the custom category store.
     * @return Constructed verifier for the categories.
     */
    public CustomCategoryDeleteCheck deleteCheck() {
        return new CustomCategoryDeleteCheck(customCategoryStore);
    }

    /**
     * Checks that a custom category is not just a predefined category.
     * @return Constructed verifier for the categories.
     */
    public PredefinedCategoryCheck predefinedCheck() {
        return new PredefinedCategoryCheck();
    }

    /**
     * Checks dependency of custom category.
     * @return Constructed verifier for the categories.
     */
    public DependencyCheck dependencyCheck() {
        return DependencyCheck.create(savedExplorationStore, customCategoryStore);
    }

    /**
     * Returns the builder for validation.
     * @return Constructed verifier for the categories.
     */
    public ValidationBuilder builder() {
        // Each call returns a fresh builder with an empty list of checks.
        return new ValidationBuilder(this);
    }
}
