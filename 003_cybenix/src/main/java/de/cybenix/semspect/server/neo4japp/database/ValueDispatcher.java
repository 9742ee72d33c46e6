/*
 * Routes a Neo4j property value to a type-specific visit method by testing its runtime class, and
 * returns what that method produces. Every scalar visit falls back to visitObject, so a subclass
 * can handle all scalars by overriding that one method. Null, collections and each array type have
 * their own methods. Any default that is not overridden throws UnsupportedValueException, so a
 * subclass accepts only the shapes it overrides.
 */
package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.exception.UnsupportedValueException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Collection;

import org.neo4j.graphdb.spatial.Point;

/**
 * The ValueDispatcher is an implementation of the Visitor Pattern for the
 * different values storable in a Neo4j graph.
 */
public class ValueDispatcher<T> {

    /**
     * Null is tested first, so the instanceof chain never sees it. Collections are checked before
     * scalars, so any List or Set goes to visitCollection whatever its elements are. Object arrays
     * match only when their component type is one of the listed classes or a subtype of one; an
     * Integer[] or Object[] falls through to the final else.
     */
    public T dispatch(Object o){
        if(o == null){
            return visitNull();
        }else if(o instanceof Collection){
            return visitCollection((Collection) o);
        }else if(o instanceof Boolean){
            return visitBoolean((Boolean) o);
        }else if(o instanceof Byte){
            return visitByte((Byte) o);
        }else if(o instanceof Short){
            return visitShort((Short) o);
        }else if(o instanceof Integer){
            return visitInteger((Integer) o);
        }else if(o instanceof Long){
            return visitLong((Long) o);
        }else if(o instanceof Float){
            return visitFloat((Float) o);
        }else if(o instanceof Double){
            return visitDouble((Double) o);
        }else if(o instanceof Character){
            return visitCharacter((Character) o);
        }else if(o instanceof String){
            return visitString((String) o);
        }else if(o instanceof Point){
            return visitPoint((Point) o);
        }else if(o instanceof LocalDate){
            return visitLocalDate((LocalDate) o);
        }else if(o instanceof OffsetTime){
            return visitOffsetTime((OffsetTime) o);
        }else if(o instanceof LocalTime){
            return visitLocalTime((LocalTime) o);
        }else if(o instanceof ZonedDateTime){
            return visitZonedDateTime((ZonedDateTime) o);
        }else if(o instanceof LocalDateTime){
            return visitLocalDateTime((LocalDateTime) o);
        }else if(o instanceof TemporalAmount){
            // TemporalAmount is an interface, so this branch takes any implementing class, such as
            // Duration or Period.
            return visitTemporalAmount((TemporalAmount) o);
        }else if(o instanceof boolean[]){
            return visitBooleanArray((boolean[]) o);
        }else if(o instanceof byte[]){
            return visitByteArray((byte[]) o);
        }else if(o instanceof short[]){
            return visitShortArray((short[]) o);
        }else if(o instanceof int[]){
            return visitIntegerArray((int[]) o);
        }else if(o instanceof long[]){
            return visitLongArray((long[]) o);
        }else if(o instanceof float[]){
            return visitFloatArray((float[]) o);
        }else if(o instanceof double[]){
            return visitDoubleArray((double[]) o);
        }else if(o instanceof char[]){
            return visitCharacterArray((char[]) o);
        }else if(o instanceof String[]){
            return visitStringArray((String[]) o);
        }else if(o instanceof Point[]){
            return visitPointArray((Point[]) o);
        }else if(o instanceof LocalDate[]){
            return visitLocalDateArray((LocalDate[]) o);
        }else if(o instanceof OffsetTime[]){
            return visitOffsetTimeArray((OffsetTime[]) o);
        }else if(o instanceof LocalTime[]){
            return visitLocalTimeArray((LocalTime[]) o);
        }else if(o instanceof ZonedDateTime[]){
            return visitZonedDateTimeArray((ZonedDateTime[]) o);
        }else if(o instanceof LocalDateTime[]){
            return visitLocalDateTimeArray((LocalDateTime[]) o);
        }else if(o instanceof TemporalAmount[]){
            // Array covariance lets a Duration[] match this branch.
            return visitTemporalAmountArray((TemporalAmount[]) o);
        }else{
            // The message names the runtime class; a plain Object gives "Unknown type: class
            // java.lang.Object".
            throw new UnsupportedValueException("Unknown type: " + o.getClass());
        }
    }

    /**
     * Throws by default; a subclass overrides this to accept null values.
     */
    public T visitNull(){
        throw new UnsupportedValueException("Not implemented");
    }

    /**
     * The collection is raw, so its elements arrive untyped and unchecked.
     */
    public T visitCollection(Collection c){
        throw new UnsupportedValueException("Not implemented");
    }

    /**
     * Boxed primitives, strings, points and temporal values all delegate to visitObject unless a
     * subclass overrides the individual method.
     */
    public T visitBoolean(Boolean b){
        return visitObject(b);
    }

    public T visitByte(Byte aByte){
        return visitObject(aByte);
    }

    public T visitShort(Short aShort){
        return visitObject(aShort);
    }

    public T visitInteger(Integer i){
        return visitObject(i);
    }

    public T visitLong(Long aLong){
        return visitObject(aLong);
    }

    public T visitFloat(Float aFloat){
        return visitObject(aFloat);
    }

    public T visitDouble(Double aDouble){
        return visitObject(aDouble);
    }

    public T visitCharacter(Character c){
        return visitObject(c);
    }

    public T visitString(String s){
        return visitObject(s);
    }

    public T visitPoint(Point p){
        return visitObject(p);
    }

    /**
     * The temporal scalar visits delegate to visitObject in the same way as the others.
     */
    public T visitLocalDate(LocalDate d){
        return visitObject(d);
    }

    public T visitOffsetTime(OffsetTime time){
        return visitObject(time);
    }

    public T visitLocalTime(LocalTime time){
        return visitObject(time);
    }

    public T visitZonedDateTime(ZonedDateTime time){
        return visitObject(time);
    }

    public T visitLocalDateTime(LocalDateTime time){
        return visitObject(time);
    }

    public T visitTemporalAmount(TemporalAmount amount){
        return visitObject(amount);
    }

    /**
     * The shared fallback for every scalar visit above; it throws unless a subclass overrides it.
     */
    public T visitObject(Object o){
        throw new UnsupportedValueException("Not implemented");
    }

    /**
     * The array visits have no shared fallback, so each one throws unless it is overridden itself.
     */
    public T visitBooleanArray(boolean[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitByteArray(byte[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitShortArray(short[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitIntegerArray(int[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitLongArray(long[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitFloatArray(float[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitDoubleArray(double[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitCharacterArray(char[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitStringArray(String[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitPointArray(Point[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitLocalDateArray(LocalDate[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitOffsetTimeArray(OffsetTime[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitLocalTimeArray(LocalTime[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitZonedDateTimeArray(ZonedDateTime[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitLocalDateTimeArray(LocalDateTime[] array){
        throw new UnsupportedValueException("Not implemented");
    }

    public T visitTemporalAmountArray(TemporalAmount[] array){
        throw new UnsupportedValueException("Not implemented");
    }
}
