// Stand-in for the portal's properties file reader, which tells whether the file changed since it was read.
package com.belbelio.pm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FilePropertiesSource {
	private final File _file;
	private long _readModified = -1;
	private long _readLength = -1;

	public FilePropertiesSource(File file) {
		_file = file;
	}

	public boolean hasChanged() throws IOException {
		return _file.lastModified() != _readModified || _file.length() != _readLength;
	}

	public Properties getProperties() throws IOException {
		long modified = _file.lastModified();
		long length = _file.length();
		Properties props = new Properties();
		InputStream in = new FileInputStream(_file);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		_readModified = modified;
		_readLength = length;
		return props;
	}
}
