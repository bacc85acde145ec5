// Stand-in for the shared library's ReaderInputStream: the characters of a reader as bytes of a charset.
package com.belbelio.libs.fileutil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class ReaderInputStream extends InputStream {
	private final InputStream _bytes;

	public ReaderInputStream(Reader reader, String encoding) throws IOException {
		_bytes = new ByteArrayInputStream(IOUtils.toString(reader).getBytes(encoding));
	}

	public int read() throws IOException {
		return _bytes.read();
	}
}
