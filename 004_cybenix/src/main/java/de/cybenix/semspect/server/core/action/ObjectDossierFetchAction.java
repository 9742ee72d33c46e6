/*
 * Uses the identifier and renderer held by the ObjectAction base. Each call runs in sequence the
 * renderer lookup, the view factory, the field service and the dossier builder from the service
 * factory, and nothing is kept between calls.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.selection.SelectionCollection;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.dossierbuilder.DossierFieldService;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.views.ViewFactory;

import java.util.List;

import org.tinylog.Logger;

/**
 * Builds the dossier of a single object. Its categories pick the dossier spec, the spec picks the
 * values, and all of these go to the object dossier builder.
 */
public class ObjectDossierFetchAction extends ObjectAction implements ObjectDossierAction {

    /**
     * Used both as the single selection that feeds the spec and as direct input to the builder.
     */
    private final Conjunction objectDescriptor;
    private final DossierFieldService dossierFieldService;
    /**
     * Turns a selection plus categories into the dossier spec.
     */
    private final ViewFactory dossierConfigProvider;
    private final ServiceFactory serviceFactory;

    ObjectDossierFetchAction(Identifier identifier,
            Conjunction objectDescriptor,
            DossierRenderer renderer,
            DossierFieldService dossierFieldService,
            LocalizedMessages messages,
            ViewFactory dossierConfigProvider,
            ServiceFactory serviceFactory) {
        super(identifier, renderer, messages);
        this.objectDescriptor = objectDescriptor;
        this.dossierFieldService = dossierFieldService;
        this.dossierConfigProvider = dossierConfigProvider;
        this.serviceFactory = serviceFactory;
    }

    public SemspectObjectDossierDTO buildObjectDossier() {
        Logger.debug("Fetching object dossier for {}", this.identifier);
        // Categories are fetched once and used both to choose the spec and to build the final DTO.
        List categories = this.renderer.findCategoriesOf(this.identifier);
        // The selection pairs the object descriptor with an empty collection, so descriptor and
        // categories are the only inputs to the spec.
        DossierSpec<?> dossierSpec = this.dossierConfigProvider.createListView(Selections.selectionOf(
                this.objectDescriptor, SelectionCollection.EMPTY), categories);
        Logger.debug("Using following object config {}", dossierSpec);
        // The values are fetched only after the spec is chosen, because valuesFor takes it as
        // input.
        DossierValues values = this.dossierFieldService.valuesFor(
                this.identifier,
                dossierSpec);

        // The renderer is handed to the builder as well.
        return this.serviceFactory.createDossierBuilder(values,
                this.identifier,
                this.objectDescriptor,
                categories,
                dossierSpec,
                this.renderer).buildDossier();
    }

    @Override
    public DataTransferObject execute() {
        return buildObjectDossier();
    }
}
