/*
 * Common base for the DTOs. Any JSON property a subclass does not map is collected into a map on
 * read and written back out on write. Fetch and modification times are set when the object is
 * built. toString hands off to a method marked with ToString.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elmevik.flyzuki.entities.utils.ToString;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseDTO extends JsonableImpl {

    @JsonIgnore
    private HashMap<String, Object> unknownAttributes = new HashMap<>();

    private long lastFetch = System.currentTimeMillis();

    private long lastModification = System.currentTimeMillis();

    /**
     * Returns the first public method, inherited ones included, that carries the annotation, or
     * null if none does. getMethods returns methods in no fixed order, so with several annotated
     * methods the choice is not defined.
     */
    public static Method getClassMethodByAnnotation (Class<?> clazz,
                                              Class<? extends Annotation> annotation) {
        Method[] methods = clazz.getMethods();
        Method m = null;

        for (int index = 0; index < methods.length && m == null; index++) {
            if (methods[index].isAnnotationPresent(annotation)) {
                m = methods[index];
            }
        }
        return m;
    }

    @JsonAnyGetter
    public Map<String, Object> unknownAttributes() {
        return unknownAttributes;
    }

    @JsonAnySetter
    public void set(String name, Object value) {
        unknownAttributes.put(name, value);
    }

    @Override
    public String toString() {
        String result;
        try {
            Method m = getClassMethodByAnnotation(this.getClass(), ToString.class);
            // The annotated method is called with no arguments. If it needs parameters, throws, or
            // returns null, the failure is rethrown as a RuntimeException.
            result = m != null ? m.invoke(this).toString() : super.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
