/*
 * Converts RDF terms held as strings, either a quoted lexical form with an optional @tag or
 * ^^<datatype> suffix or else an IRI, into Java values, sortable keys and RDF4J values, and back
 * again. getLiteralType picks a DataType through typeByIri, and getLexicalForm cuts out the quoted
 * text. parseObject and toComparableValue then parse that text, using the Joda parsers for dates
 * and times and toNumeric for numbers. toLexicalForm and toRdfValue go the other way with the Joda
 * printers. The lookup tables are filled once in the static initializer and are read-only
 * afterwards.
 */
package de.cybenix.rdf2;

import de.cybenix.dictionary.build.ExtendedNumber;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.exception.HierarchyException;
import de.cybenix.rdf.DataType;
import de.cybenix.core.index.triples.TripleRole;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.base.CoreDatatype;
import org.eclipse.rdf4j.model.vocabulary.XSD;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import static de.cybenix.rdf2.RdfSupport.VALUE_FACTORY;

public class LiteralConverter {
	/**
	 * Keys are full datatype IRIs, and every XSD numeric type collapses to EXTENDED_DECIMAL;
	 * getLiteralType reads a datatype missing here as STRING.
	 */
	public static final Map<String, DataType> typeByIri;
	/**
	 * Holds only DATE, TIME and DATE_TIME, the only types looked up here; dateTimePrinters mirrors
	 * it.
	 */
	public static final Map<DataType, DateTimeFormatter> dateTimeParsers;
	public static final Map<DataType, DateTimeFormatter> dateTimePrinters;
	public static final Set<String> xsdDatatypeNames =
		Collections.unmodifiableSet(Arrays.stream(CoreDatatype.XSD.values()).map(CoreDatatype.XSD::toString).collect(Collectors.toSet()));

	public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema#";
	public static final String XSD_TIME = XSD_NS + "time";
	public static final String XSD_NON_NEGATIVE_INTEGER = XSD_NS + "nonNegativeInteger";
	public static final String XSD_BOOLEAN = XSD_NS + "boolean";
	public static final String XSD_DATE = XSD_NS + "date";
	public static final String XSD_DATE_TIME = XSD_NS + "dateTime";
	public static final String XSD_DECIMAL = XSD_NS + "decimal";
	public static final String XSD_DOUBLE = XSD_NS + "double";
	public static final String XSD_INTEGER = XSD_NS + "integer";

	/**
	 * Fixed-width digits keep numeric order equal to time order for four-digit years:
	 * 2021-03-04T05:06:07 prints as 20210304050607.
	 */
	public static final DateTimeFormatter COMPACT_DATE_TIME_FORMAT = DateTimeFormat.forPattern("yyyyMMddHHmmss");
	/**
	 * Anchored at the end: an unescaped quote, then ^^<, then group 1 up to the final >, so for
	 * "5"^^<...#int> group 1 is the whole int IRI.
	 */
	static final Pattern TYPED_LITERAL_PATTERN = Pattern.compile("(?<!\\\\)\\\"\\^\\^<(.*)>$");
	/**
	 * Greedy, so group 1 runs from the first unescaped quote to the last quote, keeping newlines
	 * and leaving any suffix outside.
	 */
	private static final Pattern QUOTED_LITERAL_PATTERN = Pattern.compile("(?<!\\\\)\\\"([\\s\\S]*)\\\"");

	static {
		final var typeMap = new HashMap<String, DataType>();
		typeMap.put(XSD_NS + "string", DataType.STRING);
		typeMap.put(XSD_NS + "boolean", DataType.BOOLEAN);
		typeMap.put(XSD_NS + "integer", DataType.EXTENDED_DECIMAL);
		typeMap.put(XSD_NS + "double", DataType.EXTENDED_DECIMAL);
		typeMap.put(XSD_NS + "float", DataType.EXTENDED_DECIMAL);
		typeMap.put(XSD_NS + "decimal", DataType.EXTENDED_DECIMAL);
		typeMap.put(XSD_NS + "date", DataType.DATE);
		typeMap.put(XSD_NS + "time", DataType.TIME);
		typeMap.put(XSD_NS + "dateTime", DataType.DATE_TIME);
		typeMap.put(XSD_NS + "byte", DataType.EXTENDED_DECIMAL); // range: [-128, 127]
		typeMap.put(XSD_NS + "short", DataType.EXTENDED_DECIMAL);// range: [-32768, 32767]
		typeMap.put(XSD_NS + "int", DataType.EXTENDED_DECIMAL); // range: [-2147483648, 2147483647]
		typeMap.put(XSD_NS + "long", DataType.EXTENDED_DECIMAL);
		typeMap.put(XSD_NS + "unsignedByte", DataType.EXTENDED_DECIMAL); // range: [0, 255]
		typeMap.put(XSD_NS + "unsignedShort", DataType.EXTENDED_DECIMAL);// range: [0, 65535]
		typeMap.put(XSD_NS + "unsignedInt", DataType.EXTENDED_DECIMAL); // range: [0, 4294967295]
		typeMap.put(XSD_NS + "unsignedLong", DataType.EXTENDED_DECIMAL);
		typeMap.put(XSD_NS + "positiveInteger", DataType.EXTENDED_DECIMAL);    // range: [1, [...]]
		typeMap.put(XSD_NS + "nonNegativeInteger", DataType.EXTENDED_DECIMAL); // range: [0, [...]]
		typeMap.put(XSD_NS + "negativeInteger", DataType.EXTENDED_DECIMAL);    // range: [... , -1]
		typeMap.put(XSD_NS + "nonPositiveInteger", DataType.EXTENDED_DECIMAL); // range: [... , 0]
		typeByIri = Collections.unmodifiableMap(typeMap);

		final var parsers = new HashMap<DataType, DateTimeFormatter>();
		parsers.put(DataType.DATE, ISODateTimeFormat.dateParser());
		parsers.put(DataType.TIME, ISODateTimeFormat.timeParser());
		// withZoneUTC makes parseDateTime return its result in UTC, whatever offset the text
		// carried.
		parsers.put(DataType.DATE_TIME, ISODateTimeFormat.dateTimeParser().withZoneUTC());
		dateTimeParsers = Collections.unmodifiableMap(parsers);

		final var printers = new HashMap<DataType, DateTimeFormatter>();
		printers.put(DataType.DATE, ISODateTimeFormat.date());
		printers.put(DataType.TIME, ISODateTimeFormat.time());
		printers.put(DataType.DATE_TIME, ISODateTimeFormat.dateTime());
		dateTimePrinters = Collections.unmodifiableMap(printers);
	}

	public static String getLexicalForm(String object) {
		if (!object.startsWith("\"")) {
			return "";
		}
		final var matcher = QUOTED_LITERAL_PATTERN.matcher(object);
		if (!matcher.find()) {
			return "";
		}
		String lexical = matcher.group(1);
		return lexical == null ? "" : lexical;
	}

	/**
	 * Drops the first and last character unchecked; input shorter than two characters makes
	 * substring throw.
	 */
	public static String trimQuotes(String lexicalForm) {
		return lexicalForm.substring(1, lexicalForm.length() - 1);
	}

	public static DataType getLiteralType(String literal) {
		if (literal.startsWith("\"") || literal.endsWith("\"")) {
			if (!literal.endsWith("\"")) {
				final String iri = getDatatypeIri(literal);
				if (!iri.isEmpty()) {
					final DataType type = typeByIri.get(iri);
					return type == null ? DataType.STRING : type;
				}
			}
			return DataType.STRING;
		} else {
			return DataType.IRI;
		}
	}

	public static Optional<String> getLanguageTag(String literal) {
		if (literal == null || literal.length() < 4 || !literal.startsWith("\"")) {
			return Optional.empty();
		}
		// ends with quotation mark -> untagged literal
		// not ends with quotation mark -> tagged literal
		final var lastQuotation = literal.lastIndexOf('"');
		if (lastQuotation > 0) {
			if (lastQuotation + 1 < literal.length()) { // if -> not ended with "

				// For "chat"@fr the last quote is at 5 and @ is at 6, so the tag starts at 7 and
				// is fr; typed literals fail here because ^ follows the quote.
				if (literal.charAt(lastQuotation + 1) == '@' && lastQuotation + 2 < literal.length()) {
					// now it is guaranteed that the code above is something like...
					// "string"@languagetag
					return Optional.of(literal.substring(lastQuotation + 2));
				}
			}
		}
		return Optional.empty();
	}



	/**
	 * Gives the datatype IRI without angle brackets, or an empty string for plain, tagged or
	 * unquoted text.
	 */
	public static String getDatatypeIri(String literal) {
		final var matcher = TYPED_LITERAL_PATTERN.matcher(literal);
		if (!matcher.find()) {
			return "";
		}
		String iri = matcher.group(1);
		return iri == null ? "" : iri;
	}

	public static String quote(String lexical) {
		// don't quote IRIs or already quoted literals
		if (lexical == null || lexical.startsWith("http") || lexical.startsWith("\"")) {
			return lexical;
		}
		return '\"' + lexical + '\"';
	}

	public static Comparable<?> toComparableValue(TermDictionary dict, String lexical) {
		final DataType type = getLiteralType(lexical);
		final String unquotedLiteral = getLexicalForm(lexical);
		switch (type) {
			case STRING:
				return dict.getId(unquotedLiteral, TripleRole.OBJECT);
			case EXTENDED_DECIMAL:
				return toNumeric(unquotedLiteral);
			case TIME:
				// Time-only text leaves the date at Joda's 1970-01-01 default, so 12:30:00 packs
				// to 19700101123000.
				return packDateTime(dateTimeParsers.get(DataType.TIME).parseLocalDateTime(unquotedLiteral));
			case DATE_TIME:
				return packDateTime(dateTimeParsers.get(DataType.DATE_TIME).parseLocalDateTime(unquotedLiteral));
			case DATE:
				// A date alone packs with midnight, so 2021-03-04 gives 20210304000000.
				return packDateTime(dateTimeParsers.get(DataType.DATE).parseLocalDateTime(unquotedLiteral));
			case BOOLEAN:
				return Boolean.parseBoolean(unquotedLiteral) ? 1 : 0;
			default:
				return null;
		}
	}

	public static long packDateTime(LocalDateTime time) {
		return Long.parseLong(COMPACT_DATE_TIME_FORMAT.print(time));
	}

	/**
	 * Strings yield their lexical form with any tag dropped, and IRIs the input itself; boolean
	 * text other than true, in any case, gives false. Every parsing exception is rethrown as
	 * HierarchyException naming the lexical form.
	 */
	public static Comparable<?> parseObject(String lexical) {
		final DataType type = getLiteralType(lexical);
		final String unquotedLiteral = getLexicalForm(lexical);
		try {
			return switch (type) {
				case STRING -> unquotedLiteral;
				case IRI -> lexical;
				case EXTENDED_DECIMAL -> toNumeric(unquotedLiteral);
				case TIME -> dateTimeParsers.get(DataType.TIME).parseLocalTime(unquotedLiteral);
				case DATE_TIME -> dateTimeParsers.get(DataType.DATE_TIME).parseDateTime(unquotedLiteral);
				case DATE -> dateTimeParsers.get(DataType.DATE).parseLocalDate(unquotedLiteral);
				case BOOLEAN -> Boolean.parseBoolean(unquotedLiteral);
				default -> null;
			};
		} catch (Exception e) {
			throw new HierarchyException("Could not convert the provided literal into an object: " + unquotedLiteral, e);
		}
	}

	/**
	 * A quote not already preceded by a backslash gets one, so ab"c becomes "INVALID: ab\"c", a
	 * single plain literal.
	 */
	public static String toInvalidLiteral(String s) {
		// 1. quotation marks are escaped and
		// 2. the content is prefixed with "INVALID: "
		return '\"' + "INVALID: " + unquote(s.replaceAll("(?<!\\\\)\\\"|^\\\"", "\\\\\"")) + '\"';
	}

	/**
	 * Day fills bits 0-4, month bits 5-8 and the year bits 9 and up, so for non-negative years the
	 * longs sort in date order: 2021-03-04 gives 2021*512 + 3*32 + 4 = 1034852.
	 */
	public static long packDate(DateTime d) {
		long year = d.year().get();
		long month = d.monthOfYear().get();
		long day = d.dayOfMonth().get();
		return year << 9 | month << 5 | day;
	}

	public static long packDate(LocalDate d) {
		long year = d.year().get();
		long month = d.monthOfYear().get();
		long day = d.dayOfMonth().get();
		return year << 9 | month << 5 | day;
	}

	/**
	 * STRING is quoted without escaping and IRI returned as is; the rest become
	 * "lexical"^^<datatype>, with every number typed xsd:decimal. The value must be the type its
	 * case casts to. getLiteralType reads the result back as the DataType it came from, for IRIs
	 * as long as they carry no quotes.
	 */
	public static <T extends Comparable<?>> String toLexicalForm(final T value, final DataType dataType) {
		String lexical;
		String datatypeIri;
		switch (dataType) {
			case STRING:
				return '\"' + value.toString() + '\"';
			case EXTENDED_DECIMAL:
				lexical = value.toString();
				datatypeIri = XSD_DECIMAL;
				break;
			case DATE_TIME:
				// Note: We use an offset date-time printer here so an offset string is also included in the result.
				lexical = dateTimePrinters.get(DataType.DATE_TIME).print((DateTime) value);
				datatypeIri = XSD_DATE_TIME;
				break;
			case DATE:
				lexical = dateTimePrinters.get(DataType.DATE).print((LocalDate) value);
				datatypeIri = XSD_DATE;
				break;
			case TIME:
				lexical = dateTimePrinters.get(DataType.TIME).print((LocalTime) value);
				datatypeIri = XSD_TIME;
				break;
			case BOOLEAN:
				lexical = value.toString();
				datatypeIri = XSD_BOOLEAN;
				break;
			case IRI:
				return value.toString();
			default:
				throw new IllegalArgumentException();
		}

		return '\"' + lexical + '\"' + '^' + '^' + '<' + datatypeIri + '>';
	}


	/**
	 * BigDecimal is tested before the general Number case, so 1.5 is not cut to 1 by longValue.
	 * Strings try the NaN and infinity spellings, then BigDecimal syntax, then Double.parseDouble,
	 * which also accepts forms such as 2.5d. Null fails every instanceof and throws
	 * NullPointerException at getClass.
	 */
	public static ExtendedNumber toNumeric(Object value) {
		if (value instanceof ExtendedNumber en) {
			return en;
		}
		if (value instanceof BigDecimal bd) {
			return ExtendedNumber.fromBigDecimal(bd);
		}
		if (value instanceof Number n) {
			if (n instanceof Double || n instanceof Float) {
				return ExtendedNumber.fromDouble(n.doubleValue());
			}
			return ExtendedNumber.fromBigDecimal(BigDecimal.valueOf(n.longValue()));
		}
		if (value instanceof String s) {
			switch (s) {
				case "NaN":
					return ExtendedNumber.nan();
				// Matching is case-sensitive; other spellings go on to the parsers below.
				case "INF", "+INF", "Infinity", "+Infinity":
					return ExtendedNumber.positiveInfinity();
				case "-INF", "-Infinity":
					return ExtendedNumber.negativeInfinity();
				default:
					try {
						return ExtendedNumber.fromBigDecimal(new BigDecimal(s));
					} catch (NumberFormatException numberFormatException) {
						try {
							return ExtendedNumber.fromDouble(Double.parseDouble(s));
						} catch (NumberFormatException floatNumberFormatException) {
							throw new IllegalArgumentException("Unrecognized numeric string: " + s, floatNumberFormatException);
						}
					}
			}
		}
		throw new IllegalArgumentException("Unsupported numeric type: " + value.getClass().getName());
	}


	/**
	 * Each cast matches the type parseObject returns for that DataType, which parseValue relies
	 * on; STRING yields a literal without a language tag.
	 */
	public static <T extends Comparable<?>> Value toRdfValue(final T value, final DataType dataType) {
		switch (dataType) {
			case STRING:
				return VALUE_FACTORY.createLiteral(value.toString());
			case EXTENDED_DECIMAL:
				return LiteralConverter.toNumericLiteral((ExtendedNumber) value);
			case DATE_TIME:
				// Note: We use an offset date-time printer here so an offset string is also included in the result.
			{
				String lexical = dateTimePrinters.get(DataType.DATE_TIME).print((DateTime) value);
				return VALUE_FACTORY.createLiteral(lexical, XSD_DATE_TIME);
			}
			case DATE:
			{
				String lexical = dateTimePrinters.get(DataType.DATE).print((LocalDate) value);
				return VALUE_FACTORY.createLiteral(lexical, XSD_DATE);
			}
			case TIME:
			{
				String lexical = dateTimePrinters.get(DataType.TIME).print((LocalTime) value);
				return VALUE_FACTORY.createLiteral(lexical, XSD_TIME);
			}
			case BOOLEAN:
			{
				String lexical = value.toString();
				return VALUE_FACTORY.createLiteral(lexical, XSD_BOOLEAN);
			}
			case IRI:
				return VALUE_FACTORY.createIRI(value.toString());
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Infinities and NaN have no BigDecimal form, so they are written as xsd:double literals using
	 * the INF, -INF and NaN spellings that toNumeric reads back.
	 */
	public static Literal toNumericLiteral(ExtendedNumber number) {
		switch (number.getKind()) {
			case FINITE:
				// Since this is only entered for decimal/integers,
				// we know it will be representable here
				return VALUE_FACTORY.createLiteral(number.optionalDecimal().orElseThrow());
			case POS_INF:
				return VALUE_FACTORY.createLiteral("INF", XSD.DOUBLE);
			case NEG_INF:
				return VALUE_FACTORY.createLiteral("-INF", XSD.DOUBLE);
			case NAN:
				return VALUE_FACTORY.createLiteral("NaN", XSD.DOUBLE);
		}
		// The compiler does not treat the switch statement as covering every path, so this line is
		// needed; it is reached only if getKind returns a kind not listed.
		throw new AssertionError("Unhandled NumericValue kind: " + number.getKind());
	}


	public static String toPlainLiteral(String lexical) {
		if (lexical.startsWith("\"")) {
			if (lexical.endsWith("\"")) {
				return unquote(lexical);
			}
			final var languageTag = getLanguageTag(lexical);
			if (languageTag.isPresent()) {
				return lexical;
			}
			return getLexicalForm(lexical);
		}
		return lexical;
	}


	/**
	 * Cuts from the second character to the last quote, dropping any suffix; a lone quote makes
	 * substring throw because its last quote is at 0.
	 */
	public static String unquote(String lexicalForm) {
		if (lexicalForm.startsWith("\"")) { // just for safety
			return lexicalForm.substring(1, lexicalForm.lastIndexOf('"'));
		}
		return lexicalForm;
	}

	/**
	 * "5"^^<...#int> becomes an ExtendedNumber and then a literal from toNumericLiteral; parse
	 * failures surface as HierarchyException.
	 */
	public static Value parseValue(String lexical) {
		return toRdfValue(parseObject(lexical), getLiteralType(lexical));
	}

	public static String unquoteLexical(String lexical) {
		if (lexical.startsWith("\"")) {
			// note: this also covers typed literals such as "lexical"^^rdfs:Literal
			return lexical.substring(1, lexical.lastIndexOf('"'));
		}
		return lexical;
	}
}
