/*
 * Contract for objects that read their state from JSON, write it back, and expose fields as
 * Jackson nodes, optionally filtered by mixin.
 */
package com.elmevik.flyzuki.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public interface Jsonable {
	
	abstract void loadFromJSON(String json);
	
	abstract String toJSON();
	
	abstract Map<String, JsonNode> toJsonNodes();
	
	abstract Map<String, JsonNode> toJsonNodes(String mixinGroup);
	
	abstract Map<String, JsonNode> toJsonNodes(Class<?> mixin);
	
	abstract Map<String, JsonNode> toJsonNodes(Class<?> mixin, String mixinGroup);
}
