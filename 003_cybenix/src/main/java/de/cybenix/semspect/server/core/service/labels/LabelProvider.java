/*
 * Declares a module contract that renders a graph node, a dossier or a dossier query as a
 * descriptive string.
 */
package de.cybenix.semspect.server.core.service.labels;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.graph.Node;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;

public interface LabelProvider extends Module {

  String describe(Node node);

  String describe(Dossier dossier);

    String describe(DossierQuery query);
}
