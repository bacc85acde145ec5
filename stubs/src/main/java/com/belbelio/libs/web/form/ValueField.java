// Stand-in for the form library's single-value field.
package com.belbelio.libs.web.form;

public interface ValueField extends Field {

	String getValue();

	void setValue(String value);
}
