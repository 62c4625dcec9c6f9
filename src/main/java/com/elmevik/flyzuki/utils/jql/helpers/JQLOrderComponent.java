/*
 * Renders one ORDER BY term as the field, a space and the direction name.
 */
package com.elmevik.flyzuki.utils.jql.helpers;

/**
 * JQL order by component.
 */
public class JQLOrderComponent extends JQLComponent {

    private String field;
    private CRITERIA criteria;

    /**
     * Defaults to DESC, so the field "created" renders as "created DESC".
     */
    public JQLOrderComponent(String field) {
        this(field, CRITERIA.DESC);
    }

    public JQLOrderComponent(String field, CRITERIA criteria) {
        this.field = field;
        this.criteria = criteria;
    }

    @Override
    public String getStatement() {
        return field + " " + criteria.toString();
    }

    public enum CRITERIA {
        DESC,
        ASC
    }
}
