package com.aspose.email;

/** Stand-in für ContentDisposition aus Aspose.Email (kommerziell, nicht verfügbar): Inline-Flag und Dateiname */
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

	/** Dateiname des Anhangs, "" wenn keiner */
	public String getFileName() {
		return m_filename;
	}
}
