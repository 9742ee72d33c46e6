package de.cybenix.filter;

import de.cybenix.rdf.data.triples.Triple2;
import de.cybenix.closure.model.PropertyHierarchy;

import java.util.Map;

/**
 * Takes an input triple and replaces its predicate with the corresponding inverse property.
 * Thus, it expects only input triples with a predicate that is actually inversed somewhere
 * and will throw an {@link IllegalStateException} otherwise.
 *
 */
public class InversePropertyCopyFunction extends TripleCopyFunction<Triple2> {


    protected PropertyHierarchy propertyHierarchy;
    protected Map<Long, Long> inversePropertyMap;


    public InversePropertyCopyFunction(PropertyHierarchy propertyHierarchy) {
        this.propertyHierarchy = propertyHierarchy;
        // The inverse map is fetched once, at construction.
        this.inversePropertyMap = propertyHierarchy.getInversePropertyMap();
    }

    @Override
    public Triple2 copyTriple(Triple2 input) {
        // Fills the shared result instance, which is returned on every call.
        super.copyTriple(input);
        // The lookup uses result's predicate after the base copy. A property without an inverse
        // entry is rejected with an IllegalStateException naming it.
        Long newProp = inversePropertyMap.get(result.getPredicate());
        if(newProp == null){
            throw new IllegalStateException("Given property does not have an inverse property: " + propertyHierarchy.getPropertiesById().get(result.getPredicate()));
        }
        result.setPredicate(newProp);
        return result;
    }
}
