// Stand-in for the form library's field: a named, typed form input with flags, validator and error.
package com.belbelio.libs.web.form;

import java.util.Set;

public interface Field {

	String getName();

	/** The kind of input ("text", "select", "boolean", ...), for templates and messages. */
	String getType();

	boolean isMandatory();

	/** True when the field holds no input. */
	boolean isEmpty();

	/** Replaces the field's validator. */
	void setValidator(Validator validator);

	void addFlags(Set flags);

	/** The message key of the field's error, or null. */
	String getError();
}
