// Part of the stand-in for a Jira server and its Prynot plugin (stubs/jira), for tests and local runs.
package com.elmevik.standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The JQL subset the app sends, evaluated over the stand-in's issues: fields assignee, reporter, watcher, status,
 * priority, issuetype, resolution, project, issueKey/key, summary, description, comment, text; operators =, !=, ~, !~,
 * &lt;, &gt;, IN, NOT IN, IS [NOT] EMPTY; AND, OR, NOT, parentheses; currentUser(); ORDER BY.
 */
class Jql {

	private final Store store;
	private final String currentUser;
	private final List<String> tokens = new ArrayList<>();
	private int pos;

	private Jql(Store store, String currentUser, String jql) {
		this.store = store;
		this.currentUser = currentUser;
		tokenize(jql == null ? "" : jql);
	}

	/** The issues that match {@code jql}, sorted by its ORDER BY (key descending when none). */
	static List<ObjectNode> search(Store store, String currentUser, String jql) {
		Jql q = new Jql(store, currentUser, jql);
		Predicate<ObjectNode> where = q.atKeyword("ORDER") || q.pos >= q.tokens.size() ? i -> true : q.or();
		Comparator<ObjectNode> order = null;
		if (q.atKeyword("ORDER")) {
			q.pos++;
			q.expectKeyword("BY");
			do {
				Comparator<ObjectNode> c = q.sortKey(q.next());
				if (q.atKeyword("DESC")) {
					c = c.reversed();
					q.pos++;
				} else if (q.atKeyword("ASC")) {
					q.pos++;
				}
				order = order == null ? c : order.thenComparing(c);
			} while (q.accept(","));
		}
		if (q.pos < q.tokens.size()) throw error("Error in the JQL Query: unexpected '" + q.tokens.get(q.pos) + "'.");
		Comparator<ObjectNode> byKey = Comparator.comparing((ObjectNode i) -> i.get("key").asText().split("-")[0])
				.thenComparingInt(i -> Integer.parseInt(i.get("key").asText().split("-")[1])).reversed();
		List<ObjectNode> result = new ArrayList<>();
		for (ObjectNode i : store.issues) if (where.test(i)) result.add(i);
		Collections.sort(result, order == null ? byKey : order.thenComparing(byKey));
		return result;
	}

	private static JiraStandIn.ApiError error(String message) {
		return new JiraStandIn.ApiError(400, null, message);
	}

	// ---- tokens ---------------------------------------------------------------------------------------------------

	private void tokenize(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if ("(),".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else if ("=!~<>".indexOf(c) >= 0) {
				int j = i + 1;
				if (j < s.length() && "=~".indexOf(s.charAt(j)) >= 0 && c != '=' && c != '~') j++;
				tokens.add(s.substring(i, j));
				i = j;
			} else if (c == '"' || c == '\'') {
				StringBuilder b = new StringBuilder("\u0000");
				int j = i + 1;
				while (j < s.length() && s.charAt(j) != c) {
					if (s.charAt(j) == '\\' && j + 1 < s.length()) j++;
					b.append(s.charAt(j++));
				}
				if (j >= s.length()) throw error("Error in the JQL Query: unterminated string.");
				tokens.add(b.toString());
				i = j + 1;
			} else {
				int j = i;
				while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "(),=!~<>\"'".indexOf(s.charAt(j)) < 0) j++;
				String word = s.substring(i, j);
				if (s.startsWith("()", j)) {
					word += "()";
					j += 2;
				}
				tokens.add(word);
				i = j;
			}
		}
	}

	private String next() {
		if (pos >= tokens.size()) throw error("Error in the JQL Query: the query ends too early.");
		return tokens.get(pos++);
	}

	private boolean atKeyword(String k) {
		return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(k);
	}

	private boolean accept(String t) {
		if (atKeyword(t)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expectKeyword(String k) {
		if (!accept(k)) throw error("Error in the JQL Query: expected '" + k + "'.");
	}

	/** A value token: a quoted string (marked by a leading NUL), a word, currentUser(), or null for EMPTY/NULL. */
	private String value(String t) {
		if (t.startsWith("\u0000")) return t.substring(1);
		if (t.equalsIgnoreCase("currentUser()")) return currentUser;
		if (t.equalsIgnoreCase("EMPTY") || t.equalsIgnoreCase("NULL")) return null;
		return t;
	}

	// ---- grammar: or := and (OR and)* ; and := not (AND not)* ; not := NOT not | ( or ) | clause ---------------

	private Predicate<ObjectNode> or() {
		Predicate<ObjectNode> p = and();
		while (accept("OR")) p = p.or(and());
		return p;
	}

	private Predicate<ObjectNode> and() {
		Predicate<ObjectNode> p = not();
		while (accept("AND")) p = p.and(not());
		return p;
	}

	private Predicate<ObjectNode> not() {
		if (accept("NOT")) return not().negate();
		if (accept("(")) {
			Predicate<ObjectNode> p = or();
			if (!accept(")")) throw error("Error in the JQL Query: expected ')'.");
			return p;
		}
		return clause();
	}

	private Predicate<ObjectNode> clause() {
		final String field = next().toLowerCase(Locale.ROOT);
		checkField(field);
		String op = next().toUpperCase(Locale.ROOT);
		if (op.equals("NOT")) op = "NOT " + next().toUpperCase(Locale.ROOT);
		if (op.equals("IS")) op = atKeyword("NOT") ? "IS " + next().toUpperCase(Locale.ROOT) : "IS";
		final List<String> values = new ArrayList<>();
		if (op.endsWith("IN")) {
			if (!accept("(")) throw error("Error in the JQL Query: expected '(' after IN.");
			do values.add(value(next())); while (accept(","));
			if (!accept(")")) throw error("Error in the JQL Query: expected ')'.");
		} else {
			values.add(value(next()));
		}
		final String v = values.get(0);
		switch (op) {
			case "=": case "IS": return i -> matches(i, field, v);
			case "!=": case "IS NOT": return i -> !matches(i, field, v) && (v == null || !candidates(i, field).isEmpty());
			case "IN": return i -> values.stream().anyMatch(x -> matches(i, field, x));
			case "NOT IN": return i -> !candidates(i, field).isEmpty() && values.stream().noneMatch(x -> matches(i, field, x));
			case "~": return i -> v != null && text(i, field).contains(v.toLowerCase(Locale.ROOT));
			case "!~": return i -> v == null || !text(i, field).contains(v.toLowerCase(Locale.ROOT));
			case "<": case "<=": case ">": case ">=":
				final String o = op;
				return i -> {
					List<String> c = candidates(i, field);
					if (c.isEmpty() || v == null) return false;
					int cmp = compare(c.get(0), v);
					return o.equals("<") ? cmp < 0 : o.equals("<=") ? cmp <= 0 : o.equals(">") ? cmp > 0 : cmp >= 0;
				};
			default: throw error("Error in the JQL Query: unknown operator '" + op + "'.");
		}
	}

	private static final List<String> FIELDS = java.util.Arrays.asList("assignee", "reporter", "watcher", "status",
			"priority", "issuetype", "type", "resolution", "project", "issuekey", "key", "id", "summary", "description",
			"comment", "text", "created", "createddate", "updated", "updateddate");

	private void checkField(String field) {
		if (!FIELDS.contains(field) && !store.customFields.containsKey(field)) {
			throw error("Field '" + field + "' does not exist or you do not have permission to view it.");
		}
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	private boolean matches(ObjectNode issue, String field, String value) {
		List<String> c = candidates(issue, field);
		if (value == null) return c.isEmpty();
		for (String s : c) if (s.equalsIgnoreCase(value)) return true;
		return false;
	}

	/** The values a field of an issue has for =, IN and comparisons (ids and names alike). */
	private List<String> candidates(ObjectNode i, String field) {
		List<String> c = new ArrayList<>();
		switch (field) {
			case "assignee": case "reporter": addText(c, i.get(field)); break;
			case "watcher": for (JsonNode w : i.get("watchers")) c.add(w.asText()); break;
			case "status": ref(c, Store.find(store.statuses, i.get("status").asText())); break;
			case "priority": ref(c, Store.find(store.priorities, i.get("priority").asText())); break;
			case "issuetype": case "type": ref(c, Store.find(store.issueTypes, i.get("issuetype").asText())); break;
			case "resolution": ref(c, Store.find(store.resolutions, i.path("resolution").asText(null))); break;
			case "project":
				ObjectNode p = store.projectOf(i);
				c.add(p.get("key").asText());
				ref(c, p);
				break;
			case "issuekey": case "key": case "id": c.add(i.get("key").asText()); c.add(i.get("id").asText()); break;
			case "created": case "createddate": c.add(i.get("created").asText()); break;
			case "updated": case "updateddate": c.add(i.get("updated").asText()); break;
			case "summary": case "description": addText(c, i.get(field)); break;
			default:
				JsonNode v = i.get("custom").get(field);
				if (v != null && v.isArray()) for (JsonNode e : v) c.add(e.path("value").asText());
				else if (v != null && v.isObject()) c.add(v.path("value").asText());
				else addText(c, v);
		}
		return c;
	}

	private static void addText(List<String> c, JsonNode v) {
		if (v != null && !v.isNull()) c.add(v.asText());
	}

	private static void ref(List<String> c, JsonNode n) {
		if (n != null) {
			c.add(n.get("id").asText());
			c.add(n.get("name").asText());
		}
	}

	/** Lower-case text that ~ searches: summary, description, comments, custom text (all of them for "text"). */
	private String text(ObjectNode i, String field) {
		StringBuilder b = new StringBuilder();
		boolean all = field.equals("text");
		if (all || field.equals("summary")) b.append(i.get("summary").asText()).append('\n');
		if (all || field.equals("description")) b.append(i.path("description").asText("")).append('\n');
		if (all || field.equals("comment")) for (JsonNode c : i.get("comments")) b.append(c.get("body").asText()).append('\n');
		if (all) {
			for (JsonNode v : i.get("custom")) if (v.isTextual()) b.append(v.asText()).append('\n');
		} else if (field.startsWith("customfield_")) {
			for (String s : candidates(i, field)) b.append(s).append('\n');
		}
		return b.toString().toLowerCase(Locale.ROOT);
	}

	private Comparator<ObjectNode> sortKey(String field) {
		final String f = field.toLowerCase(Locale.ROOT);
		switch (f) {
			case "updated": case "updateddate": case "created": case "createddate":
				final String k = f.startsWith("updated") ? "updated" : "created";
				return Comparator.comparing(i -> i.get(k).asText());
			case "priority":
				// Higher priority (lower position in the list) sorts as greater, so DESC puts Blocker first.
				return Comparator.comparingInt(i -> -position(store.priorities, i.get("priority").asText()));
			case "status": return Comparator.comparingInt(i -> position(store.statuses, i.get("status").asText()));
			case "key": case "issuekey":
				return Comparator.comparing((ObjectNode i) -> i.get("key").asText().split("-")[0])
						.thenComparingInt(i -> Integer.parseInt(i.get("key").asText().split("-")[1]));
			case "assignee": case "reporter": case "summary":
				return Comparator.comparing(i -> i.path(f).asText(""), String.CASE_INSENSITIVE_ORDER);
			default: throw error("Not able to sort using field '" + field + "'.");
		}
	}

	private static int position(com.fasterxml.jackson.databind.node.ArrayNode list, String id) {
		for (int n = 0; n < list.size(); n++) if (list.get(n).get("id").asText().equals(id)) return n;
		return list.size();
	}
}
