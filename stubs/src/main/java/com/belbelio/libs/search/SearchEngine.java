// Stand-in for the search library's engine: searches the text of the documents under a content directory.
package com.belbelio.libs.search;

import com.belbelio.libs.xmlapi.XMLAPICode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection is a folder directly under contentDir; its .html, .htm and .txt files (at any
 * depth) are the documents. The condition is words separated by blanks, each matching whole words
 * of title or text, with '*' and '?' as wildcards; parser "all" (default) wants every word, "any"
 * one of them. Score = (title matches * 3 + text matches) relative to the best hit, rounded to
 * two places. Fields: title, url (path under contentDir), summary, date (yyyyMMddHHmmss, from
 * <meta name="date"> or the file time), collection; every hit also has "score". Sort criteria are
 * "field [asc|desc], ..." over score, title, url and date (default: score desc).
 */
public class SearchEngine {
	private static final List FIELDS = Arrays.asList(new String[] {"title", "url", "summary", "date", "collection"});
	private static final List SORT_FIELDS = Arrays.asList(new String[] {"score", "title", "url", "date"});
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>|<h1[^>]*>(.*?)</h1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern DATE = Pattern.compile("<meta\\s+name=\"date\"\\s+content=\"(\\d{14})\"", Pattern.CASE_INSENSITIVE);

	private String _contentDir = "stubs/content";

	public void setContentDir(String contentDir) {
		_contentDir = contentDir;
	}

	public SearchResult search(SearchQuery query) throws SearchException {
		File root = new File(_contentDir);
		XMLAPICode.ErrorStack errors = new XMLAPICode.ErrorStack();
		List patterns = new ArrayList();
		List words = split(query.getCondition(), "\\s+");
		if (words.isEmpty()) {
			errors.add(100, "empty search condition");
		}
		for (int i = 0; i < words.size(); i++) {
			String regex = ((String) words.get(i)).replaceAll("[^\\p{L}\\p{N}*?]", "").replace("*", "[\\p{L}\\p{N}]*").replace("?", "[\\p{L}\\p{N}]");
			patterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		}
		List collections = split(query.getCollections(), "[\\s,]+");
		if (collections.isEmpty()) {
			String[] names = root.list();
			for (int i = 0; names != null && i < names.length; i++) {
				if (new File(root, names[i]).isDirectory()) {
					collections.add(names[i]);
				}
			}
		}
		for (int i = 0; i < collections.size(); i++) {
			String name = (String) collections.get(i);
			if (!name.matches("\\w[\\w.-]*") || !new File(root, name).isDirectory()) {
				errors.add(101, "unknown collection: " + name);
			}
		}
		List fields = split(query.getResultFields(), "[\\s,]+");
		for (int i = 0; i < fields.size(); i++) {
			if (!FIELDS.contains(fields.get(i))) {
				errors.add(102, "unknown result field: " + fields.get(i));
			}
		}
		if (fields.isEmpty()) {
			fields = FIELDS;
		}
		List sorts = split(query.getSortCriteria(), "\\s*,\\s*");
		if (sorts.isEmpty()) {
			sorts.add("score desc");
		}
		for (int i = 0; i < sorts.size(); i++) {
			String[] s = ((String) sorts.get(i)).split("\\s+");
			if (!SORT_FIELDS.contains(s[0]) || s.length > 2 || s.length == 2 && !s[1].matches("asc|desc")) {
				errors.add(103, "bad sort criterion: " + sorts.get(i));
			}
		}
		String parser = query.getParser() == null ? "all" : query.getParser();
		if (!parser.equals("all") && !parser.equals("any")) {
			errors.add(104, "unknown parser: " + parser);
		}
		if (query.getMaxHits() < 1 || query.getPageSize() < 1 || query.getPageIndex() < 0) {
			errors.add(105, "max hits and page size must be positive, the page index not negative");
		}
		if (!errors.isEmpty()) {
			throw new SearchException(errors);
		}

		List docs = new ArrayList();
		double best = 0;
		try {
			for (int i = 0; i < collections.size(); i++) {
				String name = (String) collections.get(i);
				List files = new ArrayList();
				listFiles(new File(root, name), files);
				for (int j = 0; j < files.size(); j++) {
					Map doc = read((File) files.get(j), root, name);
					double raw = score(doc, patterns, parser.equals("any"));
					if (raw > 0) {
						doc.put("raw", Double.valueOf(raw));
						docs.add(doc);
						best = Math.max(best, raw);
					}
				}
			}
		} catch (IOException e) {
			throw new SearchException("cannot read documents: " + e.getMessage(), e);
		}
		List kept = new ArrayList();
		for (int i = 0; i < docs.size(); i++) {
			Map doc = (Map) docs.get(i);
			double score = Math.round(((Double) doc.get("raw")).doubleValue() / best * 100) / 100.0;
			if (score >= query.getMinScore()) {
				doc.put("score", String.valueOf(score));
				kept.add(doc);
			}
		}
		Collections.sort(kept, comparator(sorts));
		int total = Math.min(kept.size(), query.getMaxHits());
		int from = Math.min(total, query.getPageIndex() * query.getPageSize());
		int to = Math.min(total, from + query.getPageSize());
		List hits = new ArrayList();
		for (int i = from; i < to; i++) {
			Map doc = (Map) kept.get(i);
			Map hit = new LinkedHashMap();
			hit.put("score", doc.get("score"));
			for (int j = 0; j < fields.size(); j++) {
				hit.put(fields.get(j), doc.get(fields.get(j)));
			}
			hits.add(hit);
		}
		return new SearchResult(hits, total, query.getPageSize(), query.getPageIndex());
	}

	private static List split(String value, String separator) {
		List result = new ArrayList();
		String[] parts = value == null ? new String[0] : value.trim().split(separator);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				result.add(parts[i]);
			}
		}
		return result;
	}

	private static void listFiles(File dir, List files) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		Arrays.sort(list);
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory()) {
				listFiles(list[i], files);
			} else if (list[i].getName().matches(".*\\.(html?|txt)")) {
				files.add(list[i]);
			}
		}
	}

	private static Map read(File file, File root, String collection) throws IOException {
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Map doc = new LinkedHashMap();
		String title;
		String text;
		Matcher date = DATE.matcher(content);
		if (file.getName().endsWith(".txt")) {
			int nl = (content + "\n").indexOf('\n');
			title = content.substring(0, Math.min(nl, content.length())).trim();
			text = content.substring(Math.min(nl + 1, content.length()));
		} else {
			Matcher m = TITLE.matcher(content);
			title = m.find() ? plain(m.group(1) != null ? m.group(1) : m.group(2)) : file.getName();
			text = plain(content.replaceAll("(?is)<head.*?</head>|<script.*?</script>|<style.*?</style>|<title.*?</title>", " "));
		}
		text = text.replaceAll("\\s+", " ").trim();
		doc.put("title", title);
		doc.put("text", text);
		doc.put("url", root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
		doc.put("summary", text.length() <= 200 ? text : text.substring(0, text.lastIndexOf(' ', 200) + 1) + "...");
		doc.put("date", date.find() ? date.group(1) : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(file.lastModified())));
		doc.put("collection", collection);
		return doc;
	}

	private static String plain(String html) {
		String s = html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
			.replace("&quot;", "\"").replace("&#39;", "'");
		Matcher m = Pattern.compile("&#(\\d+);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		}
		m.appendTail(sb);
		return sb.toString().replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}

	private static double score(Map doc, List patterns, boolean any) {
		double raw = 0;
		for (int i = 0; i < patterns.size(); i++) {
			int n = count((Pattern) patterns.get(i), (String) doc.get("title")) * 3
				+ count((Pattern) patterns.get(i), (String) doc.get("text"));
			if (n == 0 && !any) {
				return 0;
			}
			raw += n;
		}
		return raw;
	}

	private static int count(Pattern pattern, String text) {
		int n = 0;
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			if (pattern.matcher(m.group()).matches()) {
				n++;
			}
		}
		return n;
	}

	private static Comparator comparator(final List sorts) {
		return new Comparator() {
			public int compare(Object a, Object b) {
				Map x = (Map) a;
				Map y = (Map) b;
				for (int i = 0; i < sorts.size(); i++) {
					String[] s = ((String) sorts.get(i)).split("\\s+");
					String key = s[0].equals("score") ? "raw" : s[0];
					int c = key.equals("title")
						? ((String) x.get(key)).compareToIgnoreCase((String) y.get(key))
						: ((Comparable) x.get(key)).compareTo(y.get(key));
					if (c != 0) {
						return s.length == 2 && s[1].equals("desc") ? -c : c;
					}
				}
				return ((String) x.get("url")).compareTo((String) y.get("url"));
			}
		};
	}
}
