/*
 * Gathers the dictionary IDs of the terms that the schema accessor's triples use as classes, and
 * can convert them to IRIs. collectClassIds scans the accessor one predicate at a time. It adds
 * rdfs:Class, every rdf:type object, subjects typed rdfs:Class or owl:Class, both sides of
 * rdfs:subClassOf and owl:equivalentClass, and the objects of rdfs:domain and rdfs:range. When the
 * accessor excludes RDF, RDFS and OWL meta statements, the IDs of meta terms and XSD datatypes are
 * dropped. META_CLASSES are then added back and blank nodes removed. collectClassIris resolves the
 * resulting set and skips IRIs in the RDF vocabulary set.
 */
package de.cybenix.build;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.rdf2.OwlMetaTerms;
import de.cybenix.rdf2.RdfMetaTerms;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.rdf2.RdfsMetaTerms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.api.block.predicate.Predicate;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;

public class SchemaClassCollector {

    /**
     * Added to the result in every case, after the optional meta-term removal, so these eight
     * classes survive it.
     */
    public static final Set<String> META_CLASSES = Set.of(
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#Alt",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#Seq",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#List",
            "http://www.w3.org/2000/01/rdf-schema#Container",
            "http://www.w3.org/2000/01/rdf-schema#Class");

    public static Set<Long> collectClassIds(TripleAccessor schematisation) {

        // A set, so a term reached by several rules is kept only once.
        var classIds = new UnifiedSet<Long>();

        TermDictionary dictionary = schematisation.getDictionary();

        // add rdfs:Class itself
        long class_ = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Class", TripleRole.OBJECT);
        classIds.add(class_);

        // add every ?class in x rdf:type ?class
        long type = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleRole.PREDICATE);
        Iterator<? extends IdTriple> matches = schematisation.matchingTriples(new IdTriple(0L, type, 0L));
        while (matches.hasNext()) {
            IdTriple triple = matches.next();
            classIds.add(triple.getObject());
        }

        // finds all classes which are subject of (x rdf:type (rdfs|owl):Class)
        var classes = new ArrayList<Long>();
        classes.add(dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Class", TripleRole.OBJECT));
        classes.add(dictionary.getId("http://www.w3.org/2002/07/owl#Class", TripleRole.OBJECT));
        Set<Long> classSet = new UnifiedSet<>(2);
        classSet.add(classes.get(0)); //rdfs:Class
        classSet.add(classes.get(1)); //owl:Class
        // Scans the rdf:type triples a second time, keeping only subjects whose object ID is
        // rdfs:Class or owl:Class. For example, ex:Person rdf:type owl:Class adds ex:Person here,
        // while the first scan has already added owl:Class.
        matches = schematisation.matchingTriples(new IdTriple(0L, type, 0L));
        while (matches.hasNext()) {
            IdTriple triple = matches.next();
            if (classSet.contains(triple.getObject()))
                classIds.add(triple.getSubject());
        }

        // add x in (?type rdfs:subClassOf x) and (x rdfs:subClassOf ?type)
        long subClassOf = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subClassOf", TripleRole.PREDICATE);
        matches = schematisation.matchingTriples(new IdTriple(0L, subClassOf, 0L));
        while (matches.hasNext()) {
            IdTriple triple = matches.next();
            classIds.add(triple.getObject());
            classIds.add(triple.getSubject());
        }

        // add every ?x in (?y rdfs:domain ?x)
        long domain = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#domain", TripleRole.PREDICATE);
        matches = schematisation.matchingTriples(new IdTriple(0L, domain, 0L));
        while (matches.hasNext()) {
            IdTriple triple = matches.next();
            classIds.add(triple.getObject());
        }

        // add every ?x in (?y rdfs:range ?x)
        long range = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#range", TripleRole.PREDICATE);
        matches = schematisation.matchingTriples(new IdTriple(0L, range, 0L));
        while (matches.hasNext()) {
            IdTriple triple = matches.next();
            classIds.add(triple.getObject());
        }

        // add every ?x in (?y owl:equivalentClass ?x)
        long equivalentClass = dictionary.getId("http://www.w3.org/2002/07/owl#equivalentClass", TripleRole.PREDICATE);
        matches = schematisation.matchingTriples(new IdTriple(0L, equivalentClass, 0L));
        while (matches.hasNext()) {
            IdTriple triple = matches.next();
            classIds.add(triple.getObject());
            classIds.add(triple.getSubject());
        }

        // if only explicit schema information is being used
        if (schematisation.getConsideredTriples().equals(TripleFilter.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS)) {
            // Looks each term string up in the object role and keeps only positive IDs, so a term
            // that gets no positive ID never enters the removal set.
            Function<Stream<String>, Set<Long>> statementIds = stream -> stream
                    .map(e -> dictionary.getId(e, TripleRole.OBJECT))
                    .filter(id -> id > 0)
                    .collect(Collectors.toSet());

            // remove rdf, rdfs & owl terms and xsd datatypes; the meta-classes are added again below
            Set<Long> metaTermIds = new UnifiedSet<>();
            metaTermIds.addAll(statementIds.apply(RdfMetaTerms.RDF_META_TERMS.stream()));
            metaTermIds.addAll(statementIds.apply(RdfsMetaTerms.RDFS_META_TERMS.stream()));
            metaTermIds.addAll(statementIds.apply(OwlMetaTerms.OWL_META_TERMS.stream()));
            metaTermIds.addAll(statementIds.apply(LiteralConverter.xsdDatatypeNames.stream()));
            classIds.removeAll(metaTermIds);
        }

        META_CLASSES.stream().map(e -> dictionary.getId(e, TripleRole.OBJECT)).forEach(classIds::add);

        // Blank nodes are removed last, so none can come back through the steps above. A
        // CompactDictionary answers by ID; any other dictionary looks up the term and drops values
        // starting with an underscore, such as a label like _:b1.
        if (dictionary instanceof CompactDictionary) {
            var compactDictionary = (CompactDictionary) dictionary;
            classIds.removeIf((Predicate<Long>) compactDictionary::isBlankNode);
        } else {
            var iterator = classIds.iterator();
            while (iterator.hasNext()) {
                var id = iterator.next();
                var value = dictionary.getTerm((long) id, TripleRole.OBJECT);
                if (value != null && value.toString().startsWith("_")) {
                    iterator.remove();
                }
            }
        }

        return classIds;
    }

    public static IRI[] collectClassIris(TripleAccessor schematisation) {
        Set<Long> classIds = collectClassIds(schematisation);
        Iterator<Long> iter = classIds.iterator();
        var classIRIs = new ArrayList<IRI>();
        while (iter.hasNext()) {
            Optional<String> resolved = RdfSupport.resolveIri(schematisation.getDictionary(), iter.next());
            // IDs that resolve to no IRI, and IRIs in RdfVocabulary.RDF_SET, are left out, so the
            // array can be shorter than the ID set.
            if (resolved.isPresent() && !RdfVocabulary.RDF_SET.contains(resolved.get()))
                resolved.ifPresent(value -> classIRIs.add(RdfSupport.VALUE_FACTORY.createIRI(value)));
        }
        return classIRIs.toArray(new IRI[classIRIs.size()]);
    }

}
