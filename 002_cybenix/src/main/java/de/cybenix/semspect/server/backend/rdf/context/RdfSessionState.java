/*
 * Holds the per-session set of RDF services. The category, dossier, export, edit and filter
 * services and the data-change setting all go to the ServiceContext base. The RdfSessionContext is
 * also kept here so getBackend can return the exploration tree service behind the session.
 * Instances come only from create because the constructor is private. RdfRepository.createState
 * builds them, and RdfSession reads the backend through them.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.instance.ActionContext;
import de.cybenix.semspect.server.core.instance.ServiceContext;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.service.edit.EditService;
import de.cybenix.semspect.server.core.service.export.ExportService;
import de.cybenix.semspect.server.core.service.filter.FilterService;
import de.cybenix.semspect.server.core.service.schema.category.CategoryService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierRepository;
import de.cybenix.semspect.server.core.service.schema.hierarchy.CategoryTreeService;

public class RdfSessionState extends ServiceContext implements ActionContext {

    /**
     * The same context is also passed to the base class. It is kept here with its concrete type
     * because RdfSessionContext is what offers getBackend.
     */
    private final RdfSessionContext context;

    private RdfSessionState(
            RdfSessionContext context,
            ScopedId modelId,
            CategoryService categoryService,
            CategoryTreeService categoryTreeService,
            DossierDefinitionService dossierDefinitionService,
            DossierRepository dossierRepository,
            DossierPresenter dossierPresenter,
            ExportService exportService,
            EditService editService,
            FilterService<?> filterService,
            InfoDTO.StoreDTO.DetectDataChanges detectDataChanges) {
        super(context,
                modelId,
                categoryService,
                categoryTreeService,
                dossierDefinitionService,
                dossierRepository,
                dossierPresenter,
                exportService,
                editService,
                filterService,
                detectDataChanges);
        this.context = context;
    }

    /**
     * Takes the same arguments in the same order as the constructor. RdfRepository.createState
     * fills them from a single service bundle.
     */
    public static RdfSessionState create(
            RdfSessionContext context,
            ScopedId modelId,
            CategoryService categoryService,
            CategoryTreeService categoryTreeService,
            DossierDefinitionService dossierDefinitionService,
            DossierRepository dossierRepository,
            DossierPresenter dossierPresenter,
            ExportService exportService,
            EditService editService,
            FilterService<?> filterService,
            InfoDTO.StoreDTO.DetectDataChanges detectDataChanges
    ) {
        return new RdfSessionState(context, modelId, categoryService, categoryTreeService, dossierDefinitionService, dossierRepository, dossierPresenter, exportService, editService, filterService, detectDataChanges);
    }

    public ExplorationTreeService getBackend() {
        // The backend is not stored a second time, so each call goes through the context and state
        // and context report the same backend.
        return context.getBackend();
    }
}
