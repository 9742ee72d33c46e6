/*
 * Collects shared constants for the RDF backend: the RDFS namespace and label IRI, the default
 * user and model names, and aliases to the Vocabulary predicate set and RdfSupport value factory.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.rdf.RdfSupport;
import de.cybenix.rdf.Vocabulary;
import de.cybenix.semspect.server.core.model.PrefixId;
import de.cybenix.semspect.server.core.model.FacetFactory;

import java.util.Set;

import org.eclipse.rdf4j.model.ValueFactory;

public class BackendConstants {
    public static final String rdfsNamespace = "http://www.w3.org/2000/01/rdf-schema#";

    public static final String defaultUserName = "default_user";

    public static final String defaultName = "default";

    /**
     * Derived from defaultName, so changing that string also changes the default model identifier.
     */
    public static final PrefixId defaultModel = FacetFactory.fromName(defaultName);

    public static final String rdfsLabelProperty = "http://www.w3.org/2000/01/rdf-schema#label";

    public static final Set<String> excludedPredicates = Vocabulary.excludedPredicates;

    public static final ValueFactory valueFactory = RdfSupport.valueFactory;
}
