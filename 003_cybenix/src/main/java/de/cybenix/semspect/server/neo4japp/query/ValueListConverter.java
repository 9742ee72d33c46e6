/*
 * Turns Neo4j property values into SizeOrderedList instances by overriding visitObject, visitNull,
 * visitCollection and every array visit of ValueDispatcher. A scalar becomes a one-element list
 * holding the value. An array or collection becomes a one-element list whose single element is an
 * inner list of its items, and null becomes an empty list. Values that are not Comparable are
 * replaced by their toString text, and the wrapped value always passes through
 * TypeConverters.normalizeTime. The class extends the raw ValueDispatcher, so each visit returns
 * plain Object.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.util.TypeConverters;
import de.cybenix.semspect.server.core.support.SizeOrderedList;
import de.cybenix.semspect.server.neo4japp.database.ValueDispatcher;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.neo4j.graphdb.spatial.Point;

public class ValueListConverter extends ValueDispatcher {

    /**
     * Shared by the object-array converters. Each element is made Comparable and passed through
     * normalizeTime, then added in array order to an inner list, which is wrapped. For example,
     * String[]{"b","a"} yields a list whose single element is the list of "b" and "a".
     */
    private SizeOrderedList toValueList(Comparable<?>[] array) {
        var vl = new SizeOrderedList();
        vl.addAll(Arrays.stream(array)
                        .map(this::toComparable)
                        .map(TypeConverters::normalizeTime)
                        .collect(Collectors.toList())
        );
        return singletonList(vl);
    }

    /**
     * Comparable values pass through unchanged; any other value is replaced by its toString text.
     */
    private Comparable<?> toComparable(Object o){
        if(!(o instanceof Comparable<?>)){
            return o.toString();
        }else{
            return (Comparable<?>) o;
        }
    }

    public SizeOrderedList newList(){
        return new SizeOrderedList();
    }

    public SizeOrderedList wrapValue(Object o){
        return singletonList(o);
    }

    /**
     * Builds the outer list for every converter. The wrapped object, including an inner list, goes
     * through toComparable and normalizeTime just as a scalar does.
     */
    private SizeOrderedList singletonList(Object o) {
        var vl = new SizeOrderedList();
        vl.add(TypeConverters.normalizeTime(toComparable(o)));
        return vl;
    }

    /**
     * Each element is made Comparable and passed through normalizeTime before wrapping, unlike the
     * elements in the primitive-array converters.
     */
    public SizeOrderedList fromCollection(Collection<?> list) {
        return singletonList(list.stream()
                .map(this::toComparable)
                .map(TypeConverters::normalizeTime)
                .collect(Collectors.toCollection(SizeOrderedList::new))
        );
    }

    /**
     * Elements are boxed and added in array order without toComparable or normalizeTime; the
     * primitive-array converters below do the same.
     */
    public SizeOrderedList fromBooleans(boolean[] value){
        var vl = new SizeOrderedList();
        for(var item: value){
            vl.add(item);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromBytes(byte[] value) {
        var vl = new SizeOrderedList();
        for(var item: value){
            vl.add(item);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromShorts(short[] value) {
        var vl = new SizeOrderedList();
        for(var item: value){
            vl.add(item);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromInts(int[] value) {
        var vl = new SizeOrderedList();
        for(var item : value){
            vl.add(item);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromLongs(long[] value) {
        var vl = new SizeOrderedList();
        for(var item : value){
            vl.add(item);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromFloats(float[] value) {
        var vl = new SizeOrderedList();
        for (var aFloat : value) {
            vl.add(aFloat);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromDoubles(double[] value) {
        var vl = new SizeOrderedList();
        for(var dbl: value){
            vl.add(dbl);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromChars(char[] value) {
        var vl = new SizeOrderedList();
        for(var c : value){
            vl.add(c);
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromStrings(String[] strings) {
        return toValueList(strings);
    }

    /**
     * Points that are not Comparable are stored as their toString text. Unlike in toValueList, the
     * elements skip normalizeTime.
     */
    public SizeOrderedList fromPoints(Point[] points) {
        var vl = new SizeOrderedList();
        for(var p: points){
            if(p instanceof Comparable<?>){
                vl.add((Comparable<?>) p);
            }else{
                vl.add(p.toString());
            }
        }
        return singletonList(vl);
    }

    public SizeOrderedList fromLocalDates(LocalDate[] dates) {
        return toValueList(dates);
    }

    public SizeOrderedList fromOffsetTimes(OffsetTime[] times) {
        return toValueList(times);
    }

    public SizeOrderedList fromLocalTimes(LocalTime[] times) {
        return toValueList(times);
    }

    public SizeOrderedList fromZonedDateTimes(ZonedDateTime[] datetimes) {
        return toValueList(datetimes);
    }

    public SizeOrderedList fromLocalDateTimes(LocalDateTime[] datetimes) {
        return toValueList(datetimes);
    }

    /**
     * Handled the same way as fromPoints. A Period, which is not Comparable, is stored as its
     * text, while a Duration is kept as it is.
     */
    public SizeOrderedList fromTemporalAmounts(TemporalAmount[] amounts) {
        var vl = new SizeOrderedList();
        for(var amount: amounts){
            if(amount instanceof Comparable<?>){
                vl.add((Comparable<?>) amount);
            }else{
                vl.add(amount.toString());
            }
        }
        return singletonList(vl);
    }

    /**
     * Each array override forwards to the matching public from-converter, which can also be called
     * directly on a typed array.
     */
    @Override
    public Object visitTemporalAmountArray(TemporalAmount[] value) {
        return fromTemporalAmounts(value);
    }

    @Override
    public Object visitLocalDateTimeArray(LocalDateTime[] value) {
        return fromLocalDateTimes(value);
    }

    @Override
    public Object visitZonedDateTimeArray(ZonedDateTime[] value) {
        return fromZonedDateTimes(value);
    }

    @Override
    public Object visitLocalTimeArray(LocalTime[] value) {
        return fromLocalTimes(value);
    }

    @Override
    public Object visitOffsetTimeArray(OffsetTime[] value) {
        return fromOffsetTimes(value);
    }

    @Override
    public Object visitLocalDateArray(LocalDate[] value) {
        return fromLocalDates(value);
    }

    @Override
    public Object visitPointArray(Point[] value) {
        return fromPoints(value);
    }

    @Override
    public Object visitStringArray(String[] value) {
        return fromStrings(value);
    }

    @Override
    public Object visitCharacterArray(char[] value) {
        return fromChars(value);
    }

    @Override
    public Object visitDoubleArray(double[] value) {
        return fromDoubles(value);
    }

    @Override
    public Object visitFloatArray(float[] value) {
        return fromFloats(value);
    }

    @Override
    public Object visitLongArray(long[] value) {
        return fromLongs(value);
    }

    @Override
    public Object visitIntegerArray(int[] value) {
        return fromInts(value);
    }

    @Override
    public Object visitShortArray(short[] value) {
        return fromShorts(value);
    }

    @Override
    public Object visitByteArray(byte[] value) {
        return fromBytes(value);
    }

    @Override
    public Object visitBooleanArray(boolean[] value) {
        return fromBooleans(value);
    }

    /**
     * Reached for every scalar, because each inherited scalar visit delegates here; the value 5
     * yields a one-element list holding 5.
     */
    @Override
    public Object visitObject(Object value) {
        return wrapValue(value);
    }

    @Override
    public Object visitCollection(Collection c) {
        return fromCollection(c);
    }

    /**
     * Null maps to an empty list, not to a list holding null.
     */
    @Override
    public Object visitNull() {
        return newList();
    }
}
