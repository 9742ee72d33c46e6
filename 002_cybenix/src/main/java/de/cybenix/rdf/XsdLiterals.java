package de.cybenix.rdf;

import de.cybenix.core.model.triple.TripleComponent;
import de.cybenix.core.util.types.DataType;
import de.cybenix.dictionary.Dictionary;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.base.CoreDatatype;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Utility methods for handling XSD data type RDF literals.
 */
public class XsdLiterals {

    public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema#";

    public static final String XSD_TIME             = XSD_NS + "time";
    public static final String XSD_NON_NEGATIVE_INTEGER = XSD_NS + "nonNegativeInteger";
    public static final String XSD_BOOLEAN          = XSD_NS + "boolean";
    public static final String XSD_DATE             = XSD_NS + "date";
    public static final String XSD_DATE_TIME        = XSD_NS + "dateTime";
    public static final String XSD_DECIMAL          = XSD_NS + "decimal";
    public static final String XSD_DOUBLE           = XSD_NS + "double";
    public static final String XSD_INTEGER          = XSD_NS + "integer";

    /**
     * Produces 14 digits with no separators, which dateTimeToLong reads as a number.
     */
    public static final DateTimeFormatter compactFormatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");

    /**
     * Captures everything between an unescaped quote followed by ^^< and the last > of the string,
     * so "5"^^<...#int> yields the datatype IRI.
     */
    static final Pattern typedLiteralPattern = Pattern.compile("(?<!\\\\)\\\"\\^\\^<(.*)>");

    private static final Pattern quotedLiteralPattern = Pattern.compile("(?<!\\\\)\\\"(.*)\\\"");

    public static final Set<String> xsdTypeNames =
            Collections.unmodifiableSet(Arrays.stream(CoreDatatype.XSD.values()).map(Object::toString).collect(Collectors.toSet()));

    /**
     * Every numeric XSD type maps to BIG_DECIMAL, so the original type can't be recovered;
     * datatype IRIs missing here are treated as STRING.
     */
    public static final Map<String, DataType> datatypeToLiteralType;

    /**
     * These maps hold only DATE, TIME and DATE_TIME; a lookup for any other type returns null.
     */
    public static final Map<DataType, DateTimeFormatter> datatypeParsers;
    public static final Map<DataType, DateTimeFormatter> datatypeFormatters;

    static {
        var literalTypes = new HashMap<String, DataType>();
        // XML Schema builtin types
        literalTypes.put(XSD_NS + "string", DataType.STRING);
        literalTypes.put(XSD_NS + "boolean", DataType.BOOLEAN);
        literalTypes.put(XSD_NS + "integer", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "double", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "float", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "decimal", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_DATE, DataType.DATE);
        literalTypes.put(XSD_TIME, DataType.TIME);
        literalTypes.put(XSD_DATE_TIME, DataType.DATE_TIME);
        literalTypes.put(XSD_NS + "byte", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "short", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "int", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "long", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "unsignedByte", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "unsignedShort", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "unsignedInt", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "unsignedLong", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "positiveInteger", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NON_NEGATIVE_INTEGER, DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "negativeInteger", DataType.BIG_DECIMAL);
        literalTypes.put(XSD_NS + "nonPositiveInteger", DataType.BIG_DECIMAL);
        datatypeToLiteralType = Collections.unmodifiableMap(literalTypes);

        Map<DataType, DateTimeFormatter> parsers = new HashMap<>();
        parsers.put(DataType.DATE, ISODateTimeFormat.dateParser());
        parsers.put(DataType.TIME, ISODateTimeFormat.timeParser());
        // Parsed instants are converted to UTC, so 12:00+02:00 becomes 10:00 in UTC.
        parsers.put(DataType.DATE_TIME, ISODateTimeFormat.dateTimeParser().withZoneUTC());
        datatypeParsers =Collections.unmodifiableMap(parsers);

        Map<DataType, DateTimeFormatter> formatters = new HashMap<>();
        formatters.put(DataType.DATE, ISODateTimeFormat.date());
        formatters.put(DataType.TIME, ISODateTimeFormat.time());
        formatters.put(DataType.DATE_TIME, ISODateTimeFormat.dateTime());
        datatypeFormatters =Collections.unmodifiableMap(formatters);
    }

    /**
     * @param literal a quoted literal (either "lit", "lit@lang" or "lit"^^&lt;iri&gt;).
     * @return the lexical form of the literal (without datatype/language tag)
     */
    public static String lexicalForm(String literal) {
        // Input without a leading quote, such as an IRI, gives an empty string. So does a quoted
        // input with no closing quote.
        if (!literal.startsWith("\""))
            return "";
        var matcher = quotedLiteralPattern.matcher(literal);
        if (!matcher.find()) return "";
        String group = matcher.group(1);
        return group == null ? "" : group;
    }

    /**
     * @param literal a quoted literal (either "lit", "lit@lang" or "lit"^^&lt;iri&gt;).
     * @return the literal without its first and last character
     */
    public static String stripQuotes(String literal) {
        // Removes exactly one character at each end, so "5"^^<x> gives 5"^^<x. Inputs shorter than
        // two characters throw StringIndexOutOfBoundsException.
        return literal.substring(1, literal.length() - 1);
    }

    /**
     * @param literal a quoted literal (either "lit", "lit@lang" or "lit"^^&lt;iri&gt;)
     * @return the datatype of the literal or the string datatype if this couldn't be determined
     */
    public static DataType literalType(String literal) {
        // Only a value with a quote at neither end counts as an IRI.
        if (!literal.startsWith("\"") && !literal.endsWith("\""))
            return DataType.IRI;
        DataType t;
        // A closing quote means there is no ^^ suffix, so plain literals are STRING;
        // language-tagged literals also end up STRING because they carry no datatype.
        if (!literal.endsWith("\"")) {
            var datatype = datatypeIri(literal);
            if (!datatype.isEmpty()) {
                t = datatypeToLiteralType.get(datatype);
                return t == null ? DataType.STRING : t;
            }
        }
        return DataType.STRING;
    }

    /**
     * @param literal a quoted literal (either "lit", "lit@lang" or "lit"^^&lt;iri&gt;)
     * @return the language tag of the literal (if any), otherwise an empty Optional
     */
    public static Optional<String> languageTag(String literal) {
        StringBuilder langTag;
        // Scans backwards from the end. Reaching a quote means there is no tag; reaching @ returns
        // the characters after it, so "chat"@fr gives fr.
        if (!literal.startsWith("\"") || literal.length() == 1) return Optional.empty();
        langTag = new StringBuilder(2);
        for (int i = literal.length() - 1; i >= 0; i--) {
            var c = literal.charAt(i);
            if (c == '\"') return Optional.empty();
            if (c == '@') return Optional.of(langTag.reverse().toString());
            langTag.append(c);
        }
        return Optional.empty();
    }

    /**
     * @param literal a quoted literal (either "lit", "lit@lang" or "lit"^^&lt;iri&gt;)
     * @return the datatype IRI of the literal (if any), otherwise an empty String
     */
    public static String datatypeIri(String literal) {
        var matcher = typedLiteralPattern.matcher(literal);
        if (!matcher.find()) return "";
        String group = matcher.group(1);
        return group == null ? "" : group;
    }

    /**
     * If the input string is neither a quoted literal nor an IRI (starting with "http"),
     * quote the input string.
     * @param s the raw string value or a quoted literal
     * @return the quoted string value or any other input string
     */
    public static String quote(String s) {
        // null is returned as is. Any string starting with "http" stays unquoted, even when it is
        // not an IRI.
        if (s == null || s.startsWith("http") || s.startsWith("\"")) return s;
        return "\"" + s + "\"";
    }

    /**
     * Converts a literal into a comparable value: numbers as BigDecimal, dates and times as long,
     * booleans as 0/1 and strings as their dictionary ID.
     * @param dictionary the dictionary used to look up string IDs
     * @param literal the quoted literal to parse
     * @return the comparable value, or null for other types
     */
    public static Comparable<?> toComparable(Dictionary dictionary, String literal) {
        DataType dt = literalType(literal);
        String value = lexicalForm(literal);
        // The kinds come back as different Java types (BigDecimal, Long, Integer, dictionary ID),
        // so only values of one datatype compare with each other; IRIs give null.
        switch (dt) {
            // Throws NumberFormatException when the lexical form is not a plain decimal number.
            case BIG_DECIMAL: return new BigDecimal(value);
            case STRING: return dictionary.lookupId(value, TripleComponent.OBJECT);
            // Date-only values get midnight, so a date equals a dateTime at 00:00:00 on that day.
            case DATE: return dateTimeToLong(datatypeParsers.get(DataType.DATE).parseLocalDateTime(value));
            // Time-only values get Joda's default date, so they order correctly only against other
            // times.
            case TIME: return dateTimeToLong(datatypeParsers.get(DataType.TIME).parseLocalDateTime(value));
            case DATE_TIME: return dateTimeToLong(datatypeParsers.get(DataType.DATE_TIME).parseDateTime(value).toLocalDateTime());
            // Only "true", in any letter case, gives 1; the XSD form "1" gives 0.
            case BOOLEAN: return Boolean.parseBoolean(value) ? 1 : 0;
            default: return null;
        }
    }

    /**
     * The digits yyyyMMddHHmmss are read as one number, so later instants give larger values;
     * 13:05:09 ends in ...130509. Milliseconds are dropped, and 14 digits fit easily in a long.
     */
    public static long dateTimeToLong(LocalDateTime dateTime) {
        return Long.parseLong(compactFormatter.print(dateTime));
    }

    /**
     * Note that IRIs are equal to their string value in this case. Be sure not to loose their information when used as input.
     * @param literal the quoted literal to parse
     * @return the parsed Java value (BigDecimal, Joda time type, Boolean or String)
     */
    public static Comparable<?> parseValue(String literal) {
        var type = literalType(literal);
        var value = lexicalForm(literal);
        switch (type) {
            case BIG_DECIMAL: return new BigDecimal(value);
            case STRING: return value;
            // IRIs come back unchanged as the full input string.
            case IRI: return literal;
            // The result is in UTC because of the parser's zone.
            case DATE_TIME: return datatypeParsers.get(DataType.DATE_TIME).parseDateTime(value);
            case DATE: return datatypeParsers.get(DataType.DATE).parseLocalDate(value);
            case TIME: return datatypeParsers.get(DataType.TIME).parseLocalTime(value);
            // As in toComparable, "1" parses to false.
            case BOOLEAN: return Boolean.parseBoolean(value);
            default: return null;
        }
    }

    /**
     * Serializes in the syntax of RDF 1.1 data values except that IRIs remain non-typed.
     * @param v the value of the DataTyp
     * @param dType the literal data type
     * @param <E> the Java data type object to be serialized
     * @return the lexical form as a literal in RDF 1.1 syntax (ending with quotes and datatype string or URI)
     */
    public static <E extends Comparable<?>> String toLiteralString(final E v, final DataType dType) {
        final String value;
        final String datatype;
        switch (dType) {
            // Every number is written as xsd:decimal, whatever its source datatype.
            case BIG_DECIMAL: value = v.toString(); datatype = XSD_DECIMAL; break;
            case STRING: return "\"" + v.toString() + "\"";
            case IRI: return v.toString();
            // v must have the Java type that parseValue returns for dType, otherwise the cast
            // throws ClassCastException.
            case DATE_TIME:
                value = datatypeFormatters.get(DataType.DATE_TIME).print((DateTime) v);
                datatype = XSD_DATE_TIME; break;
            case DATE:
                value = datatypeFormatters.get(DataType.DATE).print((LocalDate) v);
                datatype = XSD_DATE; break;
            case TIME:
                value = datatypeFormatters.get(DataType.TIME).print((LocalTime) v);
                datatype = XSD_TIME; break;
            case BOOLEAN: value = v.toString(); datatype = XSD_BOOLEAN; break;
            default: throw new IllegalArgumentException();
        }
        return "\"" + value + "\"" + "^^" + "<" + datatype + ">";
    }

    /**
     * Other values go through their string form, so Double 0.1 becomes exactly 0.1 rather than its
     * binary expansion. null throws NumberFormatException.
     */
    public static BigDecimal toBigDecimal(Object o) {
        return !(o instanceof BigDecimal) ? new BigDecimal(String.valueOf(o)) : (BigDecimal) o;
    }

    public static <E extends Comparable<?>> Value toRdfValue(final E v, final DataType dType) {
        final String value;
        final String datatype;
        switch (dType) {
            // v must be a BigDecimal here; the factory types it as xsd:decimal.
            case BIG_DECIMAL: return RdfSupport.valueFactory.createLiteral((BigDecimal) v);
            case STRING: return RdfSupport.valueFactory.createLiteral(v.toString());
            // The factory rejects a string with no colon, since it is not an absolute IRI.
            case IRI: return RdfSupport.valueFactory.createIRI(v.toString());
            case DATE_TIME:
                value = datatypeFormatters.get(DataType.DATE_TIME).print((DateTime) v);
                datatype = XSD_DATE_TIME; break;
            case DATE:
                value = datatypeFormatters.get(DataType.DATE).print((LocalDate) v);
                datatype = XSD_DATE; break;
            case TIME:
                value = datatypeFormatters.get(DataType.TIME).print((LocalTime) v);
                datatype = XSD_TIME; break;
            case BOOLEAN: value = v.toString(); datatype = XSD_BOOLEAN; break;
            default: throw new IllegalArgumentException();
        }
        return RdfSupport.valueFactory.createLiteral(value, RdfSupport.valueFactory.createIRI(datatype));
    }

    public static String normalizeLiteral(String literal) {
        if (!literal.startsWith("\"")) return literal; // an IRI
        if (literal.endsWith("\"")) return unquote(literal); // plain quoted literal
        // it has a datatype or language tag
        if (languageTag(literal).isPresent()) return literal;
        return lexicalForm(literal); // typed literal: keep only the lexical form
    }

    public static String unquote(String literal) {
        if (!literal.startsWith("\"")) return literal;
        return literal.substring(1, literal.lastIndexOf('"'));
    }

    /**
     * Round trip through Java values: language tags are lost, numbers become xsd:decimal and
     * dateTimes are moved to UTC.
     */
    public static Value parseRdfValue(final String literal) {
        return toRdfValue(parseValue(literal), literalType(literal));
    }

    /**
     * Behaves like unquote.
     */
    public static String unquoteToLastQuote(String literal) {
        return literal.startsWith("\"") ? literal.substring(1, literal.lastIndexOf('\"')) : literal;
    }
}
