/*
 * Unchangeable name and value pair, built only through the static of method.
 */
package de.cybenix.utils.transaction;

public class SimpleAttribute implements Attribute2 {

    private final String name;
    private final Object value;

    private SimpleAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }
    
    public static SimpleAttribute of(String name, Object value){
        return new SimpleAttribute(name, value);
    }
    
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public <T> T getValueAs(Class<T> type) {
        // Class.cast throws ClassCastException when the value is not of the type, and returns null
        // for a null value.
        return type.cast(getValue());
    }

   

}
