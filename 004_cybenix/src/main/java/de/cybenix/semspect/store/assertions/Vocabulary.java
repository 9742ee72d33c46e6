package de.cybenix.semspect.store.assertions;

import de.cybenix.common.model.triple.Triple;
import de.cybenix.common.rdf.util.RdfFactory;

import java.util.List;

import org.eclipse.rdf4j.model.IRI;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.vocabulary.OWL;
import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.model.vocabulary.RDFS;

/**
 * IRIs of the validation vocabulary, all under namespace, plus the schema statements written at
 * the head of every export.
 */
public class Vocabulary {
    public static final ValueFactory factory = RdfFactory.VALUE_FACTORY;
    /**
     * Ends with "/" so local names are appended directly. The exporter binds it to the prefix
     * "vendor-validation".
     */
    public static final String namespace = "http://www.vendor.example/validation/";

    /**
     * Common superclass of the missing-value, mixed-datatype and redundant-value candidate
     * classes.
     */
    public static final IRI errorCandidate = factory.createIRI(namespace + "error-candidate");

    public static final IRI occurringDatatype = factory.createIRI(namespace + "occurring-datatype");
    public static final IRI missingProperty = factory.createIRI(namespace + "missing-property");
    public static final IRI redundantProperty = factory.createIRI(namespace + "redundant-property");

    public static final IRI mixedDatatypeErrorCandidate = factory.createIRI(namespace + "mixed-datatype-error-candidate");

    public static final IRI missingValueErrorCandidate = factory.createIRI(namespace + "missing-value-error-candidate");
    public static final IRI redundantValueErrorCandidate = factory.createIRI(namespace + "redundant-value-error-candidate");

    /**
     * Superclass of the object and data pair classes. Pair nodes are typed with one of the two
     * subclasses, never with this one directly.
     */
    public static final IRI classPropertyPair = factory.createIRI(namespace + "class-property-pair");
    public static final IRI classObjectPropertyPair = factory.createIRI(namespace + "class-object-property-pair");
    public static final IRI classDataPropertyPair = factory.createIRI(namespace + "class-data-property-pair");

    public static final IRI propertyOfPair = factory.createIRI(namespace + "property-of-pair");
    public static final IRI classOfPair = factory.createIRI(namespace + "class-of-pair");



    public static final IRI errorCandidateIndividual = factory.createIRI(namespace + "error-candidate-individual");

    /**
     * Declared below with domain errorCandidate and range classPropertyPair.
     */
    public static final IRI errorCandidateClassPropertyPair = factory.createIRI(namespace + "error-candidate-class-property-pair");

    /**
     * The proportions are written as double literals, and the counts below as long literals.
     */
    public final static IRI proportionWithValue = factory.createIRI(namespace + "proportion-with-value");
    public final static IRI proportionWithoutValue = factory.createIRI(namespace + "proportion-without-value");
    public final static IRI proportionMoreThan1Value = factory.createIRI(namespace + "proportion-more-than-1-value");
    public final static IRI numberOfIndividualsWithoutValue = factory.createIRI(namespace + "number-of-individuals-without-value");
    public final static IRI numberOfIndividualsWithValue = factory.createIRI(namespace + "number-of-individuals-with-value");
    public final static IRI numberOfIndividualsMoreThan1Value = factory.createIRI(namespace + "number-of-individuals-more-than-1-value");
    public final static IRI numberOfInstances = factory.createIRI(namespace + "number-of-instances");

    /**
     * Numbered IRIs such as "error-candidate-1". The trailing hyphen keeps them distinct from the
     * errorCandidate class IRI.
     */
    public static final String errorCandidatePrefix = namespace + "error-candidate-";


    /**
     * Written in list order. Every object is a string: those beginning with "http" are turned into
     * IRIs and the rest into plain literals, so each IRI object must begin with "http" and no
     * label may. List.of is immutable and rejects null elements.
     */
    public static final List<Triple> vocabularyStatements = List.of(
            // error candidate classes with labels
            Triple.of(errorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(errorCandidate.toString(), RDFS.LABEL.toString(), "Error Candidate"),
            Triple.of(missingValueErrorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(missingValueErrorCandidate.toString(), RDFS.SUBCLASSOF.toString(), errorCandidate.toString()),
            Triple.of(missingValueErrorCandidate.toString(), RDFS.LABEL.toString(), "Missing Value Error Candidate"),
            Triple.of(mixedDatatypeErrorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(mixedDatatypeErrorCandidate.toString(), RDFS.SUBCLASSOF.toString(), errorCandidate.toString()),
            Triple.of(mixedDatatypeErrorCandidate.toString(), RDFS.LABEL.toString(), "Mixed Datatype Error Candidate"),
            Triple.of(redundantValueErrorCandidate.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(redundantValueErrorCandidate.toString(), RDFS.SUBCLASSOF.toString(), errorCandidate.toString()),
            Triple.of(redundantValueErrorCandidate.toString(), RDFS.LABEL.toString(), "Redundant Value Error Candidate"),

            // Class-Property pairs classes with labels
            Triple.of(classPropertyPair.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(classPropertyPair.toString(), RDFS.LABEL.toString(), "Class Property Pair"),
            Triple.of(classObjectPropertyPair.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(classObjectPropertyPair.toString(), RDFS.SUBCLASSOF.toString(), classPropertyPair.toString()),
            Triple.of(classObjectPropertyPair.toString(), RDFS.LABEL.toString(), "Class Object Property Pair"),
            Triple.of(classDataPropertyPair.toString(), RDF.TYPE.toString(), OWL.CLASS.toString()),
            Triple.of(classDataPropertyPair.toString(), RDFS.SUBCLASSOF.toString(), classPropertyPair.toString()),
            Triple.of(classDataPropertyPair.toString(), RDFS.LABEL.toString(), "Class Data Property Pair"),

            // properties for classProperty pairs with labels
            Triple.of(proportionWithValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(proportionWithValue.toString(), RDFS.LABEL.toString(), "proportion of instances with value"),
            Triple.of(proportionWithoutValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(proportionWithoutValue.toString(), RDFS.LABEL.toString(), "proportion of instances without value"),
            Triple.of(proportionMoreThan1Value.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(proportionMoreThan1Value.toString(), RDFS.LABEL.toString(), "proportion of instances with more than 1 value"),
            Triple.of(numberOfIndividualsWithValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(numberOfIndividualsWithValue.toString(), RDFS.LABEL.toString(), "number of instances with value"),
            Triple.of(numberOfIndividualsWithoutValue.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(numberOfIndividualsWithoutValue.toString(), RDFS.LABEL.toString(), "number of instances without value"),
            Triple.of(numberOfIndividualsMoreThan1Value.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(numberOfIndividualsMoreThan1Value.toString(), RDFS.LABEL.toString(), "number of instances with more than 1 value"),
            Triple.of(numberOfInstances.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(numberOfInstances.toString(), RDFS.LABEL.toString(), "number of instances"),
            Triple.of(occurringDatatype.toString(), RDF.TYPE.toString(), OWL.DATATYPEPROPERTY.toString()),
            Triple.of(occurringDatatype.toString(), RDFS.LABEL.toString(), "occurring datatype"),

            // object-properties for relevant individuals with labels
            Triple.of(missingProperty.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            Triple.of(missingProperty.toString(), RDFS.LABEL.toString(), "missing property"),
            Triple.of(redundantProperty.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            Triple.of(redundantProperty.toString(), RDFS.LABEL.toString(), "redundant property"),

            // object properties for relevant class-property pairs with labels
            Triple.of(propertyOfPair.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            Triple.of(propertyOfPair.toString(), RDFS.LABEL.toString(), "property of pair"),
            Triple.of(propertyOfPair.toString(), RDFS.RANGE.toString(), RDF.PROPERTY.toString()),
            Triple.of(classOfPair.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            Triple.of(classOfPair.toString(), RDFS.LABEL.toString(), "class of pair"),
            Triple.of(classOfPair.toString(), RDFS.RANGE.toString(), OWL.CLASS.toString()),

            Triple.of(errorCandidateClassPropertyPair.toString(), RDF.TYPE.toString(), OWL.OBJECTPROPERTY.toString()),
            Triple.of(errorCandidateClassPropertyPair.toString(), RDFS.LABEL.toString(), "error class-property pair"),
            Triple.of(errorCandidateClassPropertyPair.toString(), RDFS.DOMAIN.toString(), errorCandidate.toString()),
            Triple.of(errorCandidateClassPropertyPair.toString(), RDFS.RANGE.toString(), classPropertyPair.toString())
    );
}
