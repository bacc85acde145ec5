// Stand-in for the form library's field that chooses among items.
package com.belbelio.libs.web.form;

import java.util.List;

public interface ItemField extends Field {

	/** The items (TextItem, ResourceBundleItem) in display order. */
	void setItems(List items);

	List getItems();
}
