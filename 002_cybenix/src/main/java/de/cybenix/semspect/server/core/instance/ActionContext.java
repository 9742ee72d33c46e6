/*
 * Exposes the services an action uses. These cover categories, category trees, dossier definitions
 * and presentation, export, custom categories, filters and histograms, plus the scoped id and the
 * data-change detection setting. getLicenseService and getSessionPolicy are redeclared from
 * SessionServices. A composite identity is derived from the scoped id and the session id.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.model.CompositeIdentity;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.ScopedId;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.service.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.service.export.ExportService;
import de.cybenix.semspect.server.core.service.filter.FilterService;
import de.cybenix.semspect.server.core.service.histogram.HistogramService;
import de.cybenix.semspect.server.core.license.LicenseService;
import de.cybenix.semspect.server.core.service.schema.category.CategoryService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionFinder;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.schema.tree.CategoryTreeService;
import de.cybenix.semspect.server.core.service.session.SessionPolicy;

public interface ActionContext extends SessionServices {
	/**
	 * FacetFactory.create is called on every call, so each call yields a freshly created identity;
	 * implementers only supply the scoped id and the inherited session id.
	 */
	default CompositeIdentity getIdentity() {
		return FacetFactory.create(getScopedId(), getSessionId());
	}

	ScopedId getScopedId();

	@Override
	LicenseService getLicenseService();

	@Override
	SessionPolicy getSessionPolicy();

	CategoryService getCategoryService();
	CategoryTreeService getCategoryTreeService();
	DossierDefinitionService getDossierDefinitionService();
	/**
	 * getDossierRepository returns the DossierDefinitionFinder, separate from the
	 * DossierDefinitionService above.
	 */
	DossierDefinitionFinder getDossierRepository();
	DossierPresenter getDossierPresenter();
	ExportService getExportService();
	/**
	 * getEditService returns the CustomCategoryStore.
	 */
	CustomCategoryStore getEditService();
	/**
	 * The wildcard means callers cannot rely on the filter service's type parameter.
	 */
	FilterService<?> getFilterService();
	HistogramService getHistogramService();

	InfoDTO.StoreDTO.DetectDataChanges getDetectDataChanges();
}
