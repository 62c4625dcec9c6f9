/*
 * Builds a JQL query string from three parts: a list of where components, a list of order
 * components and a text buffer of OR groups. Each joinByOR call renders its arguments, joins them
 * with OR in parentheses and appends the group to the buffer, separated from earlier groups by
 * AND. getQuery then emits the OR groups, then the where components joined by AND, then one ORDER
 * BY clause. merge and the JQLQuery varargs constructor copy only the where and order lists, so OR
 * groups built with joinByOR are not carried over.
 */
package com.elmevik.flyzuki.utils.jql.helpers;

import com.elmevik.flyzuki.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * JQL query builder.
 */
public class JQLQuery {

    public static final String CURRENT_USER = "currentUser()";
    private List<JQLWhereComponent> whereComponents = new ArrayList<>();
    private List<JQLOrderComponent> orderComponents = new ArrayList<>();
    private String plainComponents = "";

    public JQLQuery() {
    }

    public JQLQuery(JQLQuery... previous) {
        this();
        for (JQLQuery query : previous) {
            this.merge(query);
        }
    }

    /**
     * Components are sorted by exact runtime class, so a subclass of either component type, or any
     * other JQLComponent, is skipped.
     */
    public JQLQuery(JQLComponent... components) {
        this();
        for (JQLComponent component : components) {
            if (component.getClass() == JQLWhereComponent.class) {
                add((JQLWhereComponent) component);
            } else if (component.getClass() == JQLOrderComponent.class) {
                add((JQLOrderComponent) component);
            }
        }
    }

    public JQLQuery merge(JQLQuery previous) {
        this.whereComponents.addAll(previous.whereComponents);
        this.orderComponents.addAll(previous.orderComponents);
        return this;
    }

    public JQLQuery add(JQLWhereComponent component) {
        whereComponents.add(component);
        return this;
    }

    public JQLQuery joinByOR(JQLWhereComponent... components) {
        List<String> values = new ArrayList<>();
        for (JQLWhereComponent component : components) {
            // Removing the component stops it from being rendered twice: once inside the OR group
            // and again in the AND-joined where list.
            if (whereComponents.contains(component)) {
                whereComponents.remove(component);
            }
            values.add(component.getStatement());
        }
        // Calling this twice for (a, b) and then (c, d) gives "(a OR b) AND (c OR d)".
        addAndToPlainComponentsIfIsNotEmpty();
        plainComponents += "(" + ArrayUtils.join(values, OPERATORS.OR.forSentence()) + ")";
        return this;
    }

    /**
     * Each query is rendered with getQuery before it is joined with OR; its ORDER BY moves to the
     * end of this query.
     */
    public JQLQuery joinByOR(JQLQuery... components) {
        List<String> values = new ArrayList<>();
        for (JQLQuery component : components) {
            if (whereComponents.contains(component)) {
                whereComponents.remove(component);
            }
            String query = component.getQuery();
            orderComponents.addAll(component.orderComponents);
            // When the subquery has order components, its rendered text ends with its ORDER BY
            // clause. Cutting at the last " ORDER BY " keeps only its conditions, e.g. "a = 1
            // ORDER BY created DESC" becomes "a = 1".
            values.add(component.orderComponents.isEmpty() ? query
                    : query.substring(0, query.lastIndexOf(" ORDER BY ")));
        }
        addAndToPlainComponentsIfIsNotEmpty();
        plainComponents += "(" + ArrayUtils.join(values, OPERATORS.OR.forSentence()) + ")";
        return this;
    }

    public JQLQuery add(JQLOrderComponent component) {
        orderComponents.add(component);
        return this;
    }

    /**
     * The output is the OR groups, then the where components, all joined with AND, then ORDER BY.
     * For example: "(p = X OR p = Y) AND a = 1 ORDER BY created DESC".
     */
    public String getQuery() {
        String result = plainComponents;

        List<String> whereResult = new ArrayList<>();
        List<String> orderResult = new ArrayList<>();

        for (JQLComponent component : whereComponents) {
            whereResult.add(component.toString());
        }

        String plainWhereResult = ArrayUtils.join(whereResult, OPERATORS.AND.forSentence());
        // With no OR groups, the where list stands alone. Otherwise it is appended after AND only
        // when non-empty, so no trailing AND appears.
        if (result.equals("")) {
            result = plainWhereResult;
        } else if (!plainWhereResult.equals("")) {
            result += OPERATORS.AND.forSentence() + plainWhereResult;
        }

        for (JQLComponent component : orderComponents) {
            orderResult.add(component.toString());
        }

        // Every order term goes after a single ORDER BY, separated by commas, e.g. "created DESC,
        // key ASC".
        if (orderResult.size() > 0) {
            result += " ORDER BY " + ArrayUtils.join(orderResult, ", ");
        }

        return result;
    }

    /**
     * Only the first group gets no leading operator.
     */
    private void addAndToPlainComponentsIfIsNotEmpty() {
        if (!plainComponents.equals("")) {
            plainComponents += OPERATORS.AND.forSentence();
        }
    }

    public enum OPERATORS {
        AND,
        OR;

        @Override
        public String toString() {
            switch (this) {
                case AND:
                    return "AND";
                case OR:
                    return "OR";
            }
            return null;
        }

        /**
         * Pads the operator with spaces so it can sit between statements as " AND " or " OR ".
         */
        public String forSentence() {
            return " " + toString() + " ";
        }

    }
}
