/*
 * Holds one EntryList per dictionary section, each pairing a temporary entry value with its final
 * ID stored as that entry's count. DictionaryBuilder.reorganize fills the lists and hands this
 * object to the triple list's encodeParallel, which replaces temporary IDs by final ones.
 */
package de.cybenix.dictionary.build;

import de.cybenix.a.c.mapping.EntryList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Collection of dictionary column data used in the TripleList for dictionary encoding.
 */
public class TempIdColumns {

    /**
     * The references are final, but the lists stay mutable and are shared with the builder that
     * created them rather than copied.
     */
    final public EntryList<String> subjects;
    final public EntryList<String> predicates;
    final public EntryList<String> iriObjects;
    final public EntryList<String> stringLiterals;
    final public EntryList<ExtendedNumber> extendedDecimals;
    final public EntryList<DateTime> dateTimes;
    final public EntryList<LocalDate> dates;
    final public EntryList<LocalTime> times;
    final public EntryList<Boolean> booleans;

    /**
     * Arguments are assigned in field order; the four String columns share a type, so the compiler
     * cannot catch them being swapped.
     */
    public TempIdColumns(EntryList<String> subjects, EntryList<String> predicates, EntryList<String> iriObjects,
                         EntryList<String> stringLiterals, EntryList<ExtendedNumber> extendedDecimals,
                         EntryList<DateTime> dateTimes, EntryList<LocalDate> dates, EntryList<LocalTime> times,
                         EntryList<Boolean> booleans) {

        this.subjects = subjects;
        this.predicates = predicates;
        this.iriObjects = iriObjects;
        this.stringLiterals = stringLiterals;
        this.extendedDecimals = extendedDecimals;
        this.dateTimes = dateTimes;
        this.dates = dates;
        this.times = times;
        this.booleans = booleans;
    }
}
