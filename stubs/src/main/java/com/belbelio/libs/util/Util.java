// Stand-in for the shared library's general helpers.
package com.belbelio.libs.util;

public class Util {
	/** The class name without its package. */
	public static String getClassName(Class c) {
		String name = c.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
