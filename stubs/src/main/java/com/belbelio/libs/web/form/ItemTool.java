// Stand-in for the form library's template tool that shows items: labels from the page's texts.
package com.belbelio.libs.web.form;

import com.belbelio.pm.doc.TextTool;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ItemTool {

	private final TextTool _text;
	private final Locale _locale;

	public ItemTool(TextTool text, Locale locale) {
		_text = text;
		_locale = locale == null ? Locale.getDefault() : locale;
	}

	/** The label of an item (`$items.text($item)`). */
	public String text(Item item) {
		return item.getText(_text.getBundle());
	}

	/** A copy of the items ordered by their labels in the locale's collation. */
	public List sort(List items) {
		List result = new ArrayList(items);
		final Collator collator = Collator.getInstance(_locale);
		Collections.sort(result, new Comparator() {
			public int compare(Object a, Object b) {
				return collator.compare(text((Item) a), text((Item) b));
			}
		});
		return result;
	}
}
