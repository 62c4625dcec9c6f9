/*
 * Renders a single JQL condition as key, operator symbol and value separated by spaces, with the
 * value optionally wrapped in double quotes. The value goes to the superclass constructor and is
 * read back through getValue when the statement is built.
 */
package com.elmevik.flyzuki.utils.jql.helpers;

/**
 * JQL class helper.
 */
public class JQLWhereComponent extends JQLComponent {
    private final String key;
    private final OPERATIONS comparator;
    private boolean quotes;

    public JQLWhereComponent(String key, Object value, OPERATIONS comparator) {
        super(value);
        this.key = key;
        this.comparator = comparator;
        this.quotes = false;
    }

    /**
     * Defaults to EQ, the = operator.
     */
    public JQLWhereComponent(String key, Object value) {
        this(key, value, OPERATIONS.EQ);
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public JQLWhereComponent addQuotes(boolean quotes) {
        this.quotes = quotes;
        return this;
    }

    @Override
    public String getStatement() {
        // With key project, value X and EQ this gives project = X, or project = "X" with quotes
        // on. getValue() must not be null here.
        String statement = key + " " + comparator.toString() + " ";
        if (quotes) {
            statement += "\"";
        }
        statement += getValue().toString();
        if (quotes) {
            statement += "\"";
        }
        return statement;
    }

    public enum OPERATIONS {
        EQ,
        DIFF,
        MAY,
        MAY_OR_EQ,
        LESS,
        LESS_OR_EQ,
        IN,
        CONTAINS;

        @Override
        public String toString() {
            // Maps each constant to its JQL symbol, e.g. CONTAINS to ~ and DIFF to !=.
            switch (this) {
                case EQ:
                    return "=";
                case DIFF:
                    return "!=";
                case MAY:
                    return ">";
                case MAY_OR_EQ:
                    return ">=";
                case LESS:
                    return "<";
                case LESS_OR_EQ:
                    return "<=";
                case IN:
                    return "IN";
                case CONTAINS:
                    return "~";
            }
            return null;
        }
    }


}
