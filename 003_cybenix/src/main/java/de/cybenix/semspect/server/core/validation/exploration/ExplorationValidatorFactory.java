package de.cybenix.semspect.server.core.validation.exploration;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.LabelInUseException;
import de.cybenix.semspect.server.core.exception.SavedExplorationNotFoundException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.util.function.BiPredicates;
import de.cybenix.semspect.server.core.validation.CollectionContainsValidator;
import de.cybenix.semspect.server.core.validation.DuplicateValidator;
import de.cybenix.semspect.server.core.validation.ForbiddenValueValidator;
import de.cybenix.semspect.server.core.validation.RequiredValueValidator;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;

import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Factory for {@link ExplorationValidator}s resp. pre-configured checks for {@link ExplorationValidator}s).
 * For some of the produced {@link ExplorationValidator}s it is necessary to specify checks. For this cases, a builder
 * is provided.
 */
public class ExplorationValidatorFactory extends ValidatorFactory<SavedExplorationDTO> {

    /* Methods for retrieving data necessary for validation. */
    private final SavedExplorationCache elementRepository;
    private final ExplorationFolderApi folderStore;
    private final RelationGraph relationStore;
    private final Store fieldStore;
    private final GraphDefinitionStore columnStore;
    /**
     * Used only to create the category service for categoryValidator.
     */
    private final ServiceFactory services;

    /**
     * Instantiates a new exploration validator factory.
     *
     * @param elementRepository store used for retrieving exploration entries
     * @param folderStore       store used for retrieving folders
     * @param relationStore     store used for retrieving relations
     * @param fieldStore        store used for retrieving fields
     * @param columnStore       store used for retrieving columns
     * @param services          factory used for verifying categories belonging to the exploration
     */
    public ExplorationValidatorFactory(final SavedExplorationCache elementRepository,
                                       final ExplorationFolderApi folderStore,
                                       final RelationGraph relationStore,
                                       final Store fieldStore,
                                       final GraphDefinitionStore columnStore,
                                       final ServiceFactory services) {
        this.elementRepository = elementRepository;
        this.folderStore = folderStore;
        this.relationStore = relationStore;
        this.fieldStore = fieldStore;
        this.columnStore = columnStore;
        this.services = services;
    }

    /**
     * Ensure that no other exploration in the folder, apart from those in the set, has the same label.
     *
     * @param in       ids of elements that are excluded from the comparison.
     * @param folderId Folder of which the elements are checked.
     * @return the new validator
     */
    public DuplicateValidator<SavedExplorationDTO, SavedExplorationDTO, SemspectException> subsetValidator(final Set<String> in, final Identifier folderId) {
        // The fetch runs when the validator runs, so it sees the folder's entries at that time.
        // Ids in `in` are skipped before lookup, and the set merges explorations that are equal by
        // equals.
        final Supplier<Set<SavedExplorationDTO>> subfolderFetcher = () -> this.folderStore.getById(folderId)
                .getElements()
                .stream()
                .filter(e -> {
                    return !in.contains(e);
                })
                .map(ModelFactory::identifierOf)
                .map(elementRepository::getById)
                .collect(Collectors.toSet());

        return new DuplicateValidator<>(
                subfolderFetcher,
                BiPredicates.of((s1, s2) -> {
                    // Two explorations clash when they are unequal and share a label;
                    // Objects.equals makes two null labels a clash too.
                    return !s1.equals(s2) && Objects.equals(s1.getLabel(), s2.getLabel());
                }),
                (a, b) -> {
                    // The handler always throws, naming the first exploration of the clashing
                    // pair.
                    throw new LabelInUseException(a);
                });
    }

    /**
     * Ensure that a stored exploration with the exploration's id exists.
     *
     * @return the new validator
     */
    public CollectionContainsValidator<SavedExplorationDTO, SavedExplorationDTO, SemspectException> uniqueIdValidator() {
        // Passes when some stored exploration has the same id; with Objects.equals a null id
        // matches a stored null id.
        return new CollectionContainsValidator<>(this.elementRepository::getAll, BiPredicates.of((a, b) -> {
            return Objects.equals(a.getId(), b.getId());
        }), (id) -> {
            // The reported id is that of the exploration being checked.
            throw new SavedExplorationNotFoundException(id.getId());
        });
    }

    /**
     * Ensure that the label of an {@link Element} is set.
     *
     * @return the new validator
     */
    public RequiredValueValidator<SavedExplorationDTO, SemspectException> labelRequiredValidator() {
        return required(Element::getLabel, "label is missing");
    }

    /**
     * Ensure that the id of an {@link Element} is set.
     *
     * @return the new validator
     */
    public RequiredValueValidator<SavedExplorationDTO, SemspectException> idRequiredValidator() {
        return required(Element::getId, "id is missing");
    }

    /**
     * Ensure that the id of an {@link Element} is not set.
     *
     * @return the new validator
     */
    public ForbiddenValueValidator<SavedExplorationDTO, BadRequestException> idForbiddenValidator() {
        // Unlike the required checks, this one is typed to fail with BadRequestException.
        return forbidden(Element::getId, "id should not be set");
    }

    /**
     * Ensure that the categorie references in the {@link SavedExplorationDTO}s state exist.
     *
     * @return the new validator
     */
    public ExplorationValidator categoryValidator() {
        // A new category service is created from services for every validator.
        return new CategoryValidator(services.createAccessPolicy());
    }

    public RelationValidator relationValidator() {
        // Relations are resolved against the relation graph when the validator runs.
        return new RelationValidator(relationStore);
    }

    /**
     * Ensure that the column references in the {@link SavedExplorationDTO}s state exist.
     *
     * @return the new validator
     */
    public FilterValidator filterValidator() {
        // Both stores are needed: fields for node filters, columns for expansion filters.
        return new FilterValidator(fieldStore, columnStore);
    }

    public ExplorationValidatorBuilder builder() {
        // Each builder starts with no checks; all builders share this factory and its stores.
        return new ExplorationValidatorBuilder(this);
    }
}
