/*
 * Holds, with no setters, a tab's content object, its tag and an int drawable value, all set once
 * in the constructor.
 */
package com.elmevik.flyzuki.entities;

public class TabDTO {

    private Object content;
    private String tag;
    private int drawable;

    public TabDTO(Object content, String tag, int drawable) {
        this.content = content;
        this.tag = tag;
        this.drawable = drawable;
    }

    public Object getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public int getDrawable() {
        return drawable;
    }
}
