// Stand-in for the search library's config builder: merges a Velocity template into "key = value" lines.
package com.belbelio.libs.search.config;

import com.belbelio.libs.search.SearchException;
import com.belbelio.libs.xmlapi.XMLAPICode;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

/**
 * The merged template holds one "key = value" per line (keys: condition, collections,
 * resultFields, sortCriteria, parser, maxHits, minScore, pageSize); blank lines are skipped and an
 * empty value counts as not given.
 */
public class TemplateConfigBuilder {
	private final Template _template;

	public TemplateConfigBuilder(Template template) {
		_template = template;
	}

	public Configuration build(Map queryParams) throws SearchException {
		StringWriter out = new StringWriter();
		_template.merge(new VelocityContext(queryParams), out);
		Configuration config = new Configuration();
		XMLAPICode.ErrorStack errors = new XMLAPICode.ErrorStack();
		String[] lines = out.toString().split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (eq < 0) {
				errors.add(110, "config line without '=': " + line);
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			try {
				if (key.equals("condition")) {
					config._condition = value;
				} else if (value.length() == 0) {
					continue;
				} else if (key.equals("collections")) {
					config._collections = value;
				} else if (key.equals("resultFields")) {
					config._resultFields = value;
				} else if (key.equals("sortCriteria")) {
					config._sortCriteria = value;
				} else if (key.equals("parser")) {
					config._parser = value;
				} else if (key.equals("maxHits")) {
					config._maxHits = Integer.valueOf(value);
				} else if (key.equals("minScore")) {
					config._minScore = Float.valueOf(value);
				} else if (key.equals("pageSize")) {
					config._pageSize = Integer.valueOf(value);
				} else {
					errors.add(111, "unknown config key: " + key);
				}
			} catch (NumberFormatException e) {
				errors.add(112, "not a number for " + key + ": " + value);
			}
		}
		if (!errors.isEmpty()) {
			throw new SearchException(errors);
		}
		return config;
	}
}
