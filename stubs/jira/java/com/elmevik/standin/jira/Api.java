// Part of the stand-in for a Jira server and its Prynot plugin (stubs/jira), for tests and local runs.
package com.elmevik.standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elmevik.standin.jira.JiraStandIn.ApiError;
import com.elmevik.standin.jira.JiraStandIn.Req;
import com.elmevik.standin.jira.JiraStandIn.Res;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's routes under /rest/api/2 (= /rest/api/latest) and the Prynot plugin's /rest/zuki/1.0, over the
 * {@link Store}. Callers hold the store's lock.
 */
class Api {

	/**
	 * permissions() reports every key here with havePermission true for any user, and no route
	 * checks permissions, whereas Jira answers per user and refuses what that user may not do.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("EDIT_ISSUE", "VIEW_VERSION_CONTROL", "CLOSE_ISSUE",
			"CREATE_SHARED_OBJECTS", "VIEW_VOTERS_AND_WATCHERS", "WORKLOG_DELETE_OWN", "WORKLOG_EDIT_OWN", "LINK_ISSUE",
			"BROWSE", "DELETE_ISSUE", "CREATE_ISSUE", "COMMENT_DELETE_ALL", "MANAGE_WATCHER_LIST", "ASSIGN_ISSUE",
			"ATTACHMENT_DELETE_OWN", "SET_ISSUE_SECURITY", "MANAGE_GROUP_FILTER_SUBSCRIPTIONS", "MOVE_ISSUE",
			"CREATE_ATTACHMENT", "SCHEDULE_ISSUE", "ATTACHMENT_DELETE_ALL", "ADMINISTER", "BULK_CHANGE", "WORKLOG_EDIT_ALL",
			"VIEW_WORKFLOW_READONLY", "WORK_ISSUE", "PROJECT_ADMIN", "SYSTEM_ADMIN", "WORKLOG_DELETE_ALL",
			"ASSIGNABLE_USER", "USER_PICKER", "COMMENT_EDIT_OWN", "COMMENT_DELETE_OWN", "USE", "COMMENT_EDIT_ALL",
			"MODIFY_REPORTER", "COMMENT_ISSUE", "RESOLVE_ISSUE");

	private final Store s;

	Api(Store store) {
		this.s = store;
	}

	private static ApiError notFound(Req r) {
		return new ApiError(404, null, "No such route: " + r.method + " " + r.path);
	}

	private static boolean is(Req r, String method, String[] p, int length) {
		return r.method.equals(method) && p.length == length;
	}

	/** Routes under /rest/api/2 or /rest/api/latest; {@code path} starts with "/". */
	Res handle(Req r, String path) {
		String[] p = path.substring(1).split("/");
		switch (p[0]) {
			case "user": return user(r, p);
			case "mypermissions": if (is(r, "GET", p, 1)) return Res.json(200, permissions()); break;
			case "serverInfo": if (is(r, "GET", p, 1)) return Res.json(200, serverInfo()); break;
			case "filter": return filter(r, p);
			case "search":
				if (!r.method.equals("GET")) break;
				return search(r, r.query.get("jql"), r.query.get("startAt"), r.query.get("maxResults"), r.query.get("fields"),
						r.query.get("expand"));
			case "status": return list(r, p, s.statuses, s::status);
			case "priority": return list(r, p, s.priorities, s::priority);
			case "issuetype": return list(r, p, s.issueTypes, s::issueType);
			case "resolution": return list(r, p, s.resolutions, s::resolution);
			case "project": return project(r, p);
			case "issue": return issue(r, p);
			case "attachment":
				if (is(r, "DELETE", p, 2)) {
					attachmentMeta(p[1]);
					for (ObjectNode i : s.issues) removeById((ArrayNode) i.get("attachments"), p[1]);
					s.attachmentBytes.remove(p[1]);
					return Res.noContent();
				}
				break;
			default:
		}
		throw notFound(r);
	}

	/** Routes of the Prynot plugin under /rest/zuki/1.0 (its licence check is answered before this). */
	Res zuki(Req r, String path) {
		if (path.equals("/devices") && r.method.equals("POST")) {
			JsonNode b = json(r);
			String token = b.path("deviceToken").asText(null);
			ObjectNode d = null;
			for (ObjectNode old : s.devices) if (Objects.equals(old.path("deviceToken").asText(null), token)) d = old;
			if (d == null) {
				d = s.obj().put("badgeCount", "0");
				s.devices.add(d);
			}
			d.put("deviceToken", token).put("userName", r.user).put("domainUrl", b.path("domainUrl").asText(null))
					.put("deviceType", b.path("deviceType").asText("android"));
			ObjectNode out = s.obj();
			out.setAll(d);
			return Res.json(200, out);
		}
		throw notFound(r);
	}

	// ---- users, permissions, server, filters, search ---------------------------------------------------------------

	private Res user(Req r, String[] p) {
		if (is(r, "GET", p, 1)) {
			String name = s.userName(r.query.containsKey("username") ? r.query.get("username") : r.query.get("key"));
			if (name == null) throw new ApiError(404, null, "The user named '" + r.query.get("username") + "' does not exist");
			return Res.json(200, s.user(name));
		}
		if (r.method.equals("GET") && p.length == 3 && p[1].equals("assignable")) {
			if (p[2].equals("search")) {
				if (r.query.containsKey("issueKey")) issueOr404(r.query.get("issueKey"));
				else if (projectOr404(r.query.get("project")) == null) throw new ApiError(400, null, "Give issueKey or project.");
				return Res.json(200, users(r.query.get("username")));
			}
			if (p[2].equals("multiProjectSearch")) {
				for (String k : r.query.getOrDefault("projectKeys", "").split(",")) if (!k.trim().isEmpty()) projectOr404(k.trim());
				return Res.json(200, users(r.query.get("username")));
			}
		}
		throw notFound(r);
	}

	private ArrayNode users(String filter) {
		ArrayNode a = s.mapper.createArrayNode();
		for (Map.Entry<String, ObjectNode> u : s.users.entrySet()) {
			String f = filter == null ? "" : filter.toLowerCase();
			if (u.getKey().contains(f) || u.getValue().get("displayName").asText().toLowerCase().contains(f)) a.add(s.user(u.getKey()));
		}
		return a;
	}

	private ObjectNode permissions() {
		ObjectNode o = s.obj();
		ObjectNode perms = o.putObject("permissions");
		for (int n = 0; n < PERMISSIONS.size(); n++) {
			String k = PERMISSIONS.get(n);
			perms.putObject(k).put("id", String.valueOf(n + 10)).put("key", k).put("name", k.replace('_', ' ').toLowerCase())
					.put("type", k.contains("ADMIN") || k.equals("USE") || k.equals("USER_PICKER") ? "GLOBAL" : "PROJECT")
					.put("description", "Stand-in permission " + k).put("havePermission", true);
		}
		return o;
	}

	private ObjectNode serverInfo() {
		// A fixed version, build number and build date are reported, whereas Jira reports those of
		// the running server.
		ObjectNode o = s.obj().put("baseUrl", Store.B).put("version", "7.13.0");
		o.putArray("versionNumbers").add(7).add(13).add(0);
		return o.put("deploymentType", "Server").put("buildNumber", 713000).put("buildDate", "2018-11-28T00:00:00.000+0000")
				.put("serverTime", Store.now()).put("scmInfo", "standin").put("serverTitle", "Jira stand-in");
	}

	private Res filter(Req r, String[] p) {
		if (is(r, "GET", p, 2) && p[1].equals("favourite")) {
			ArrayNode a = s.mapper.createArrayNode();
			for (JsonNode f : s.filters) if (f.path("favourite").asBoolean()) a.add(filterJson(f));
			return Res.json(200, a);
		}
		throw notFound(r);
	}

	private ObjectNode filterJson(JsonNode f) {
		String id = f.get("id").asText();
		ObjectNode o = s.obj().put("self", Store.API + "/filter/" + id).put("id", id).put("name", f.get("name").asText())
				.put("description", f.path("description").asText(""));
		o.set("owner", s.user(f.get("owner").asText()));
		return o.put("jql", f.get("jql").asText()).put("viewUrl", Store.B + "/issues/?filter=" + id)
				.put("searchUrl", Store.API + "/search?jql=" + Store.encode(f.get("jql").asText()))
				.put("favourite", f.path("favourite").asBoolean());
	}

	private Res search(Req r, String jql, String startAt, String maxResults, String fields, String expand) {
		List<ObjectNode> found = Jql.search(s, r.user, jql);
		int start = number(startAt, 0);
		int max = number(maxResults, 50);
		boolean keyOnly = "key".equals(fields) || "id".equals(fields) || "id,key".equals(fields) || "key,id".equals(fields);
		ObjectNode o = s.obj().put("expand", "names,schema").put("startAt", start).put("maxResults", max).put("total", found.size());
		ArrayNode issues = o.putArray("issues");
		for (int n = start; n < found.size() && n < start + max; n++) {
			ObjectNode i = s.renderIssue(found.get(n), r.user, expand, keyOnly);
			i.remove("names");
			issues.add(i);
		}
		if (expand != null && expand.contains("names")) o.set("names", s.names());
		return Res.json(200, o);
	}

	private static int number(String v, int dflt) {
		try {
			return v == null || v.trim().isEmpty() ? dflt : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(400, null, "Not a number: '" + v + "'.");
		}
	}

	private Res list(Req r, String[] p, ArrayNode list, Function<String, JsonNode> render) {
		if (is(r, "GET", p, 1)) return Res.json(200, s.all(list, render));
		throw notFound(r);
	}

	// ---- projects --------------------------------------------------------------------------------------------------

	private ObjectNode projectOr404(String idOrKey) {
		ObjectNode p = s.project(idOrKey);
		if (p == null) throw new ApiError(404, null, "No project could be found with key '" + idOrKey + "'.");
		return p;
	}

	private Res project(Req r, String[] p) {
		// GET, and POST as the app's GET-with-body arrives.
		if (p.length == 1 && (r.method.equals("GET") || r.method.equals("POST"))) {
			// In Jira a POST to this path creates a project; here it lists the projects just as a
			// GET does.
			ArrayNode a = s.mapper.createArrayNode();
			for (ObjectNode pr : s.projects.values()) a.add(s.projectFull(pr));
			return Res.json(200, a);
		}
		if (!r.method.equals("GET") || p.length < 2) throw notFound(r);
		ObjectNode pr = projectOr404(p[1]);
		if (p.length == 2) return Res.json(200, s.projectFull(pr));
		if (p.length == 3 && p[2].equals("role")) return Res.json(200, s.roleUrls(pr));
		throw notFound(r);
	}

	// ---- issues ----------------------------------------------------------------------------------------------------

	private ObjectNode issueOr404(String idOrKey) {
		ObjectNode i = s.issue(idOrKey);
		if (i == null) throw new ApiError(404, null, "Issue Does Not Exist");
		return i;
	}

	private Res issue(Req r, String[] p) {
		if (is(r, "POST", p, 1)) return create(r);
		if (p.length == 2 && p[1].equals("createmeta") && r.method.equals("GET")) return Res.json(200, createMeta(r));
		if (p.length < 2) throw notFound(r);
		ObjectNode is = issueOr404(p[1]);
		String sub = p.length > 2 ? p[2] : "";
		String m = r.method;
		if (p.length == 2 && m.equals("GET")) {
			String fields = r.query.get("fields");
			return Res.json(200, s.renderIssue(is, r.user, r.query.get("expand"), "key".equals(fields) || "id".equals(fields)));
		}
		if (p.length == 2 && m.equals("PUT")) {
			edit(is, json(r), r.user);
			return Res.noContent();
		}
		if (p.length == 3 && sub.equals("editmeta") && m.equals("GET")) {
			ObjectNode o = s.obj();
			o.set("fields", s.screenFields(s.projectOf(is), is.get("key").asText(), false));
			return Res.json(200, o);
		}
		if (p.length == 3 && sub.equals("transitions") && m.equals("GET")) return Res.json(200, transitions(is));
		if (p.length == 3 && sub.equals("transitions") && m.equals("POST")) {
			transition(is, json(r), r.user);
			return Res.noContent();
		}
		if (p.length == 3 && sub.equals("assignee") && m.equals("PUT")) {
			List<ObjectNode> items = new ArrayList<>();
			assign(is, json(r), items);
			touch(is, r.user, items);
			return Res.noContent();
		}
		if (sub.equals("comment")) return comments(r, is, p);
		if (sub.equals("worklog")) return worklogs(r, is, p);
		if (p.length == 3 && sub.equals("attachments") && m.equals("POST")) return attach(r, is);
		if (p.length == 3 && sub.equals("watchers")) return watchers(r, is);
		throw notFound(r);
	}

	private ObjectNode createMeta(Req r) {
		List<String> ids = split(r.query.get("projectIds"));
		List<String> keys = split(r.query.get("projectKeys"));
		boolean withFields = r.query.getOrDefault("expand", "").contains("projects.issuetypes.fields");
		ObjectNode o = s.obj().put("expand", "projects");
		ArrayNode projects = o.putArray("projects");
		for (ObjectNode pr : s.projects.values()) {
			if (!ids.isEmpty() && !ids.contains(pr.get("id").asText())) continue;
			if (!keys.isEmpty() && !keys.contains(pr.get("key").asText())) continue;
			ObjectNode po = s.projectRef(pr);
			ArrayNode types = po.putArray("issuetypes");
			for (JsonNode t : s.standardTypes()) {
				ObjectNode to = ((ObjectNode) t).put("expand", "fields");
				if (withFields) to.set("fields", s.screenFields(pr, null, true));
				types.add(to);
			}
			projects.add(po);
		}
		return o;
	}

	private static List<String> split(String csv) {
		List<String> l = new ArrayList<>();
		if (csv != null) for (String v : csv.split(",")) if (!v.trim().isEmpty()) l.add(v.trim());
		return l;
	}

	private Res create(Req r) {
		JsonNode f = json(r).path("fields");
		if (!f.isObject()) throw new ApiError(400, null, "The request needs a 'fields' object.");
		ObjectNode pr = s.project(ref(f.get("project")));
		if (pr == null) throw new ApiError(400, "project", "project is required");
		if (Store.find(s.issueTypes, ref(f.get("issuetype"))) == null) throw new ApiError(400, "issuetype", "issue type is required");
		if (f.path("summary").asText("").trim().isEmpty()) throw new ApiError(400, "summary", "You must specify a summary of the issue.");
		int number = 0;
		for (ObjectNode i : s.issues) {
			String[] k = i.get("key").asText().split("-");
			if (k[0].equals(pr.get("key").asText())) number = Math.max(number, Integer.parseInt(k[1]));
		}
		String now = Store.now();
		ObjectNode is = s.obj().put("id", s.newId()).put("key", pr.get("key").asText() + "-" + (number + 1)).put("status", "1")
				.put("priority", "3").put("created", now).put("updated", now).put("reporter", r.user).putNull("assignee")
				.putNull("resolution").putNull("description");
		is.putObject("custom");
		for (String list : new String[] {"watchers", "comments", "worklogs", "attachments", "histories"}) is.putArray(list);
		applyFields(is, f, null, true);
		s.issues.add(is);
		return Res.json(201, s.obj().put("id", is.get("id").asText()).put("key", is.get("key").asText()).put("self", s.issueSelf(is)));
	}

	private void edit(ObjectNode is, JsonNode body, String actor) {
		List<ObjectNode> items = new ArrayList<>();
		if (body.path("fields").isObject()) applyFields(is, body.get("fields"), items, false);
		// Only set operations and a comment add are applied from update; Jira also takes add,
		// remove and edit operations on other fields, which are skipped here without an error.
		for (Map.Entry<String, JsonNode> e : body.path("update").properties()) {
			for (JsonNode op : e.getValue()) {
				if (op.has("set")) applyFields(is, s.obj().set(e.getKey(), op.get("set")), items, false);
				if (op.has("add") && e.getKey().equals("comment")) addComment(is, op.get("add"), actor);
			}
		}
		touch(is, actor, items);
	}

	/** Stores the changes of a request: a changelog entry for the items, and a new updated time. */
	private void touch(ObjectNode is, String actor, List<ObjectNode> items) {
		String now = Store.now();
		is.put("updated", now);
		if (items.isEmpty()) return;
		ObjectNode h = s.obj().put("id", s.newId()).put("author", actor).put("created", now);
		h.putArray("items").addAll(items);
		((ArrayNode) is.get("histories")).add(h);
	}

	/** Sets the given fields (refs by id, key or name); {@code items} collects changelog items, null for none. */
	private void applyFields(ObjectNode is, JsonNode fields, List<ObjectNode> items, boolean skipNulls) {
		for (Map.Entry<String, JsonNode> e : fields.properties()) {
			String k = e.getKey();
			JsonNode v = e.getValue();
			if (skipNulls && (v == null || v.isNull())) continue;
			switch (k) {
				case "summary":
					if (v.asText("").trim().isEmpty()) throw new ApiError(400, "summary", "You must specify a summary of the issue.");
					set(is, items, k, v.asText(), null);
					break;
				case "description": set(is, items, k, v.isNull() ? null : v.asText(), null); break;
				case "priority": set(is, items, k, refId(s.priorities, v, "The priority selected is invalid."), id -> name(s.priorities, id)); break;
				case "issuetype": set(is, items, k, refId(s.issueTypes, v, "The issue type selected is invalid."), id -> name(s.issueTypes, id)); break;
				case "resolution":
					set(is, items, k, v.isNull() ? null : refId(s.resolutions, v, "The resolution selected is invalid."), id -> name(s.resolutions, id));
					break;
				case "assignee": assign(is, v, items); break;
				case "reporter": set(is, items, k, user(v, k), this::displayName); break;
				case "duedate":
					set(is, items, k, v.isNull() ? null : v.isNumber() ? Store.date(v).substring(0, 10) : v.asText(), null);
					break;
				default:
					// Jira answers 400 for a field that is unknown or not on the screen; here such
					// keys are skipped and the rest of the request still applies.
					ObjectNode field = s.customFields.get(k);
					if (field == null) break; // unknown and system fields (project, status, ...) are ignored, as leaked keys are
					JsonNode value = s.customValue(field, v);
					ObjectNode custom = (ObjectNode) is.get("custom");
					if (value == null) custom.remove(k);
					else custom.set(k, value);
			}
		}
	}

	private void set(ObjectNode is, List<ObjectNode> items, String field, String value, Function<String, String> label) {
		String old = is.path(field).isNull() || is.path(field).isMissingNode() ? null : is.get(field).asText();
		if (Objects.equals(old, value)) return;
		is.put(field, value);
		if (items == null) return;
		ObjectNode item = s.obj().put("field", field).put("fieldtype", "jira");
		if (label == null) {
			item.putNull("from").put("fromString", old).putNull("to").put("toString", value);
		} else {
			item.put("from", old).put("fromString", old == null ? null : label.apply(old))
					.put("to", value).put("toString", value == null ? null : label.apply(value));
		}
		items.add(item);
	}

	private void assign(ObjectNode is, JsonNode v, List<ObjectNode> items) {
		String name = user(v, "assignee");
		// Jira takes -1 as the automatic assignee, the project's default assignee; here it is
		// always the project lead.
		if ("-1".equals(ref(v))) name = s.projectOf(is).path("lead").asText(null);
		set(is, items, "assignee", name, this::displayName);
	}

	/** A user ref ({"name"}, {"key"} or a string; null or a missing body = nobody) as a known user name. */
	private String user(JsonNode v, String field) {
		String ref = ref(v);
		if (ref == null || ref.equals("-1")) return null;
		String name = s.userName(ref);
		if (name == null) throw new ApiError(400, field, "User '" + ref + "' does not exist.");
		return name;
	}

	private String displayName(String name) {
		return s.users.get(name).get("displayName").asText();
	}

	private static String name(ArrayNode list, String id) {
		ObjectNode n = Store.find(list, id);
		return n == null ? id : n.get("name").asText();
	}

	/** The text of a ref: an object's id, key, name or value, or a scalar's text; null for null/missing. */
	private static String ref(JsonNode v) {
		if (v == null || v.isNull() || v.isMissingNode()) return null;
		if (!v.isObject()) return v.asText();
		for (String k : new String[] {"id", "key", "name", "value"}) if (v.hasNonNull(k)) return v.get(k).asText();
		return null;
	}

	private String refId(ArrayNode list, JsonNode v, String message) {
		ObjectNode n = Store.find(list, ref(v));
		if (n == null) throw new ApiError(400, null, message);
		return n.get("id").asText();
	}

	// ---- transitions ------------------------------------------------------------------------------------------------

	private List<JsonNode> available(ObjectNode is) {
		List<JsonNode> l = new ArrayList<>();
		for (JsonNode t : s.transitions) {
			for (JsonNode from : t.get("from")) if (from.asText().equals(is.get("status").asText())) l.add(t);
		}
		return l;
	}

	private ObjectNode transitions(ObjectNode is) {
		ObjectNode o = s.obj().put("expand", "transitions");
		ArrayNode a = o.putArray("transitions");
		for (JsonNode t : available(is)) {
			ObjectNode to = s.obj().put("id", t.get("id").asText()).put("name", t.get("name").asText());
			to.set("to", s.status(t.get("to").asText()));
			to.put("hasScreen", t.get("fields").size() > 0).put("isGlobal", false).put("isInitial", false).put("isConditional", false);
			ObjectNode fields = to.putObject("fields");
			for (JsonNode f : t.get("fields")) fields.set(f.asText(), s.systemField(f.asText(), s.projectOf(is), is.get("key").asText()));
			a.add(to);
		}
		return o;
	}

	private void transition(ObjectNode is, JsonNode body, String actor) {
		String id = ref(body.path("transition"));
		JsonNode t = null;
		for (JsonNode c : available(is)) if (c.get("id").asText().equals(id) || c.get("name").asText().equalsIgnoreCase(String.valueOf(id))) t = c;
		if (t == null) {
			throw new ApiError(400, null, "Transition '" + id + "' is not valid for the current state of issue " + is.get("key").asText() + ".");
		}
		JsonNode fields = body.path("fields");
		// Of the transition's fields only resolution is checked as required; Jira also refuses a
		// transition that leaves any other required screen field empty.
		for (JsonNode f : t.get("fields")) {
			if (f.asText().equals("resolution") && ref(fields.path("resolution")) == null) {
				throw new ApiError(400, "resolution", "Resolution is required.");
			}
		}
		List<ObjectNode> items = new ArrayList<>();
		if (fields.isObject()) applyFields(is, fields, items, true);
		String to = t.get("to").asText();
		set(is, items, "status", to, id2 -> name(s.statuses, id2));
		// Here the resolution is cleared whenever the target status is outside the done category,
		// whereas Jira changes it only as the workflow's screen or post functions do.
		if (!Store.find(s.statuses, to).path("category").asText().equals("done")) set(is, items, "resolution", null, id2 -> name(s.resolutions, id2));
		for (JsonNode op : body.path("update").path("comment")) if (op.has("add")) addComment(is, op.get("add"), actor);
		touch(is, actor, items);
	}

	// ---- comments, worklogs, attachments, watchers ----------------------------------------------------------------

	private static JsonNode visibility(JsonNode b) {
		JsonNode v = b.path("visibility");
		if (v.isObject() && v.hasNonNull("type") && v.hasNonNull("value")) return v;
		if (b.hasNonNull("roleLevel")) return JsonNodeFactory.instance.objectNode().put("type", "role").put("value", b.get("roleLevel").asText());
		if (b.hasNonNull("groupLevel")) return JsonNodeFactory.instance.objectNode().put("type", "group").put("value", b.get("groupLevel").asText());
		return null;
	}

	private ObjectNode addComment(ObjectNode is, JsonNode b, String actor) {
		if (b.path("body").asText("").trim().isEmpty()) throw new ApiError(400, "comment", "Comment body can not be empty!");
		String now = Store.now();
		ObjectNode c = s.obj().put("id", s.newId()).put("author", actor).put("body", b.get("body").asText()).put("created", now).put("updated", now);
		c.set("visibility", visibility(b));
		((ArrayNode) is.get("comments")).add(c);
		is.put("updated", now);
		return c;
	}

	private Res comments(Req r, ObjectNode is, String[] p) {
		ArrayNode list = (ArrayNode) is.get("comments");
		if (is(r, "GET", p, 3)) {
			ArrayNode a = s.mapper.createArrayNode();
			for (JsonNode c : list) a.add(s.comment(is, c));
			return Res.json(200, s.page("comments", a));
		}
		if (is(r, "POST", p, 3)) return Res.json(201, s.comment(is, addComment(is, json(r), r.user)));
		if (p.length != 4) throw notFound(r);
		ObjectNode c = byId(list, p[3], "comment");
		if (r.method.equals("DELETE")) {
			removeById(list, p[3]);
			return Res.noContent();
		}
		if (r.method.equals("PUT")) {
			JsonNode b = json(r);
			if (b.hasNonNull("body")) c.put("body", b.get("body").asText());
			if (b.has("visibility") || b.has("roleLevel") || b.has("groupLevel")) c.set("visibility", visibility(b));
			c.put("updateAuthor", r.user).put("updated", Store.now());
			return Res.json(200, s.comment(is, c));
		}
		throw notFound(r);
	}

	private static final Pattern DURATION = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([wdhm]?)");

	/** Jira durations: "1w 2d 3h 30m" (1w = 5d, 1d = 8h, a bare number = minutes). */
	static long seconds(String spent) {
		long total = 0;
		Matcher m = DURATION.matcher(spent == null ? "" : spent.toLowerCase());
		while (m.find()) {
			double n = Double.parseDouble(m.group(1));
			String u = m.group(2);
			total += (long) (n * (u.equals("w") ? 144000 : u.equals("d") ? 28800 : u.equals("h") ? 3600 : 60));
		}
		return total;
	}

	static String duration(long seconds) {
		StringBuilder b = new StringBuilder();
		long[] sizes = {144000, 28800, 3600, 60};
		String[] units = {"w", "d", "h", "m"};
		for (int n = 0; n < sizes.length; n++) {
			if (seconds >= sizes[n]) {
				b.append(b.length() > 0 ? " " : "").append(seconds / sizes[n]).append(units[n]);
				seconds %= sizes[n];
			}
		}
		return b.length() == 0 ? "0m" : b.toString();
	}

	private void fillWorklog(ObjectNode w, JsonNode b, String actor, boolean create) {
		long secs = seconds(b.path("timeSpent").asText(""));
		if (secs <= 0) secs = b.path("timeSpentSeconds").asLong(b.path("timeSpentInSeconds").asLong(0));
		if (secs <= 0 && create) throw new ApiError(400, "timeLogged", "You must indicate the time spent working.");
		String now = Store.now();
		if (secs > 0) w.put("timeSpent", duration(secs)).put("timeSpentSeconds", secs);
		if (create || b.has("started")) w.put("started", Store.date(b.get("started")));
		if (create || b.has("comment")) w.put("comment", b.path("comment").asText(""));
		if (create || b.has("visibility")) w.set("visibility", visibility(b));
		if (create) w.put("author", actor).put("created", now);
		w.put("updateAuthor", actor).put("updated", now);
	}

	private Res worklogs(Req r, ObjectNode is, String[] p) {
		ArrayNode list = (ArrayNode) is.get("worklogs");
		if (is(r, "GET", p, 3)) {
			ArrayNode a = s.mapper.createArrayNode();
			for (JsonNode w : list) a.add(s.worklog(is, w));
			return Res.json(200, s.page("worklogs", a));
		}
		if (is(r, "POST", p, 3)) {
			// Jira by default also lowers the issue's remaining estimate when work is logged; no
			// estimate is kept or changed here.
			ObjectNode w = s.obj().put("id", s.newId());
			fillWorklog(w, json(r), r.user, true);
			list.add(w);
			is.put("updated", Store.now());
			return Res.json(201, s.worklog(is, w));
		}
		if (p.length != 4) throw notFound(r);
		ObjectNode w = byId(list, p[3], "worklog");
		if (r.method.equals("DELETE")) {
			removeById(list, p[3]);
			return Res.noContent();
		}
		if (r.method.equals("PUT")) {
			fillWorklog(w, json(r), r.user, false);
			return Res.json(200, s.worklog(is, w));
		}
		throw notFound(r);
	}

	/**
	 * Jira refuses an attachment upload that lacks the X-Atlassian-Token: no-check header; no
	 * header is checked here.
	 */
	private Res attach(Req r, ObjectNode is) {
		ArrayNode out = s.mapper.createArrayNode();
		for (Multipart.Part part : Multipart.parse(r.contentType, r.body)) {
			if (!"file".equals(part.name)) continue;
			String name = part.filename != null && !part.filename.isEmpty() ? part.filename : "file";
			String type = part.contentType != null && !part.contentType.startsWith("application/octet-stream")
					? part.contentType : Store.mimeType(name, part.data);
			ObjectNode a = s.obj().put("id", s.newId()).put("filename", name).put("author", r.user).put("created", Store.now())
					.put("size", part.data.length).put("mimeType", type);
			s.attachmentBytes.put(a.get("id").asText(), part.data);
			((ArrayNode) is.get("attachments")).add(a);
			out.add(s.attachment(a));
		}
		if (out.size() == 0) throw new ApiError(400, null, "No part named 'file' in the multipart body.");
		is.put("updated", Store.now());
		return Res.json(200, out);
	}

	/** The stored attachment with that id (404 otherwise). */
	ObjectNode attachmentMeta(String id) {
		for (ObjectNode i : s.issues) for (JsonNode a : i.get("attachments")) if (a.get("id").asText().equals(id)) return (ObjectNode) a;
		throw new ApiError(404, null, "The attachment with id '" + id + "' does not exist");
	}

	private Res watchers(Req r, ObjectNode is) {
		ArrayNode list = (ArrayNode) is.get("watchers");
		if (r.method.equals("GET")) return Res.json(200, s.watches(is, r.user, true));
		String who;
		if (r.method.equals("POST")) {
			// Jira takes the user as a JSON string body; an empty body means the current user.
			String body = json(r).asText("").trim();
			who = !body.isEmpty() ? body : r.query.containsKey("user") ? r.query.get("user") : r.user;
		} else if (r.method.equals("DELETE")) {
			who = r.query.containsKey("username") ? r.query.get("username") : r.query.getOrDefault("user", r.user);
		} else {
			throw notFound(r);
		}
		String name = s.userName(who);
		if (name == null) throw new ApiError(404, null, "The user named '" + who + "' does not exist");
		for (int n = list.size() - 1; n >= 0; n--) if (list.get(n).asText().equals(name)) list.remove(n);
		if (r.method.equals("POST")) list.add(name);
		return Res.noContent();
	}

	// ---- helpers ---------------------------------------------------------------------------------------------------

	private JsonNode json(Req r) {
		if (r.body == null || r.body.length == 0) return MissingNode.getInstance();
		try {
			JsonNode n = s.mapper.readTree(r.body);
			return n == null ? MissingNode.getInstance() : n;
		} catch (IOException e) {
			throw new ApiError(400, null, "Unexpected request body: " + e.getMessage());
		}
	}

	private static ObjectNode byId(ArrayNode list, String id, String what) {
		for (JsonNode n : list) if (n.get("id").asText().equals(id)) return (ObjectNode) n;
		throw new ApiError(404, null, "Can not find a " + what + " with id " + id + ".");
	}

	private static void removeById(ArrayNode list, String id) {
		for (int n = list.size() - 1; n >= 0; n--) if (list.get(n).get("id").asText().equals(id)) list.remove(n);
	}
}
