/*
 * Holds one record that links a center string to an outsider string through a predicate, with an
 * EdgeDirection and a long result count, all set through plain setters. One ordering serves as
 * both Comparable and Comparator: compareTo, compare and compareWith all end in compareRecords,
 * which sorts by outsider, then predicate, then result count. equals and hashCode use all five
 * fields. clone goes through copyRecord.
 */
package de.cybenix.semspect.store.indices;

import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.Comparator;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Connection of a center to an outsider via a predicate, with its direction and result count.
 */
public class CtCConnection implements Comparable, Comparator {

    private String center;
    private String outsider;
    private String predicate;
    private EdgeDirection connection;

    private long results;

    //***************************************************
    // Getters / Setters
    //***************************************************

    public String getCenter() {
        return center;
    }

    public void setCenter(String centerClass) {
        this.center = centerClass;
    }

    public long getResults() {
        return results;
    }

    public void setResults(long results) {
        this.results = results;
    }

    public String getOutsider() {
        return outsider;
    }

    public void setOutsider(String outsider) {
        this.outsider = outsider;
    }

    public String getPredicate() {
        return predicate;
    }

    public void setPredicate(String predicate) {
        this.predicate = predicate;
    }

    public EdgeDirection getConnection() {
        return connection;
    }

    public void setConnection(EdgeDirection connection) {
        this.connection = connection;
    }

    //***************************************************
    // Overridden Methods
    //***************************************************

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes a subclass instance unequal to a CtCConnection with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        CtCConnection that = (CtCConnection) o;
        // Strings are compared through Objects.equals, so two null fields count as equal; the
        // direction is compared by reference.
        return results == that.results && Objects.equals(center, that.center) && Objects.equals(outsider, that.outsider) && Objects.equals(predicate, that.predicate) && connection == that.connection;
    }

    @Override
    public String toString() {
        return "CtCConnection{" +
                "center='" + center + '\'' +
                ", outsider='" + outsider + '\'' +
                ", predicate='" + predicate + '\'' +
                ", connection=" + connection +
                ", results=" + results +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal records hash alike.
        return Objects.hash(center, outsider, predicate, connection, results);
    }

    /**
     * The instance it is called on plays no part. Center and direction are not read, so two
     * records that differ in those fields alone compare as 0.
     */
    public int compareRecords(CtCConnection alpha, CtCConnection beta) {
        // Null outsiders and predicates become the empty string, which String.compareTo places
        // before any non-empty value: a record with a null outsider sorts ahead of one with
        // outsider "a".
        final String OUTSIDER_1 = alpha.getOutsider() == null ? "" : alpha.getOutsider();
        final String OUTSIDER_2 = beta.getOutsider() == null ? "" : beta.getOutsider();
        final String PREDICATE_1 = alpha.getPredicate() == null ? "" : alpha.getPredicate();
        final String PREDICATE_2 = beta.getPredicate() == null ? "" : beta.getPredicate();

        int outsiders = OUTSIDER_1.compareTo(OUTSIDER_2);
        if (outsiders != 0) {
            return outsiders;
        } else {
            int predicates = PREDICATE_1.compareTo(PREDICATE_2);
            if (predicates != 0) {
                return predicates;
            } else {
                // Long.compare is used rather than subtraction, so counts far apart, such as
                // Long.MIN_VALUE and 1, cannot overflow into the wrong sign.
                return Long.compare(alpha.getResults(), beta.getResults());
            }
        }
    }

    /**
     * Builds a new record with the same five field values; the strings and the direction are
     * shared references, not duplicated.
     */
    public CtCConnection copyRecord() {
        CtCConnection connectionCopy = new CtCConnection();
        try {
            connectionCopy.setCenter(this.getCenter());
        } catch (Exception ex) {
            connectionCopy.setCenter(null);
        }
        try {
            connectionCopy.setOutsider(this.getOutsider());
        } catch (Exception ex) {
            connectionCopy.setOutsider(null);
        }

        try {
            connectionCopy.setPredicate(this.getPredicate());
        } catch (Exception ex) {
            connectionCopy.setPredicate(null);
        }
        connectionCopy.setResults(this.getResults());
        connectionCopy.setConnection(this.getConnection());
        return connectionCopy;
    }

    public int compareWith(@Nonnull CtCConnection other) {
        // Passes this as the left record, so a.compareWith(b) is negative when a sorts before b.
        return this.compareRecords(this, other);
    }

    //***************************************************
    // Interface Implementation
    //***************************************************

    @Override
    public Object clone() {
        // Returns a fresh record built by copyRecord; Object.clone is not called.
        return this.copyRecord();
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so anything other than a CtCConnection raises
        // ClassCastException.
        return this.compareRecords((CtCConnection) o1, (CtCConnection) o2);
    }

    @Override
    public int compareTo(@Nonnull Object o) {
        // Delegates to compareWith, so sorting a list of these uses the same three-key order as
        // the Comparator form.
        return this.compareWith((CtCConnection) o);
    }

}
