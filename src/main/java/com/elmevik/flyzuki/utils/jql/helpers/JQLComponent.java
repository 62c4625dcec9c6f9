/*
 * Base for JQL parts that hold one optional value and supply their own statement text.
 */
package com.elmevik.flyzuki.utils.jql.helpers;

/**
 * JQL query part; its text is its statement.
 */
public abstract class JQLComponent {

    private Object value;

    public JQLComponent() {
    }

    public JQLComponent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * toString returns this text, so string concatenation of a component gives its statement.
     */
    public abstract String getStatement();

    @Override
    public String toString() {
        return getStatement();
    }
}
