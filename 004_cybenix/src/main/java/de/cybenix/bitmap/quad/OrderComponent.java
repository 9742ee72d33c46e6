/*
 * Names the four quad positions, each with a fixed code from 0 to 3 that other code uses as an
 * array index.
 */
package de.cybenix.bitmap.quad;

public enum OrderComponent {
    SUBJECT(0),
    PREDICATE(1),
    OBJECT(2),
    STATEMENT(3);

    private final int code;

    private OrderComponent(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
