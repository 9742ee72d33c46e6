/*
 * Pairs each of two reification vocabularies with its four term IRIs as strings. The OWL axiom
 * form uses annotatedSource, annotatedProperty, annotatedTarget and Axiom. RDF statement
 * reification uses subject, predicate, object and Statement. Each constant exposes its subject,
 * predicate, object and type term through getters.
 */
package de.cybenix.semspect.server.backend.rdf.connection;

import org.eclipse.rdf4j.model.vocabulary.OWL;
import org.eclipse.rdf4j.model.vocabulary.RDF;

public enum Vocabulary {
    OWL_VOCABULARY(OWL.ANNOTATEDSOURCE.toString(), OWL.ANNOTATEDPROPERTY.toString(), OWL.ANNOTATEDTARGET.toString(), OWL.AXIOM.toString()),
    RDF_VOCABULARY(RDF.SUBJECT.toString(), RDF.PREDICATE.toString(), RDF.OBJECT.toString(), RDF.STATEMENT.toString());

    /**
     * Each constant's constructor sets all four terms, so the null initializers never remain.
     */
    private String subjectTerm = null;
    private String predicateTerm = null;
    private String objectTerm = null;
    private String typeTerm = null;

    Vocabulary(String subjectTerm, String predicateTerm, String objectTerm, String typeTerm) {
        this.subjectTerm = subjectTerm;
        this.predicateTerm = predicateTerm;
        this.objectTerm = objectTerm;
        this.typeTerm = typeTerm;
    }

    public String getSubjectTerm() {
        return this.subjectTerm;
    }

    public String getPredicateTerm() {
        return this.predicateTerm;
    }

    public String getObjectTerm() {
        return this.objectTerm;
    }

    public String getTypeTerm() {
        return this.typeTerm;
    }
}
