/*
 * Groups the nine ArrayDictionary tables that DictionaryBuilder2.reorganize fills, one each for
 * subjects, predicates, IRI objects, strings and the five typed-literal sections. Slot i first
 * holds the term whose temporary id is i+1 and is then overwritten with that term's final id.
 * TripleList.replaceIds then picks the table for a triple's object by the TermKind encoded in the
 * object id.
 */
package de.cybenix.dictionary;

import de.cybenix.core.dictionary.array.ArrayDictionary;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DictionaryArrays {

	public final ArrayDictionary<String> subjectDict;
	public final ArrayDictionary<String> predicateDict;
	public final ArrayDictionary<String> iriDict;
	public final ArrayDictionary<String> stringDict;
	public final ArrayDictionary<BigDecimal> decimalDict;
	public final ArrayDictionary<DateTime> dateTimeDict;
	public final ArrayDictionary<LocalDate> dateDict;
	public final ArrayDictionary<LocalTime> timeDict;
	public final ArrayDictionary<Boolean> booleanDict;

	public DictionaryArrays(ArrayDictionary<String> subjectDict,
			ArrayDictionary<String> predicateDict, ArrayDictionary<String> iriDict,
			ArrayDictionary<String> stringDict, ArrayDictionary<BigDecimal> decimalDict,
			ArrayDictionary<DateTime> dateTimeDict, ArrayDictionary<LocalDate> dateDict,
			ArrayDictionary<LocalTime> timeDict, ArrayDictionary<Boolean> booleanDict) {
		this.subjectDict = subjectDict;
		this.predicateDict = predicateDict;
		this.iriDict = iriDict;
		this.stringDict = stringDict;
		this.decimalDict = decimalDict;
		this.dateTimeDict = dateTimeDict;
		this.dateDict = dateDict;
		this.timeDict = timeDict;
		this.booleanDict = booleanDict;
	}
}
