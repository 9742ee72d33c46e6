/*
 * Defines the SWRL rule vocabulary as full IRI strings built on the SWRL namespace, plus the
 * namespace of the SWRL built-ins, and gathers the terms into one set for membership tests. Every
 * term constant is simply SWRL_NS followed by the local name.
 */
package de.cybenix.rdf2;

import java.util.Set;

public class SwrlVocabulary {
	public static final String SWRL_NS = "http://www.w3.org/2003/11/swrl#";
	public static final String ARGUMENT2 = SWRL_NS + "argument2";
	public static final String ARGUMENT1 = SWRL_NS + "argument1";
	public static final String ARGUMENTS = SWRL_NS + "arguments";
	/**
	 * Differs from BUILTIN only in the case of its first letter, so the two remain distinct
	 * strings and distinct set entries.
	 */
	public static final String BUILTIN_CLASS = SWRL_NS + "Builtin";
	public static final String BUILTIN = SWRL_NS + "builtin";
	public static final String PROPERTY_PREDICATE = SWRL_NS + "propertyPredicate";
	public static final String DATA_RANGE = SWRL_NS + "dataRange";
	public static final String CLASS_PREDICATE = SWRL_NS + "classPredicate";
	public static final String BODY = SWRL_NS + "body";
	public static final String HEAD = SWRL_NS + "head";
	public static final String BUILTIN_ATOM = SWRL_NS + "BuiltinAtom";
	public static final String DIFFERENT_INDIVIDUALS_ATOM = SWRL_NS + "DifferentIndividualsAtom";
	public static final String SAME_INDIVIDUAL_ATOM = SWRL_NS + "SameIndividualAtom";
	public static final String ATOM_LIST = SWRL_NS + "AtomList";
	public static final String ATOM = SWRL_NS + "Atom";
	public static final String VARIABLE = SWRL_NS + "Variable";
	public static final String DATA_RANGE_ATOM = SWRL_NS + "DataRangeAtom";
	public static final String CLASS_ATOM = SWRL_NS + "ClassAtom";
	public static final String DATAVALUED_PROPERTY_ATOM = SWRL_NS + "DatavaluedPropertyAtom";
	public static final String INDIVIDUAL_PROPERTY_ATOM = SWRL_NS + "IndividualPropertyAtom";
	public static final String IMP = SWRL_NS + "Imp";
	/**
	 * Namespace of the built-ins; no terms are defined under it here, and it is not part of
	 * SWRL_VOCABULARY.
	 */
	public static final String SWRL_B_NS = "http://www.w3.org/2003/11/swrlb#";

	/**
	 * Holds all 21 term constants above but neither namespace. Set.of rejects duplicates, so
	 * listing a constant twice makes class initialization fail, and the resulting set cannot be
	 * modified.
	 */
	public static final Set<String> SWRL_VOCABULARY = Set.of(
		IMP, INDIVIDUAL_PROPERTY_ATOM, DATAVALUED_PROPERTY_ATOM, CLASS_ATOM, DATA_RANGE_ATOM, VARIABLE, ATOM_LIST, ATOM,
		SAME_INDIVIDUAL_ATOM, DIFFERENT_INDIVIDUALS_ATOM, BUILTIN_ATOM, HEAD, BODY, CLASS_PREDICATE, DATA_RANGE, PROPERTY_PREDICATE,
		BUILTIN, BUILTIN_CLASS, ARGUMENTS, ARGUMENT1, ARGUMENT2);

}
