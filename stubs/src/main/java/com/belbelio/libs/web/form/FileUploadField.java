// Stand-in for the form library's file upload: keeps the file the host parsed from the post.
package com.belbelio.libs.web.form;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;
import javax.portlet.ActionRequest;

import org.apache.commons.fileupload.FileItem;

public class FileUploadField extends AbstractField {

	private byte[] _data;
	private String _fileName;
	private String _contentType;

	public FileUploadField(String name, boolean mandatory) {
		super("file", name, mandatory);
	}

	/**
	 * The host hands each uploaded file on as the request attribute of the field's name. Its bytes
	 * are copied, so the file outlives the request; a post without a file keeps the one uploaded
	 * before, as a browser never sends a file again.
	 */
	protected void update(ActionRequest request) {
		Object attribute = request.getAttribute(getName());
		if (attribute instanceof FileItem) {
			FileItem item = (FileItem) attribute;
			String name = item.getName();
			if (name != null && name.length() > 0) {
				// browsers of old send the whole client path
				_fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
				_contentType = item.getContentType() == null ? "application/octet-stream" : item.getContentType();
				_data = item.get();
			}
		}
	}

	public boolean isEmpty() {
		return _data == null;
	}

	public String getFileName() {
		return _fileName;
	}

	public long getSize() {
		return _data == null ? 0 : _data.length;
	}

	/** The uploaded file under its name, or null when empty. */
	public DataSource getDataSource() {
		if (_data == null) {
			return null;
		}
		ByteArrayDataSource source = new ByteArrayDataSource(_data, _contentType);
		source.setName(_fileName);
		return source;
	}

	public String toString() {
		return "FileUploadField[name=" + getName() + ", file=" + _fileName + ", size=" + getSize() + "]";
	}
}
