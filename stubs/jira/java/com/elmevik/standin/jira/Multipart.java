// Part of the stand-in for a Jira server and its Prynot plugin (stubs/jira), for tests and local runs.
package com.elmevik.standin.jira;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A minimal multipart/form-data reader for the stand-in's attachment upload. */
class Multipart {

	/** One part of the body. */
	static class Part {
		String name;
		String filename;
		String contentType;
		byte[] data;
	}

	/**
	 * Only quoted name and filename parameters are read, so an unquoted token or a filename*
	 * parameter leaves the field null, although Content-Disposition allows both forms.
	 */
	private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

	static List<Part> parse(String contentType, byte[] body) {
		Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!m.find()) throw new JiraStandIn.ApiError(400, null, "Expected a multipart/form-data body with a boundary.");
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') break;
			headersStart += 2; // CRLF after the delimiter
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) break;
			Part part = new Part();
			for (String h : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = h.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					Matcher n = NAME.matcher(h);
					if (n.find()) part.name = n.group(1);
					Matcher f = FILENAME.matcher(h);
					if (f.find()) part.filename = f.group(1);
				} else if (lower.startsWith("content-type:")) {
					part.contentType = h.substring("content-type:".length()).trim();
				}
			}
			part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			parts.add(part);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}
}
