/*
 * Builds an InfoDTO describing the data and the backend. It holds the backend version and a data
 * summary with counts of categories, relations and objects, plus category and relation histograms.
 * It also holds store details on change detection and the shared data version. Categories come
 * from the CategoryLabeler with empty categorized ones removed. Relations come from the
 * RelationGraph and the object count from the DossierRenderer. Labels and descriptions are looked
 * up in MessageLookup by key.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO.StoreDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO.StoreDTO.DetectDataChanges;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.version.VersionProvider;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Action that collects general information about the data and the backend
 *
 */
public class InfoActionImpl implements InfoAction {

    private final CategoryLabeler categoryLabeler;
    private final RelationGraph relationGraph;
    private final MessageLookup messages;
    private final DossierRenderer objectCounter;
    private final VersionProvider backendVersionSource;
    private final RevisionTracker detectionProvider;
    private final ServiceFactory factory;

    InfoActionImpl(CategoryLabeler categoryLabeler, RelationGraph relationGraph, MessageLookup messages, DossierRenderer objectCounter, VersionProvider backendVersionSource, RevisionTracker detectionProvider, ServiceFactory factory) {
        this.categoryLabeler = categoryLabeler;
        this.relationGraph = relationGraph;
        this.messages = messages;
        this.objectCounter = objectCounter;
        this.backendVersionSource = backendVersionSource;
        this.detectionProvider = detectionProvider;
        this.factory = factory;
    }

    public InfoDTO buildInfo() {
        InfoDTO info = new InfoDTO();
        // The filtered categories are computed once and used for both the category count and the
        // category histogram, so those two always agree.
        Collection<Concept> categories = getCategories();
        // Every setter after getDataSummary writes to the summary object, not to the InfoDTO. The
        // default description is used only when findBuildVersion is empty, but orElse looks up
        // that message in every case.
        info
                .setBackendVersion(backendVersionSource.getBackendVersion())
                .getDataSummary()
                .setLabel(messages.getMessage("data.summary.label.default"))
                .setDescription(backendVersionSource.findBuildVersion().orElse(messages.getMessage("data.summary.description.default")))
                .setNumberOfCategories(categories.size())
                .setNumberOfRelations(relationGraph.getAll().size())
                .setNumberOfObjects(objectCounter.getObjectCount());

        HistogramDTO categoryHistogram = factory
                .createCategoryHistogramBuilder()
                .buildHistogram(categories)
                .setLabel(messages.getMessage("data.summary.categories.histogram.label"))
                .setDescription(messages.getMessage("data.summary.categories.histogram.description"));

        // getAll is called again here instead of reusing the earlier call that gave the relation
        // count.
        HistogramDTO relationHistogram = factory
                .createRelationHistogramBuilder()
                .buildHistogram(relationGraph.getAll())
                .setLabel(messages.getMessage("data.summary.relationships.histogram.label"))
                .setDescription(messages.getMessage("data.summary.relationships.histogram.description"));

        // List.of throws if either histogram is null, and the list it returns cannot be changed
        // afterwards.
        info.getDataSummary().setHistograms(List.of(categoryHistogram, relationHistogram));

        info.setStore(new InfoDTO.StoreDTO()
                .setDetectDataChanges(getDetectDataChanges())
                .setBackendDataVersion(getBackendDataVersion()));
        return info;
    }

    /**
     * Keeps every concept that is not categorized, and every categorized concept whose object
     * count is not zero. For example, with an uncategorized concept, a categorized one with 5
     * objects and a categorized one with 0, the first two remain. Because || short-circuits,
     * getObjectCount runs only for categorized concepts.
     */
    private Collection<Concept> getCategories() {
        // do not include empty custom categories
        return categoryLabeler
                .getAll()
                .stream()
                .filter(d -> !d.isCategorized() || categoryLabeler.getObjectCount(d) != 0L)
                .collect(Collectors.toList());
    }

    private String getBackendDataVersion() {
        return detectionProvider.getSharedState().asString();
    }

    private InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges() {
        return detectionProvider.getDetectDataChanges();
    }


    @Override
    public DataTransferObject execute() {
        return buildInfo();
    }
}
