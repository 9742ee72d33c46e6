/*
 * Defines the validation vocabulary: terms are IRIs built from one namespace, plus a prefix for
 * numbered error-candidate IRIs and a list of string triples that declares the terms with labels,
 * subclass links, domains and ranges. The exporter writes vocabularyStatements at the top of each
 * output. It then uses the constants as types and predicates of the statements it reports. The
 * triples hold only strings, and the exporter decides whether an object becomes an IRI or a
 * literal by checking for an "http" prefix, so every IRI object here is written out as a full
 * string.
 */
package de.cybenix.semspect.store.assertions;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.rdf2.RdfSupport;

import java.util.List;

import org.eclipse.rdf4j.model.IRI;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.vocabulary.OWL;
import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.model.vocabulary.RDFS;

public class Vocabulary {
    /**
     * The exporter uses the same shared factory; the static initializers below build every IRI
     * once, when the class loads.
     */
    public static final ValueFactory factory = RdfSupport.VALUE_FACTORY;
    /**
     * Each term is this namespace plus a hyphenated local name, so errorCandidate is namespace +
     * "error-candidate"; the trailing slash lets plain concatenation work. The exporter also binds
     * this namespace to the prefix vendor-validation and starts its pair IRIs with it.
     */
    public static final String namespace = "http://www.vendor.example/validation/";

    /**
     * Declared as an OWL class and as the superclass of the missing-value, mixed-datatype and
     * redundant-value candidate classes, so subclass reasoning finds all three under it.
     */
    public static final IRI errorCandidate = factory.createIRI(namespace + "error-candidate");

    /**
     * Declared as a datatype property; the exporter gives a pair one literal for each datatype
     * seen among its values.
     */
    public static final IRI occurringDatatype = factory.createIRI(namespace + "occurring-datatype");
    /**
     * Object property that links an individual to the pair IRI of the class and property it lacks
     * a value for.
     */
    public static final IRI missingProperty = factory.createIRI(namespace + "missing-property");
    /**
     * Counterpart of missingProperty for individuals flagged as redundant-value candidates.
     */
    public static final IRI redundantProperty = factory.createIRI(namespace + "redundant-property");

    /**
     * Type a pair receives when more than one datatype occurs among its values.
     */
    public static final IRI mixedDatatypeErrorCandidate = factory.createIRI(namespace + "mixed-datatype-error-candidate");

    /**
     * These two type individuals rather than pairs; each is declared a subclass of errorCandidate.
     */
    public static final IRI missingValueErrorCandidate = factory.createIRI(namespace + "missing-value-error-candidate");
    public static final IRI redundantValueErrorCandidate = factory.createIRI(namespace + "redundant-value-error-candidate");

    /**
     * Superclass of the object-property and data-property pair classes; the exporter types each
     * pair with one of the two, chosen by PropertyKind.
     */
    public static final IRI classPropertyPair = factory.createIRI(namespace + "class-property-pair");
    public static final IRI classObjectPropertyPair = factory.createIRI(namespace + "class-object-property-pair");
    public static final IRI classDataPropertyPair = factory.createIRI(namespace + "class-data-property-pair");

    /**
     * Its range is declared as rdf:Property, while classOfPair below gets owl:Class.
     */
    public static final IRI propertyOfPair = factory.createIRI(namespace + "property-of-pair");
    public static final IRI classOfPair = factory.createIRI(namespace + "class-of-pair");



    public static final IRI errorCandidateIndividual = factory.createIRI(namespace + "error-candidate-individual");

    /**
     * Declared with domain errorCandidate and range classPropertyPair.
     */
    public static final IRI errorCandidateClassPropertyPair = factory.createIRI(namespace + "error-candidate-class-property-pair");

    /**
     * These seven statistics are declared as datatype properties; the exporter writes the
     * proportions as double literals and the counts as long literals.
     */
    public final static IRI proportionWithValue = factory.createIRI(namespace + "proportion-with-value");
    public final static IRI proportionWithoutValue = factory.createIRI(namespace + "proportion-without-value");
    public final static IRI proportionMoreThan1Value = factory.createIRI(namespace + "proportion-more-than-1-value");
    public final static IRI numberOfIndividualsWithoutValue = factory.createIRI(namespace + "number-of-individuals-without-value");
    public final static IRI numberOfIndividualsWithValue = factory.createIRI(namespace + "number-of-individuals-with-value");
    public final static IRI numberOfIndividualsMoreThan1Value = factory.createIRI(namespace + "number-of-individuals-more-than-1-value");
    public final static IRI numberOfInstances = factory.createIRI(namespace + "number-of-instances");

    /**
     * A running number is appended, giving namespace + "error-candidate-1", then "-2"; the extra
     * hyphen keeps these IRIs apart from the errorCandidate class IRI.
     */
    public static final String errorCandidatePrefix = namespace + "error-candidate-";


    /**
     * Immutable list in a fixed order: candidate classes, pair classes, statistic and datatype
     * properties, then object properties. IRI objects come from the toString of an IRI constant,
     * so they begin with "http", while labels are free text and become literals. A label that
     * begins with "http" would be written as an IRI.
     */
    public static final List<StringTriple> vocabularyStatements = List.of(
            // error candidate classes with labels
            StringTriple.of(errorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(errorCandidate.toString(), RDFS.LABEL.toString(), "Error Candidate"),
            StringTriple.of(missingValueErrorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(missingValueErrorCandidate.toString(), RDFS.SUBCLASSOF.toString(), errorCandidate.toString()),
            StringTriple.of(missingValueErrorCandidate.toString(), RDFS.LABEL.toString(), "Missing Value Error Candidate"),
            StringTriple.of(mixedDatatypeErrorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(mixedDatatypeErrorCandidate.toString(), RDFS.SUBCLASSOF.toString(), errorCandidate.toString()),
            StringTriple.of(mixedDatatypeErrorCandidate.toString(), RDFS.LABEL.toString(), "Mixed Datatype Error Candidate"),
            StringTriple.of(redundantValueErrorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(redundantValueErrorCandidate.toString(), RDFS.SUBCLASSOF.toString(), errorCandidate.toString()),
            StringTriple.of(redundantValueErrorCandidate.toString(), RDFS.LABEL.toString(), "Redundant Value Error Candidate"),

            // Class-Property pairs classes with labels
            StringTriple.of(classPropertyPair.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(classPropertyPair.toString(), RDFS.LABEL.toString(), "Class Property Pair"),
            StringTriple.of(classObjectPropertyPair.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(classObjectPropertyPair.toString(), RDFS.SUBCLASSOF.toString(), classPropertyPair.toString()),
            StringTriple.of(classObjectPropertyPair.toString(), RDFS.LABEL.toString(), "Class Object Property Pair"),
            StringTriple.of(classDataPropertyPair.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            StringTriple.of(classDataPropertyPair.toString(), RDFS.SUBCLASSOF.toString(), classPropertyPair.toString()),
            StringTriple.of(classDataPropertyPair.toString(), RDFS.LABEL.toString(), "Class Data Property Pair"),

            // properties for classProperty pairs with labels
            StringTriple.of(proportionWithValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(proportionWithValue.toString(), RDFS.LABEL.toString(), "proportion of instances with value"),
            StringTriple.of(proportionWithoutValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(proportionWithoutValue.toString(), RDFS.LABEL.toString(), "proportion of instances without value"),
            StringTriple.of(proportionMoreThan1Value.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(proportionMoreThan1Value.toString(), RDFS.LABEL.toString(), "proportion of instances with more than 1 value"),
            StringTriple.of(numberOfIndividualsWithValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(numberOfIndividualsWithValue.toString(), RDFS.LABEL.toString(), "number of instances with value"),
            StringTriple.of(numberOfIndividualsWithoutValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(numberOfIndividualsWithoutValue.toString(), RDFS.LABEL.toString(), "number of instances without value"),
            StringTriple.of(numberOfIndividualsMoreThan1Value.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(numberOfIndividualsMoreThan1Value.toString(), RDFS.LABEL.toString(), "number of instances with more than 1 value"),
            StringTriple.of(numberOfInstances.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(numberOfInstances.toString(), RDFS.LABEL.toString(), "number of instances"),
            StringTriple.of(occurringDatatype.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            StringTriple.of(occurringDatatype.toString(), RDFS.LABEL.toString(), "occurring datatype"),

            // object-properties for relevant individuals with labels
            StringTriple.of(missingProperty.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            StringTriple.of(missingProperty.toString(), RDFS.LABEL.toString(), "missing property"),
            StringTriple.of(redundantProperty.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            StringTriple.of(redundantProperty.toString(), RDFS.LABEL.toString(), "redundant property"),

            // object properties for relevant class-property pairs with labels
            StringTriple.of(propertyOfPair.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            StringTriple.of(propertyOfPair.toString(), RDFS.LABEL.toString(), "property of pair"),
            StringTriple.of(propertyOfPair.toString(), RDFS.RANGE.toString(), RDF.PROPERTY.toString()),
            StringTriple.of(classOfPair.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            StringTriple.of(classOfPair.toString(), RDFS.LABEL.toString(), "class of pair"),
            StringTriple.of(classOfPair.toString(), RDFS.RANGE.toString(), OWL.CLASS.toString()),

            StringTriple.of(errorCandidateClassPropertyPair.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            StringTriple.of(errorCandidateClassPropertyPair.toString(), RDFS.LABEL.toString(), "error class-property pair"),
            StringTriple.of(errorCandidateClassPropertyPair.toString(), RDFS.DOMAIN.toString(), errorCandidate.toString()),
            StringTriple.of(errorCandidateClassPropertyPair.toString(), RDFS.RANGE.toString(), classPropertyPair.toString())
    );
}
