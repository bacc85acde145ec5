// Stand-in for the portal's document store: documents are the files under a content folder.
package com.belbelio.pm;

import com.belbelio.libs.util.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class DocumentManager {
	private File _contentDir = new File("stubs/content");

	public void setContentDir(String contentDir) {
		_contentDir = new File(contentDir);
	}

	/** The document's file; a folder's document is its index.html. */
	public File getFile(Path path) throws DocumentNotFoundException {
		File file = new File(_contentDir, path.asString());
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		try {
			if (file.isFile() && file.getCanonicalPath().startsWith(_contentDir.getCanonicalPath())) {
				return file;
			}
		} catch (IOException e) {
			// not found
		}
		throw new DocumentNotFoundException(path.asString());
	}

	public String getContent(Path path) throws PortalException {
		try {
			return FileUtils.readFileToString(getFile(path), "UTF-8");
		} catch (IOException e) {
			throw new PortalException("cannot read " + path, e);
		}
	}

	public InputStream getInputStream(Path path) throws IOException, DocumentNotFoundException {
		return new FileInputStream(getFile(path));
	}
}
