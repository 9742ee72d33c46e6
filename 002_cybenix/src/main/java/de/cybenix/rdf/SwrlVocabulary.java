/*
 * Holds the SWRL rule vocabulary as full IRI strings built from the SWRL namespace, plus the
 * separate namespace of the SWRL builtins, and gathers the vocabulary terms into one immutable set
 * for membership tests.
 */
package de.cybenix.rdf;

import java.util.Set;

public class SwrlVocabulary {

    /**
     * Each term below appends its local name directly after the trailing '#', so SWRL_NS + "Imp"
     * names the rule class.
     */
    public static final String SWRL_NS = "http://www.w3.org/2003/11/swrl#";

    public static final String SWRL_ARGUMENT2             = SWRL_NS + "argument2";
    public static final String SWRL_ARGUMENT1             = SWRL_NS + "argument1";
    public static final String SWRL_ARGUMENTS             = SWRL_NS + "arguments";
    /**
     * "Builtin" (the class) and "builtin" (the property) differ only by their first letter, so
     * both constants are needed.
     */
    public static final String SWRL_BUILTIN_CLASS         = SWRL_NS + "Builtin";
    public static final String SWRL_BUILTIN               = SWRL_NS + "builtin";
    public static final String SWRL_PROPERTY_PREDICATE    = SWRL_NS + "propertyPredicate";
    public static final String SWRL_DATA_RANGE            = SWRL_NS + "dataRange";
    public static final String SWRL_CLASS_PREDICATE       = SWRL_NS + "classPredicate";
    public static final String SWRL_BODY                  = SWRL_NS + "body";
    public static final String SWRL_HEAD                  = SWRL_NS + "head";
    public static final String SWRL_BUILTIN_ATOM          = SWRL_NS + "BuiltinAtom";
    public static final String SWRL_DIFFERENT_INDIVIDUALS_ATOM          = SWRL_NS + "DifferentIndividualsAtom";
    public static final String SWRL_SAME_INDIVIDUAL_ATOM  = SWRL_NS + "SameIndividualAtom";
    public static final String SWRL_ATOM_LIST             = SWRL_NS + "AtomList";
    public static final String SWRL_ATOM                  = SWRL_NS + "Atom";
    public static final String SWRL_VARIABLE              = SWRL_NS + "Variable";
    public static final String SWRL_DATA_RANGE_ATOM       = SWRL_NS + "DataRangeAtom";
    public static final String SWRL_CLASS_ATOM            = SWRL_NS + "ClassAtom";
    public static final String SWRL_DATAVALUED_PROPERTY_ATOM          = SWRL_NS + "DatavaluedPropertyAtom";
    public static final String SWRL_INDIVIDUAL_PROPERTY_ATOM          = SWRL_NS + "IndividualPropertyAtom";
    public static final String SWRL_IMP              = SWRL_NS + "Imp";

    /**
     * None of the IRIs in the builtins namespace are added to SWRL_VOCABULARY.
     */
    public static final String SWRL_B_NS = "http://www.w3.org/2003/11/swrlb#";

    /**
     * Set.of throws on a duplicate element, so two constants with the same IRI would make class
     * initialisation fail. All 21 constants above are included.
     */
    public static final Set<String> SWRL_VOCABULARY = Set.of(SWRL_IMP, SWRL_INDIVIDUAL_PROPERTY_ATOM, SWRL_DATAVALUED_PROPERTY_ATOM, SWRL_CLASS_ATOM,
            SWRL_DATA_RANGE_ATOM, SWRL_VARIABLE, SWRL_ATOM_LIST, SWRL_ATOM, SWRL_SAME_INDIVIDUAL_ATOM, SWRL_DIFFERENT_INDIVIDUALS_ATOM,
            SWRL_BUILTIN_ATOM, SWRL_HEAD, SWRL_BODY, SWRL_CLASS_PREDICATE, SWRL_DATA_RANGE, SWRL_PROPERTY_PREDICATE, SWRL_BUILTIN,
            SWRL_BUILTIN_CLASS, SWRL_ARGUMENTS, SWRL_ARGUMENT1, SWRL_ARGUMENT2
    );
}
