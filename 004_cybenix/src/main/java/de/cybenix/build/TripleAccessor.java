/*
 * Abstract read view over ID-encoded triples, together with their term dictionary, a triple filter
 * and a closure index; subclasses supply the lookups and close. The string-pattern methods encode
 * the pattern through getDictionary, then delegate to matchingTriples or matchingTriplesReverse.
 */
package de.cybenix.build;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.rdf.TripleFilter;

import java.util.Iterator;

public abstract class TripleAccessor implements AutoCloseable {

    public abstract boolean hasTerm(String value);

    public abstract Iterator<IdTriple> matchingTriplesReverse(IdTriple pattern);

    public abstract Iterator<IdTriple> matchingTriples(IdTriple pattern);

    public Iterator<? extends IdTriple> matchPattern(StringTriple pattern) {
        return matchingTriples(pattern.encode(getDictionary()));
    }

    public Iterator<? extends IdTriple> matchPatternReverse(StringTriple pattern) {
        return matchingTriplesReverse(pattern.encode(getDictionary()));
    }

    public abstract TermDictionary getDictionary();

    /**
     * SchemaClassCollector compares this with WITHOUT_RDF_RDFS_OWL_META_STATEMENTS to decide
     * whether meta terms are removed.
     */
    public abstract TripleFilter getConsideredTriples();

    public abstract ClosureIndex getIndex();

    @Override
    public abstract void close();

}
