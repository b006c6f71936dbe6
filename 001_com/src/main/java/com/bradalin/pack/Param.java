/*
 * Immutable name and value pair.
 */
package com.bradalin.pack;

/**
 * One form field of a request.
 */
public class Param {
    public final String name;
    public final Object value;

    public Param(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        // Renders name=value with no encoding; a null value prints as null.
        return name + "=" + value;
    }
}
