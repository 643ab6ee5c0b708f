package com.aspose.email;

/** Stand-in for Aspose.Email's ContentDisposition (commercial library, not available): inline flag and file name. */
public class ContentDisposition {
	private final boolean m_inline;
	private final String m_filename;

	ContentDisposition(boolean inline, String filename) {
		m_inline = inline;
		m_filename = filename;
	}

	public boolean getInline() {
		return m_inline;
	}

	/** The attachment's file name, "" when none. */
	public String getFileName() {
		return m_filename;
	}
}
