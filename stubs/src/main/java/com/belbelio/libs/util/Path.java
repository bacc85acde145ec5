// Stand-in for the shared library's path type: a slash-separated path with its parts.
package com.belbelio.libs.util;

public class Path {
	private final String _path;

	public Path(String path) {
		_path = path;
	}

	public String asString() {
		return _path;
	}

	/** The path without the extension of its last segment. */
	public String getBasename() {
		int dot = _path.lastIndexOf('.');
		return dot > _path.lastIndexOf('/') ? _path.substring(0, dot) : _path;
	}

	/** The path up to its last segment; empty for a path of one segment. */
	public Path getParent() {
		int slash = _path.lastIndexOf('/');
		return new Path(slash < 0 ? "" : _path.substring(0, slash));
	}

	/** The last segment without its extension. */
	public String getName() {
		String last = _path.substring(_path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return dot < 0 ? last : last.substring(0, dot);
	}

	/** The extension of the last segment, without the dot; empty where there is none. */
	public String getExtension() {
		String last = _path.substring(_path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return dot < 0 ? "" : last.substring(dot + 1);
	}

	public String toString() {
		return _path;
	}
}
