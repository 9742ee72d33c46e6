/*
 * Shared RDF helpers, all static: one value factory for creating RDF values, the SKOS term IRIs as
 * plain strings, a dictionary lookup that turns an id back into its text, the terms of the
 * built-in OWL and RDFS vocabulary triples, and a prefix map read from a Turtle resource bundled
 * with the code.
 */
package de.cybenix.rdf;

import de.cybenix.core.model.triple.TripleComponent;
import de.cybenix.core.util.ResourceLoader;
import de.cybenix.dictionary.Dictionary;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.util.Vocabularies;
import org.eclipse.rdf4j.model.vocabulary.SKOS;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.rio.helpers.BasicParserSettings;

public class RdfSupport {

    public static final ValueFactory valueFactory = new ValueFactoryImpl();

    public static final Set<String> skosIris = Vocabularies.getIRIs(SKOS.class).stream().map(Value::stringValue).collect(Collectors.toSet());

    public static final String EXAMPLE_NS = "http://www.example.org/";

    /**
     * Tries the object role first and the subject role only if that gives null; an id found in
     * neither role yields an empty Optional.
     */
    public static Optional<String> lookupIri(Dictionary dictionary, long id) {
        CharSequence iri = dictionary.lookupValue(id, TripleComponent.OBJECT);
        if (iri == null) iri = dictionary.lookupValue(id, TripleComponent.SUBJECT);
        return iri == null ? Optional.empty() : Optional.of(iri.toString());
    }

    /**
     * Each vocabulary triple contributes its subject, predicate and object in that order, so a
     * term used in several triples appears several times and callers wanting distinct IRIs must
     * deduplicate.
     */
    public static Stream<String> vocabularyIris() {
        return Stream.concat(Stream.concat(OwlVocabularies.entries.stream(), RdfsVocabularies.entries.stream()), OwlRdfsVocabularies.entries.stream())
                .flatMap(t -> Stream.of(t.getSubject(), t.getPredicate(), t.getObject()));
    }

    public static Map<String, String> loadCommonPrefixes() {
        var prefixMap = new HashBiMap<String, String>(1000);
        try (var is = ResourceLoader.openResource("common-prefixes.ttl")) {
            // URI syntax checking is turned off so that prefixes whose namespace is not strictly
            // valid still get through. The collector fills prefixMap as the parser reports each
            // prefix declaration.
            Rio.createParser(RDFFormat.TURTLE)
                    .setRDFHandler(new NamespaceCollector(prefixMap))
                    .set(BasicParserSettings.VERIFY_URI_SYNTAX, false)
                    .parse(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return prefixMap;
    }
}
