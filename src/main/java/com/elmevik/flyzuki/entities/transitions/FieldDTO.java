/*
 * Adds no members of its own, carrying only what BaseDTO provides.
 */
package com.elmevik.flyzuki.entities.transitions;

import com.elmevik.flyzuki.entities.BaseDTO;

public class FieldDTO extends BaseDTO {
}
