// Stand-in for the form library's selectable item: a value and a label.
package com.belbelio.libs.web.form;

import java.util.ResourceBundle;

public interface Item {

	/** The value that is submitted and stored. */
	String getValue();

	/** The label shown to the user, localized through the bundle where the item needs it. */
	String getText(ResourceBundle bundle);
}
