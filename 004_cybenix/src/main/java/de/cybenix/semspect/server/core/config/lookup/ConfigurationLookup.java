/*
 * Declares the read side of the loaded configuration as a module: one server-wide configuration
 * object, plus facet, dossier attribute and category lists that are each picked by a database name
 * given by the caller.
 */
package de.cybenix.semspect.server.core.config.lookup;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Category;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier.Attribute;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet.Facet;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;

import java.util.List;

public interface ConfigurationLookup extends Module {
    Configuration getConfiguration();

    List<Facet> getFacets(String database);

    List<Attribute> getAttributes(String database);

    List<Category> getCategories(String database);
}
