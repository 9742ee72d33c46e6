/*
 * Builds the server info summary as one InfoDTO: backend version, a data summary with localized
 * label and description, counts of categories, relations and objects, one histogram each for
 * categories and relations, and a store section with change detection and the current data
 * version. Each piece comes from its own collaborator. The filtered category collection is
 * computed once and reused for both the count and the category histogram. execute returns
 * buildInfo.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO.StoreDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO.StoreDTO.DetectDataChanges;
import de.cybenix.semspect.server.core.service.revision.ChangeSource;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.messages.BoundMessages;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class InfoActionImpl implements InfoAction
{
    private final CategoryGraph relationshipService;
    private final RelationGraph relationshipRepository;
    private final BoundMessages messageSource;
    private final ConceptQuery objectRepository;
    private final ChangeSource changeDetector;
    private final Supplier<BackendVersionDTO> backendVersionSupplier;
    private final ServiceFactory histogramFactory;

    InfoActionImpl(
        CategoryGraph relationshipService,
        RelationGraph relationshipRepository,
        BoundMessages messageSource,
        ConceptQuery objectRepository,
        ChangeSource changeDetector,
        Supplier<BackendVersionDTO> backendVersionSupplier, 
        ServiceFactory histogramFactory
        )
    {
        this.relationshipService = relationshipService;
        this.relationshipRepository = relationshipRepository;
        this.messageSource = messageSource;
        this.objectRepository = objectRepository;
        this.backendVersionSupplier = backendVersionSupplier;
        this.changeDetector = changeDetector;
        this.histogramFactory = histogramFactory;
    }

    public InfoDTO buildInfo()
    {
        InfoDTO dto = new InfoDTO();
        // Computed once so the category count and the category histogram cover the same filtered
        // list.
        Collection<Category2> categories = categoriesOf();
        // The chain moves from the DTO into its data summary after setBackendVersion, so every
        // later setter here writes to that summary.
        dto
            .setBackendVersion(backendVersionSupplier.get().getBackendVersion())
            .getDataSummary()
                .setLabel(messageSource.getMessage("data.summary.label.default"))
                .setDescription(messageSource.getMessage("data.summary.description.default"))
                .setNumberOfCategories(
                    categories.size()
                )
                .setNumberOfRelations(
                    relationshipRepository.relations().size()
                )
                .setNumberOfObjects(
                    objectRepository.count2()
                );

        // Built by the listing factory from the same filtered categories, then given its label and
        // description from the message keys.
        HistogramDTO categoryHistogram = histogramFactory
            .createListing()
            .histogramOf(
                categories
            )
            .setLabel(
                messageSource.getMessage(
                    "data.summary.categories.histogram.label"
                )
            )
            .setDescription(
                messageSource.getMessage(
                    "data.summary.categories.histogram.description"
                )
            );
        // Uses the graph listing over all relations, asking the relation graph for them again.
        HistogramDTO relationHistogram = histogramFactory
            .createGraphListing()
            .histogramOf(
                relationshipRepository.relations()
            )
            .setLabel(
                messageSource.getMessage(
                    "data.summary.relationships.histogram.label"
                )
            )
            .setDescription(
                messageSource.getMessage(
                    "data.summary.relationships.histogram.description"
                )
            );

        // Order is fixed as categories first, relations second; List.of rejects nulls, so neither
        // histogram may be null.
        dto.getDataSummary()
            .setHistograms(
                List.of(categoryHistogram, relationHistogram)
            );

        // Change detection and data version both come from the change detector, not from the
        // backend version supplier used above.
        dto.setStore(
            new StoreDTO()
                .setDetectDataChanges(
                    detectDataChanges()
                )
                .setBackendDataVersion(
                    backendVersion()
                )
        );
        return dto;
    }

    /**
     * Keeps every non-group category, and a group only when countOf gives a non-zero count. A
     * plain category is kept even at count 0; a group with count 0 is dropped; a group with count
     * 3 is kept.
     */
    private Collection<Category2> categoriesOf()
    {
        return relationshipService
            .allCategories()
            .stream()
            .filter(
                category -> !category.isGroup() || relationshipService.countOf(category) != 0L
            )
            .collect(Collectors.toList());
    }

    /**
     * Value of the change detector's current version, as a string.
     */
    private String backendVersion() {
        return changeDetector
            .currentVersion()
            .getValue();
    }

    private DetectDataChanges detectDataChanges()
    {
        return changeDetector
            .detect();
    }

    @Override 
    public DataTransferObject execute() {
        return buildInfo();
    }
}
