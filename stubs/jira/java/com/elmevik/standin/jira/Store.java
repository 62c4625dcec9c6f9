// Part of the stand-in for a Jira server and its Prynot plugin (stubs/jira), for tests and local runs.
package com.elmevik.standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * In-memory data of the stand-in Jira server: loaded from the seed file, changed by the app's writes, and rendered
 * as Jira REST JSON. URLs are kept with the {@link #B} placeholder, which each response replaces by the request's base.
 */
class Store {

	/** Placeholder for the base URL (scheme + Host) in every stored and rendered URL. */
	static final String B = "{base}";
	static final String API = B + "/rest/api/2";
	static final String CUSTOM_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";
	static final DateTimeFormatter JIRA_DATE =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx").withZone(ZoneOffset.UTC);

	final ObjectMapper mapper = new ObjectMapper();
	final Map<String, ObjectNode> users = new LinkedHashMap<>();
	final Map<String, ObjectNode> projects = new LinkedHashMap<>();
	final Map<String, ObjectNode> customFields = new LinkedHashMap<>();
	final List<ObjectNode> issues = new ArrayList<>();
	final Map<String, byte[]> attachmentBytes = new LinkedHashMap<>();
	final List<ObjectNode> devices = new ArrayList<>();
	ArrayNode statuses, priorities, issueTypes, resolutions, roles, transitions, filters;
	private int nextId = 20000;

	Store(InputStream seed) throws IOException {
		JsonNode s = mapper.readTree(seed);
		for (JsonNode u : s.get("users")) users.put(u.get("name").asText(), (ObjectNode) u);
		for (JsonNode p : s.get("projects")) projects.put(p.get("key").asText(), (ObjectNode) p);
		for (JsonNode c : s.get("customFields")) customFields.put(c.get("id").asText(), (ObjectNode) c);
		statuses = (ArrayNode) s.get("statuses");
		priorities = (ArrayNode) s.get("priorities");
		issueTypes = (ArrayNode) s.get("issueTypes");
		resolutions = (ArrayNode) s.get("resolutions");
		roles = (ArrayNode) s.get("roles");
		transitions = (ArrayNode) s.get("transitions");
		filters = (ArrayNode) s.get("filters");
		for (JsonNode i : s.get("issues")) {
			ObjectNode issue = (ObjectNode) i;
			for (String list : new String[] {"watchers", "comments", "worklogs", "attachments", "histories"}) {
				if (!issue.has(list)) issue.putArray(list);
			}
			ObjectNode custom = issue.has("custom") ? (ObjectNode) issue.get("custom") : issue.putObject("custom");
			for (Iterator<String> it = custom.fieldNames(); it.hasNext(); ) {
				String id = it.next();
				custom.set(id, customValue(customFields.get(id), custom.get(id)));
			}
			for (JsonNode a : issue.get("attachments")) {
				// Each seed attachment's content becomes a generated 64-pixel square PNG in its
				// color (grey when absent), and its size and mimeType are overwritten to match,
				// whereas Jira serves the file that was uploaded.
				byte[] png = png(a.path("color").asText("#888888"), 64);
				attachmentBytes.put(a.get("id").asText(), png);
				((ObjectNode) a).put("size", png.length).put("mimeType", "image/png");
			}
			issues.add(issue);
		}
	}

	synchronized String newId() {
		return String.valueOf(nextId++);
	}

	// ---- look-ups -------------------------------------------------------------------------------------------------

	/** An entry of a seed list whose id or name (case-insensitive) is {@code idOrName}, or null. */
	static ObjectNode find(ArrayNode list, String idOrName) {
		if (idOrName == null) return null;
		for (JsonNode n : list) {
			if (n.get("id").asText().equals(idOrName) || n.path("name").asText().equalsIgnoreCase(idOrName)) {
				return (ObjectNode) n;
			}
		}
		return null;
	}

	ObjectNode issue(String idOrKey) {
		for (ObjectNode i : issues) {
			if (i.get("id").asText().equals(idOrKey) || i.get("key").asText().equalsIgnoreCase(idOrKey)) return i;
		}
		return null;
	}

	ObjectNode project(String idKeyOrName) {
		if (idKeyOrName == null) return null;
		for (ObjectNode p : projects.values()) {
			if (p.get("id").asText().equals(idKeyOrName) || p.get("key").asText().equalsIgnoreCase(idKeyOrName)
					|| p.get("name").asText().equalsIgnoreCase(idKeyOrName)) return p;
		}
		return null;
	}

	ObjectNode projectOf(ObjectNode issue) {
		return projects.get(issue.get("key").asText().split("-")[0]);
	}

	String userName(String nameOrKey) {
		if (nameOrKey == null) return null;
		for (String n : users.keySet()) if (n.equalsIgnoreCase(nameOrKey)) return n;
		return null;
	}

	// ---- rendering (Jira REST shapes) -----------------------------------------------------------------------------

	ObjectNode obj() {
		return mapper.createObjectNode();
	}

	ObjectNode avatars(String path) {
		ObjectNode a = obj();
		for (int size : new int[] {48, 24, 16, 32}) a.put(size + "x" + size, B + path + "&size=" + size);
		return a;
	}

	JsonNode user(String name) {
		ObjectNode u = name == null ? null : users.get(name);
		if (u == null) return mapper.nullNode();
		ObjectNode o = obj().put("self", API + "/user?username=" + name).put("key", name).put("name", name)
				.put("emailAddress", u.path("email").asText()).put("displayName", u.get("displayName").asText());
		o.set("avatarUrls", avatars("/secure/useravatar?ownerId=" + name));
		// Every user is reported as active and in the UTC time zone, whereas Jira returns each
		// account's own active flag and time-zone setting.
		return o.put("active", true).put("timeZone", "UTC");
	}

	ObjectNode status(String id) {
		ObjectNode s = find(statuses, id);
		String cat = s.path("category").asText("new");
		// The status description repeats the name, whereas Jira returns the status's own
		// description text; issue types and resolutions below do the same.
		ObjectNode o = obj().put("self", API + "/status/" + id).put("description", s.get("name").asText())
				.put("iconUrl", B + "/images/icons/statuses/" + id + ".png").put("name", s.get("name").asText()).put("id", id);
		// Category keys other than done and indeterminate all get id 2 and the To Do name while
		// keeping their own key; Jira's undefined category instead has id 1 and its own name.
		int catId = cat.equals("done") ? 3 : cat.equals("indeterminate") ? 4 : 2;
		o.putObject("statusCategory").put("self", API + "/statuscategory/" + catId).put("id", catId).put("key", cat)
				.put("colorName", catId == 3 ? "green" : catId == 4 ? "yellow" : "blue-gray")
				.put("name", catId == 3 ? "Done" : catId == 4 ? "In Progress" : "To Do");
		return o;
	}

	ObjectNode priority(String id) {
		ObjectNode p = find(priorities, id);
		return obj().put("self", API + "/priority/" + id).put("iconUrl", B + "/images/icons/priorities/" + id + ".png")
				.put("name", p.get("name").asText()).put("id", id);
	}

	ObjectNode issueType(String id) {
		ObjectNode t = find(issueTypes, id);
		return obj().put("self", API + "/issuetype/" + id).put("id", id).put("description", t.get("name").asText())
				.put("iconUrl", B + "/images/icons/issuetypes/" + id + ".png").put("name", t.get("name").asText())
				.put("subtask", t.path("subtask").asBoolean());
	}

	JsonNode resolution(String id) {
		ObjectNode r = find(resolutions, id);
		if (r == null) return mapper.nullNode();
		return obj().put("self", API + "/resolution/" + id).put("id", id).put("description", r.get("name").asText())
				.put("name", r.get("name").asText());
	}

	ObjectNode projectRef(ObjectNode p) {
		String id = p.get("id").asText();
		ObjectNode o = obj().put("self", API + "/project/" + id).put("id", id).put("key", p.get("key").asText())
				.put("name", p.get("name").asText());
		o.set("avatarUrls", avatars("/secure/projectavatar?pid=" + id));
		return o;
	}

	ObjectNode roleUrls(ObjectNode p) {
		ObjectNode r = obj();
		for (JsonNode role : roles) {
			r.put(role.get("name").asText(), API + "/project/" + p.get("id").asText() + "/role/" + role.get("id").asText());
		}
		return r;
	}

	ObjectNode projectFull(ObjectNode p) {
		ObjectNode o = projectRef(p).put("description", p.path("description").asText());
		o.set("lead", user(p.path("lead").asText(null)));
		ArrayNode types = o.putArray("issueTypes");
		// Every project lists every seeded issue type, sub-task types included, whereas Jira lists
		// only the types in the project's issue type scheme.
		for (JsonNode t : issueTypes) types.add(issueType(t.get("id").asText()));
		o.set("roles", roleUrls(p));
		return o;
	}

	ArrayNode all(ArrayNode list, java.util.function.Function<String, JsonNode> render) {
		ArrayNode a = mapper.createArrayNode();
		for (JsonNode n : list) a.add(render.apply(n.get("id").asText()));
		return a;
	}

	/** The issue types that need no parent (no sub-tasks). */
	ArrayNode standardTypes() {
		ArrayNode a = mapper.createArrayNode();
		for (JsonNode t : issueTypes) if (!t.path("subtask").asBoolean()) a.add(issueType(t.get("id").asText()));
		return a;
	}

	String issueSelf(ObjectNode issue) {
		return API + "/issue/" + issue.get("id").asText();
	}

	ObjectNode comment(ObjectNode issue, JsonNode c) {
		ObjectNode o = obj().put("self", issueSelf(issue) + "/comment/" + c.get("id").asText()).put("id", c.get("id").asText());
		o.set("author", user(c.get("author").asText()));
		o.put("body", c.get("body").asText());
		o.set("updateAuthor", user(c.path("updateAuthor").asText(c.get("author").asText())));
		o.put("created", c.get("created").asText()).put("updated", c.get("updated").asText());
		if (c.hasNonNull("visibility")) o.set("visibility", c.get("visibility"));
		return o;
	}

	ObjectNode worklog(ObjectNode issue, JsonNode w) {
		ObjectNode o = obj().put("self", issueSelf(issue) + "/worklog/" + w.get("id").asText());
		o.set("author", user(w.get("author").asText()));
		o.set("updateAuthor", user(w.path("updateAuthor").asText(w.get("author").asText())));
		o.put("comment", w.path("comment").asText("")).put("created", w.get("created").asText())
				.put("updated", w.get("updated").asText()).put("started", w.get("started").asText())
				.put("timeSpent", w.get("timeSpent").asText()).put("timeSpentSeconds", w.get("timeSpentSeconds").asLong())
				.put("id", w.get("id").asText()).put("issueId", issue.get("id").asText());
		if (w.hasNonNull("visibility")) o.set("visibility", w.get("visibility"));
		return o;
	}

	ObjectNode attachment(JsonNode a) {
		String id = a.get("id").asText();
		String file = encode(a.get("filename").asText());
		ObjectNode o = obj().put("self", API + "/attachment/" + id).put("id", id).put("filename", a.get("filename").asText());
		o.set("author", user(a.get("author").asText()));
		o.put("created", a.get("created").asText()).put("size", a.get("size").asLong())
				.put("mimeType", a.get("mimeType").asText()).put("content", B + "/secure/attachment/" + id + "/" + file);
		if (a.get("mimeType").asText().startsWith("image/")) o.put("thumbnail", B + "/secure/thumbnail/" + id + "/" + file);
		return o;
	}

	ObjectNode page(String listName, ArrayNode items) {
		// The list is never cut short, and startAt and maxResults always describe the whole list,
		// unlike Jira, whose worklog list embedded in an issue stops at 20 entries.
		ObjectNode o = obj().put("startAt", 0).put("maxResults", items.size()).put("total", items.size());
		o.set(listName, items);
		return o;
	}

	ObjectNode watches(ObjectNode issue, String cur, boolean withList) {
		ArrayNode w = (ArrayNode) issue.get("watchers");
		boolean watching = false;
		ArrayNode list = mapper.createArrayNode();
		for (JsonNode n : w) {
			watching |= n.asText().equals(cur);
			list.add(user(n.asText()));
		}
		ObjectNode o = obj().put("self", issueSelf(issue) + "/watchers").put("watchCount", w.size()).put("isWatching", watching);
		if (withList) o.set("watchers", list);
		return o;
	}

	ObjectNode names() {
		ObjectNode n = obj();
		String[][] sys = {{"summary", "Summary"}, {"description", "Description"}, {"status", "Status"},
				{"priority", "Priority"}, {"issuetype", "Issue Type"}, {"project", "Project"}, {"assignee", "Assignee"},
				{"reporter", "Reporter"}, {"created", "Created"}, {"updated", "Updated"}, {"duedate", "Due Date"},
				{"resolution", "Resolution"}, {"watches", "Watchers"},
				{"comment", "Comment"}, {"attachment", "Attachment"}, {"worklog", "Log Work"}};
		for (String[] s : sys) n.put(s[0], s[1]);
		for (ObjectNode c : customFields.values()) n.put(c.get("id").asText(), c.get("name").asText());
		return n;
	}

	/** An issue as Jira renders it; {@code expand} as the request's expand parameter, {@code keyOnly} for fields=key. */
	ObjectNode renderIssue(ObjectNode is, String cur, String expand, boolean keyOnly) {
		ObjectNode o = obj().put("expand", "renderedFields,names,schema,operations,editmeta,changelog,versionedRepresentations")
				.put("id", is.get("id").asText()).put("self", issueSelf(is)).put("key", is.get("key").asText());
		if (keyOnly) return o;
		ObjectNode f = o.putObject("fields");
		f.put("summary", is.get("summary").asText());
		f.set("description", is.get("description"));
		f.set("status", status(is.get("status").asText()));
		f.set("priority", priority(is.get("priority").asText()));
		f.set("issuetype", issueType(is.get("issuetype").asText()));
		f.set("project", projectRef(projectOf(is)));
		f.set("assignee", user(is.path("assignee").asText(null)));
		f.set("reporter", user(is.path("reporter").asText(null)));
		f.put("created", is.get("created").asText()).put("updated", is.get("updated").asText());
		f.set("duedate", is.path("duedate").isTextual() ? is.get("duedate") : mapper.nullNode());
		f.set("resolution", resolution(is.path("resolution").asText(null)));
		f.set("watches", watches(is, cur, false));
		ArrayNode list = mapper.createArrayNode();
		for (JsonNode c : is.get("comments")) list.add(comment(is, c));
		f.set("comment", page("comments", list));
		list = mapper.createArrayNode();
		for (JsonNode a : is.get("attachments")) list.add(attachment(a));
		f.set("attachment", list);
		list = mapper.createArrayNode();
		for (JsonNode w : is.get("worklogs")) list.add(worklog(is, w));
		f.set("worklog", page("worklogs", list));
		for (String id : customFields.keySet()) f.set(id, is.get("custom").has(id) ? is.get("custom").get(id) : mapper.nullNode());
		String ex = expand == null ? "" : expand;
		if (ex.contains("names")) o.set("names", names());
		if (ex.contains("renderedFields")) {
			ObjectNode r = o.putObject("renderedFields");
			for (ObjectNode c : customFields.values()) {
				JsonNode v = is.get("custom").get(c.get("id").asText());
				// Text values are copied unchanged and description is left out, whereas Jira's
				// renderedFields hold HTML renderings of the wiki markup, description included.
				if (v != null && v.isTextual() && c.get("type").asText().startsWith("text")) r.put(c.get("id").asText(), v.asText());
			}
		}
		if (ex.contains("changelog")) {
			list = mapper.createArrayNode();
			for (JsonNode h : is.get("histories")) {
				ObjectNode hr = obj().put("id", h.get("id").asText());
				hr.set("author", user(h.get("author").asText()));
				hr.put("created", h.get("created").asText()).set("items", h.get("items"));
				list.add(hr);
			}
			o.set("changelog", page("histories", list));
		}
		return o;
	}

	// ---- field metadata (editmeta, createmeta, transitions) -------------------------------------------------------

	ObjectNode fieldMeta(String key, String name, boolean required, ObjectNode schema, ArrayNode allowed) {
		ObjectNode o = obj().put("required", required);
		o.set("schema", schema);
		o.put("name", name).put("key", key).put("hasDefaultValue", false);
		o.putArray("operations").add("set");
		if (allowed != null) o.set("allowedValues", allowed);
		return o;
	}

	ObjectNode systemSchema(String type, String system) {
		return obj().put("type", type).put("system", system);
	}

	ObjectNode systemField(String key, ObjectNode project, String issueKey) {
		switch (key) {
			case "summary": return fieldMeta(key, "Summary", true, systemSchema("string", key), null);
			case "description": return fieldMeta(key, "Description", false, systemSchema("string", key), null);
			case "priority": return fieldMeta(key, "Priority", false, systemSchema("priority", key), all(priorities, this::priority));
			case "issuetype": return fieldMeta(key, "Issue Type", true, systemSchema("issuetype", key), standardTypes());
			case "resolution": return fieldMeta(key, "Resolution", true, systemSchema("resolution", key), all(resolutions, this::resolution));
			case "project":
				return fieldMeta(key, "Project", true, systemSchema("project", key), mapper.createArrayNode().add(projectRef(project)));
			case "assignee":
				ObjectNode a = fieldMeta(key, "Assignee", false, systemSchema("user", key), null);
				return a.put("autoCompleteUrl", B + "/rest/api/latest/user/assignable/search?"
						+ (issueKey != null ? "issueKey=" + issueKey : "project=" + project.get("key").asText()) + "&username=");
			case "attachment":
				return fieldMeta(key, "Attachment", false, systemSchema("array", key).put("items", "attachment"), null);
			default: return customMeta(customFields.get(key));
		}
	}

	ObjectNode customMeta(ObjectNode c) {
		String type = c.get("type").asText();
		String id = c.get("id").asText();
		ObjectNode schema = obj();
		switch (type) {
			case "float": schema.put("type", "number"); break;
			case "select": case "radiobuttons": schema.put("type", "option"); break;
			case "multiselect": case "multicheckboxes": schema.put("type", "array").put("items", "option"); break;
			case "cascadingselect": schema.put("type", "option-with-child"); break;
			case "datepicker": schema.put("type", "date"); break;
			case "datetime": schema.put("type", "datetime"); break;
			default: schema.put("type", "string");
		}
		schema.put("custom", CUSTOM_PREFIX + type).put("customId", Integer.parseInt(id.substring("customfield_".length())));
		ArrayNode allowed = null;
		if (c.has("options")) {
			allowed = mapper.createArrayNode();
			for (JsonNode opt : c.get("options")) {
				ObjectNode ov = option(opt);
				if (opt.has("children")) {
					ArrayNode ch = ov.putArray("children");
					for (JsonNode child : opt.get("children")) ch.add(option(child));
				}
				allowed.add(ov);
			}
		}
		return fieldMeta(id, c.get("name").asText(), false, schema, allowed);
	}

	ObjectNode option(JsonNode opt) {
		return obj().put("self", API + "/customFieldOption/" + opt.get("id").asText()).put("id", opt.get("id").asText())
				.put("value", opt.get("value").asText());
	}

	/** The create/edit screen: the named system fields plus every custom field. */
	ObjectNode screenFields(ObjectNode project, String issueKey, boolean create) {
		ObjectNode f = obj();
		List<String> keys = new ArrayList<>(Arrays.asList("summary", "issuetype", "priority", "description", "assignee"));
		if (create) keys.addAll(Arrays.asList("project", "attachment"));
		keys.addAll(customFields.keySet());
		for (String k : keys) f.set(k, systemField(k, project, issueKey));
		return f;
	}

	// ---- values that requests bring --------------------------------------------------------------------------------

	/** A custom field value normalised to what Jira returns (options resolved by id or value, dates formatted). */
	JsonNode customValue(ObjectNode field, JsonNode v) {
		if (v == null || v.isNull() || v.isMissingNode()) return null;
		String type = field.get("type").asText();
		switch (type) {
			case "float":
				return mapper.getNodeFactory().numberNode(v.isNumber() ? v.asDouble() : Double.parseDouble(v.asText().trim()));
			case "datepicker":
				return mapper.getNodeFactory().textNode(v.isNumber()
						? Instant.ofEpochMilli(v.asLong()).atZone(ZoneOffset.UTC).toLocalDate().toString()
						: v.asText().length() > 10 ? v.asText().substring(0, 10) : v.asText());
			case "datetime": return mapper.getNodeFactory().textNode(date(v));
			case "select": case "radiobuttons": return findOption(field, field.get("options"), v);
			case "multiselect": case "multicheckboxes":
				ArrayNode a = mapper.createArrayNode();
				if (v.isArray()) for (JsonNode e : v) a.add(findOption(field, field.get("options"), e));
				else a.add(findOption(field, field.get("options"), v));
				return a;
			case "cascadingselect":
				ObjectNode parent = findOption(field, field.get("options"), v);
				JsonNode child = v.get("child");
				if (child != null && !child.isNull()) {
					JsonNode children = find((ArrayNode) field.get("options"), parent.get("id").asText()).get("children");
					parent.set("child", findOption(field, children, child));
				}
				return parent;
			default: return mapper.getNodeFactory().textNode(v.isTextual() ? v.asText() : v.toString());
		}
	}

	private ObjectNode findOption(ObjectNode field, JsonNode options, JsonNode ref) {
		String id = ref.isObject() ? ref.path("id").asText(null) : ref.asText();
		String value = ref.isObject() ? ref.path("value").asText(null) : ref.asText();
		for (JsonNode o : options) {
			if (o.get("id").asText().equals(id) || o.get("value").asText().equalsIgnoreCase(value)) return option(o);
		}
		throw new JiraStandIn.ApiError(400, field.get("id").asText(),
				"Option '" + (id != null ? id : value) + "' is not valid for " + field.get("name").asText() + ".");
	}

	/** A request date (Jira string, ISO string or epoch millis) in the Jira format; unknown strings are kept. */
	static String date(JsonNode v) {
		if (v == null || v.isNull() || v.isMissingNode()) return now();
		if (v.isNumber()) return JIRA_DATE.format(Instant.ofEpochMilli(v.asLong()));
		String s = v.asText();
		for (DateTimeFormatter f : new DateTimeFormatter[] {JIRA_DATE, DateTimeFormatter.ISO_OFFSET_DATE_TIME}) {
			try {
				return JIRA_DATE.format(OffsetDateTime.parse(s, f));
			} catch (RuntimeException ignored) {
				// next format
			}
		}
		// A string that matches neither format is stored as it came, whereas Jira answers an
		// unreadable date with a 400 error.
		return s;
	}

	/** URL-encoding with %20 for spaces. */
	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return JIRA_DATE.format(Instant.now());
	}

	static String mimeType(String filename, byte[] bytes) {
		String t = URLConnection.guessContentTypeFromName(filename);
		if (t == null) {
			try {
				t = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(bytes));
			} catch (IOException ignored) {
				// unknown
			}
		}
		return t != null ? t : "application/octet-stream";
	}

	/** A small solid-colour PNG (RGB, 8 bits), written without AWT. */
	static byte[] png(String hexColour, int size) {
		int rgb = Integer.parseInt(hexColour.replace("#", ""), 16);
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteBuffer header = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2);
			chunk(out, "IHDR", header.array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw);
			}
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
