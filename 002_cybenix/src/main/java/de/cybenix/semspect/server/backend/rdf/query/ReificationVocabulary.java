/*
 * Pairs each role in a reified statement with the IRI a vocabulary uses for it, so patterns can
 * match OWL axiom annotations and RDF reification alike. SparqlHelper.reificationPatterns emits
 * one UNION branch per constant, in declaration order.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import org.eclipse.rdf4j.model.vocabulary.OWL;
import org.eclipse.rdf4j.model.vocabulary.RDF;

/**
 * Vocabularies that can be used to write RDF reification statements (also OWL axiom annotations).
 */
public enum ReificationVocabulary {
    /**
     * Arguments are the subject, predicate, object and statement-type IRIs, in that order,
     * matching the constructor's parameters.
     */
    OWL_VOCABULARY(OWL.ANNOTATEDSOURCE.toString(), OWL.ANNOTATEDPROPERTY.toString(), OWL.ANNOTATEDTARGET.toString(), OWL.AXIOM.toString()),
    RDF_VOCABULARY(RDF.SUBJECT.toString(), RDF.PREDICATE.toString(), RDF.OBJECT.toString(), RDF.STATEMENT.toString()),
    ;

    private String subject = null;
    private String predicate = null;
    private String object = null;
    private String statement = null;

    ReificationVocabulary(String subject, String predicate, String object, String statement) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.statement = statement;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getPredicate() {
        return this.predicate;
    }

    public String getObject() {
        return this.object;
    }

    public String getStatement() {
        return this.statement;
    }
}
