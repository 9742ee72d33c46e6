/*
 * Holds the dictionary ids of the RDF, RDFS and OWL terms that AxiomIndexBuilder compares triple
 * ids against. The predicate ids are used to build triple patterns passed to matchingTriples. The
 * class ids are compared with the objects of rdf:type triples to sort properties into
 * characteristic sets. The instance is immutable after construction, and each getter returns one
 * stored id.
 */
package de.cybenix.build;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.TripleRole;

public class VocabularyIds {

    /**
     * The rdfs:Resource id, looked up as an object. The builder links every seed class to it and
     * stores it as the index's resource id.
     */
    private final long resource;
    /**
     * Together with equivalentClass, this supplies the predicate ids whose triples fill the
     * builder's class graph.
     */
    private final long subClassOf;
    private final long equivalentClass;
    /**
     * The rdf:type predicate. Only triples with this predicate are scanned for the characteristic
     * and property classes below.
     */
    private final long type;
    /**
     * The seven characteristic class ids, looked up as objects. A type triple whose object equals
     * one of them puts its subject into the matching set; symmetry also makes the property its own
     * inverse.
     */
    private final long symmetricProperty;
    private final long asymmetricProperty;
    private final long transitiveProperty;
    private final long functionalProperty;
    private final long inverseFunctionalProperty;
    private final long reflexiveProperty;
    private final long irreflexiveProperty;
    /**
     * subPropertyOf and equivalentProperty supply the edges of the subproperty graph, with
     * equivalence stored both ways.
     */
    private final long subPropertyOf;
    private final long equivalentProperty;
    /**
     * The predicate ids for the domain and range maps, whose subjects become relevant entities.
     */
    private final long domain;
    private final long range;
    /**
     * Predicate whose triples fill the inverse map in both directions.
     */
    private final long inverseOf;
    /**
     * ObjectProperty and DatatypeProperty sort typed properties into two separate sets.
     * rdf:Property only marks its subjects as relevant.
     */
    private final long objectProperty;
    private final long datatypeProperty;
    private final long property;

    /**
     * Every id is resolved once, here, so the builder creates a new instance at the start of each
     * build() against the current dictionary. The role argument picks the position a term is
     * looked up in: resource, the property characteristic classes, objectProperty, datatypeProperty
     * and property use OBJECT, and all the others use PREDICATE. Because of this, a term may resolve to different ids depending on
     * which role is used for it.
     */
    public VocabularyIds(TermDictionary dictionary) {
        // Resolved with the object role because the builder uses it as a superclass target in the
        // class graph.
        this.resource = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Resource", TripleRole.OBJECT);
        this.subClassOf = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subClassOf", TripleRole.PREDICATE);
        this.equivalentClass = dictionary.getId("http://www.w3.org/2002/07/owl#equivalentClass", TripleRole.PREDICATE);
        // Resolved with the predicate role because it is matched in predicate position.
        this.type = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleRole.PREDICATE);
        this.symmetricProperty = dictionary.getId("http://www.w3.org/2002/07/owl#SymmetricProperty", TripleRole.OBJECT);
        this.asymmetricProperty = dictionary.getId("http://www.w3.org/2002/07/owl#AsymmetricProperty", TripleRole.OBJECT);
        this.transitiveProperty = dictionary.getId("http://www.w3.org/2002/07/owl#TransitiveProperty", TripleRole.OBJECT);
        this.functionalProperty = dictionary.getId("http://www.w3.org/2002/07/owl#FunctionalProperty", TripleRole.OBJECT);
        this.inverseFunctionalProperty = dictionary.getId("http://www.w3.org/2002/07/owl#InverseFunctionalProperty", TripleRole.OBJECT);
        this.reflexiveProperty = dictionary.getId("http://www.w3.org/2002/07/owl#ReflexiveProperty", TripleRole.OBJECT);
        this.irreflexiveProperty = dictionary.getId("http://www.w3.org/2002/07/owl#IrreflexiveProperty", TripleRole.OBJECT);
        this.subPropertyOf = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleRole.PREDICATE);
        this.equivalentProperty = dictionary.getId("http://www.w3.org/2002/07/owl#equivalentProperty", TripleRole.PREDICATE);
        this.domain = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#domain", TripleRole.PREDICATE);
        this.range = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#range", TripleRole.PREDICATE);
        this.inverseOf = dictionary.getId("http://www.w3.org/2002/07/owl#inverseOf", TripleRole.PREDICATE);
        // The same object-role lookup as the characteristic classes, since these are compared with
        // rdf:type objects.
        this.objectProperty = dictionary.getId("http://www.w3.org/2002/07/owl#ObjectProperty", TripleRole.OBJECT);
        this.datatypeProperty = dictionary.getId("http://www.w3.org/2002/07/owl#DatatypeProperty", TripleRole.OBJECT);
        this.property = dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property", TripleRole.OBJECT);
    }

    /**
     * Used by getResourceId() and linkSeedsToTop() in the builder.
     */
    public long getResource() {
        return resource;
    }

    public long getSubClassOf() {
        return subClassOf;
    }

    public long getEquivalentClass() {
        return equivalentClass;
    }

    /**
     * The predicate id used in the builder's only scan of type assertions.
     */
    public long getType() {
        return type;
    }

    /**
     * Compared against the object id of each rdf:type triple.
     */
    public long getSymmetricProperty() {
        return symmetricProperty;
    }

    public long getAsymmetricProperty() {
        return asymmetricProperty;
    }

    public long getTransitiveProperty() {
        return transitiveProperty;
    }

    public long getFunctionalProperty() {
        return functionalProperty;
    }

    public long getInverseFunctionalProperty() {
        return inverseFunctionalProperty;
    }

    public long getReflexiveProperty() {
        return reflexiveProperty;
    }

    public long getIrreflexiveProperty() {
        return irreflexiveProperty;
    }

    public long getSubPropertyOf() {
        return subPropertyOf;
    }

    public long getEquivalentProperty() {
        return equivalentProperty;
    }

    public long getDomain() {
        return domain;
    }

    public long getRange() {
        return range;
    }

    public long getInverseOf() {
        return inverseOf;
    }

    public long getObjectProperty() {
        return objectProperty;
    }

    public long getDatatypeProperty() {
        return datatypeProperty;
    }

    /**
     * Subjects typed with this id are only marked relevant, not put into a property set.
     */
    public long getProperty() {
        return property;
    }
}
