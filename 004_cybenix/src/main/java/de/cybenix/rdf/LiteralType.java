/*
 * Classifies the value kinds seen for an RDF object, converts the concrete kinds to and from
 * DataType, and merges several observed kinds into one summary kind.
 */
package de.cybenix.rdf;

import java.util.Set;

public enum LiteralType {

        STRING,

        BIG_DECIMAL,

        DATE_TIME,

        DATE,

        TIME,

        BOOLEAN,

        IRI,

        /**
         * When multiple literal types encountered
         */
        MIXED_LITERAL,

        MIXED_IRI_AND_LITERAL,

        /**
         * When no information is known.
         */
        UNDEFINED;


        /**
         * Only the seven concrete kinds map to a DataType; MIXED_LITERAL, MIXED_IRI_AND_LITERAL
         * and UNDEFINED throw IllegalArgumentException.
         */
        public static DataType toPropertyType(LiteralType literalType) {
                switch (literalType) {
                        case STRING:
                                return DataType.STRING;
                        case BIG_DECIMAL:
                                return DataType.EXTENDED_DECIMAL;
                        case DATE_TIME:
                                return DataType.DATE_TIME;
                        case DATE:
                                return DataType.DATE;
                        case TIME:
                                return DataType.TIME;
                        case BOOLEAN:
                                return DataType.BOOLEAN;
                        case IRI:
                                return DataType.IRI;
                        default:
                                throw new IllegalArgumentException("RDF object datatype does not exist: "
                                        + literalType);
                }
        }

        /**
         * Inverse of toPropertyType for those seven kinds; any other DataType throws
         * IllegalArgumentException.
         */
        public static LiteralType toLiteralType(DataType dataType) {
                switch (dataType) {
                        case STRING:
                                return STRING;
                        case EXTENDED_DECIMAL:
                                return BIG_DECIMAL;
                        case DATE_TIME:
                                return DATE_TIME;
                        case DATE:
                                return DATE;
                        case TIME:
                                return TIME;
                        case BOOLEAN:
                                return BOOLEAN;
                        case IRI:
                                return IRI;

                        default:
                                throw new IllegalArgumentException(
                                        "Property cannot be converted to RDF object datatype: "
                                                + dataType);
                }
        }

        /**
         * Merges kinds by the first matching rule: an empty set gives UNDEFINED, a single element
         * is returned as is, exactly DATE_TIME plus DATE widens to DATE_TIME, anything containing
         * IRI or MIXED_IRI_AND_LITERAL gives MIXED_IRI_AND_LITERAL, and all else gives
         * MIXED_LITERAL.
         */
        public static LiteralType combine(Set<LiteralType> types) {
                if (types.isEmpty()) {
                        return UNDEFINED;
                }
                if (types.size() == 1) {
                        return types.iterator().next();
                }

                // Set.equals needs exactly these two members, so {DATE_TIME, DATE, TIME} falls
                // through to MIXED_LITERAL.
                if(types.equals(Set.of(DATE_TIME, DATE))) {
                        return DATE_TIME;
                }
                // For example {IRI, STRING} gives MIXED_IRI_AND_LITERAL, while {STRING, BOOLEAN}
                // reaches the final MIXED_LITERAL.
                if (types.contains(MIXED_IRI_AND_LITERAL) || types.contains(IRI)) {
                        return MIXED_IRI_AND_LITERAL;
                }
                return MIXED_LITERAL;
        }

}
