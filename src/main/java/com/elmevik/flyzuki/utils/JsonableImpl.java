package com.elmevik.flyzuki.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Jsonable on one shared mapper built by createMapper. A mixin class is the view (Views.X) whose
 * properties are written; a mixin group names such a view class.
 */
public class JsonableImpl implements Jsonable {

	/**
	 * Jira's date-time format, e.g. 2014-03-20T10:15:00.000+0100.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/**
	 * Jira's format of date-only values such as duedate, e.g. 2014-03-20.
	 */
	public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

	private static final ObjectMapper MAPPER = createMapper();

	/**
	 * Reads unknown properties without failing, writes dates in Jira's format and, under a view,
	 * writes only the properties tagged with that view.
	 */
	public static ObjectMapper createMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		mapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
		mapper.setDateFormat(new JiraDateFormat());
		return mapper;
	}

	public static String allToJSON(Object values) {
		try {
			return MAPPER.writeValueAsString(values);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T loadAllFromJSON(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Updates this object with the properties found in the JSON.
	 */
	@Override
	public void loadFromJSON(String json) {
		try {
			MAPPER.readerForUpdating(this).readValue(json);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toJSON() {
		return allToJSON(this);
	}

	@Override
	public Map<String, JsonNode> toJsonNodes() {
		return toJsonNodes(null, null);
	}

	@Override
	public Map<String, JsonNode> toJsonNodes(String mixinGroup) {
		return toJsonNodes(null, mixinGroup);
	}

	@Override
	public Map<String, JsonNode> toJsonNodes(Class<?> mixin) {
		return toJsonNodes(mixin, null);
	}

	@Override
	public Map<String, JsonNode> toJsonNodes(Class<?> mixin, String mixinGroup) {
		try {
			Class<?> view = mixin;
			if (view == null && mixinGroup != null) {
				view = Class.forName(mixinGroup);
			}
			String json = view != null ? MAPPER.writerWithView(view).writeValueAsString(this) : toJSON();
			Map<String, JsonNode> nodes = new LinkedHashMap<String, JsonNode>();
			Iterator<Map.Entry<String, JsonNode>> fields = MAPPER.readTree(json).fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				nodes.put(field.getKey(), field.getValue());
			}
			return nodes;
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes DATE_FORMAT and reads it or, failing that, SHORT_DATE_FORMAT; DateUtil.parseDate reads
	 * with it too.
	 */
	static class JiraDateFormat extends SimpleDateFormat {

		JiraDateFormat() {
			super(DATE_FORMAT);
		}

		@Override
		public Date parse(String source, ParsePosition pos) {
			int start = pos.getIndex();
			Date date = super.parse(source, pos);
			if (date == null) {
				SimpleDateFormat shortFormat = new SimpleDateFormat(SHORT_DATE_FORMAT);
				shortFormat.setTimeZone(getTimeZone());
				pos.setIndex(start);
				pos.setErrorIndex(-1);
				date = shortFormat.parse(source, pos);
			}
			return date;
		}
	}
}
