/*
 * Wraps an input stream as a named multipart body and reports the length set on it, which is -1
 * until setLength is called.
 */
package com.evrovex.we_linked.utils;

import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.InputStream;

/**
 * An InputStreamBody whose length is known, so the multipart upload can state it.
 */
public class MyInputStreamBody extends InputStreamBody {

	private long length = -1;

	public MyInputStreamBody(InputStream in, String filename) {
		super(in, filename);
	}

	/**
	 * Must match the number of bytes the stream yields, since this is the length reported for the
	 * part.
	 */
	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public long getContentLength() {
		return length;
	}
}
