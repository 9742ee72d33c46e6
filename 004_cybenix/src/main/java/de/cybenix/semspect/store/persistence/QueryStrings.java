/*
 * Builds SPARQL query and update strings around a class or type IRI. It also normalizes a literal
 * string by parsing it into a Java value and rendering that value's lexical form for the matching
 * data type.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.dictionary.build.ExtendedNumber;
import de.cybenix.rdf.DataType;
import de.cybenix.rdf2.LiteralConverter;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class QueryStrings {

  /**
   * The IRI is placed between angle brackets as given, so callers pass it without brackets of its
   * own; the same holds for every builder here that takes an IRI.
   */
  public static String typeQuery(String localId) {
    return
      "SELECT ?x WHERE { "
        + "  ?x <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <" + localId + "> ." +
        "}";

  }

  /**
   * Lists each distinct predicate that links some instance of the type to a literal value.
   */
  public static String predicateQuery(String targetType) {
    return "" +
      "prefix rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
      "\n" +
      "select distinct ?p where {\n" +
      "\t?x rdf:type <" + targetType + "> .\n" +
      "\t?x ?p ?y .\n" +
      "\tfilter(isLiteral(?y)) .\n" +
      "}";
  }

  /**
   * Returns one row per class with the number of rdf:type triples that name it.
   */
  public static String categoryCountQuery() {
    return
      """
        PREFIX  rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>
        SELECT ?category (COUNT (?x) AS ?count) {
        ?x rdf:type ?category .
        } group by ?category""";
  }

  public static String instanceCountQuery(String typeIRI) {
    // The second text block begins on the line after its opening delimiter, so its content starts
    // with the closing bracket and the IRI ends directly in '>'.
    return
      """
        PREFIX  rdf:  <http://www.w3.org/1999/02/22-rdf-syntax-ns#>
        SELECT (COUNT (?x) AS ?count) {
        ?x rdf:type <""" + typeIRI + """
        > .
        }""";
  }

  /**
   * 'a' is SPARQL shorthand for rdf:type, so only the type triples are deleted and the instances'
   * other triples remain.
   */
  public static String deleteInstancesQuery(String classIRI) {
    return
      "delete { ?i a <" + classIRI + "> } where { ?i a <" + classIRI + "> }";
  }

  public static String literalToString(String literalString) {
    Comparable<?> word = LiteralConverter.parseObject(literalString);
    DataType dt;
    if (word instanceof String) {
      // Parsed strings that start with an http or https scheme are rendered as IRIs, and all other
      // strings as plain strings.
      if (((String) word).startsWith("http://") || ((String) word).startsWith("https://")) {
        dt = DataType.IRI;
      } else {
        dt = DataType.STRING;
      }
    } else if (word instanceof ExtendedNumber) {
      dt = DataType.EXTENDED_DECIMAL;
    } else if (word instanceof DateTime) {
      dt = DataType.DATE_TIME;
    } else if (word instanceof LocalTime) {
      dt = DataType.TIME;
    } else if (word instanceof LocalDate) {
      dt = DataType.DATE;
    } else if (word instanceof Boolean) {
      dt = DataType.BOOLEAN;
    } else {
      // A null parse result makes requireNonNull throw NullPointerException here; any other
      // unhandled type raises IllegalArgumentException with its class name.
      throw new IllegalArgumentException("Unknown literal type: " + Objects.requireNonNull(word).getClass());
    }
    return LiteralConverter.toLexicalForm(word, dt);
  }

}
