/*
 * Holds the subject-side and object-side size estimates that countSizes assigns according to the
 * selected endpoint.
 */
package de.cybenix.semspect.store.path.search;

public class SubjectObjectCounts {
    int subjectCount;
    int objectCount;

    public SubjectObjectCounts(int subjectCount, int objectCount) {
        this.subjectCount = subjectCount;
        this.objectCount = objectCount;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public int getObjectCount() {
        return objectCount;
    }
}
