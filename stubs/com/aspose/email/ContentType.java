package com.aspose.email;

/** Stand-in für ContentType aus Aspose.Email (kommerziell, nicht verfügbar): Medientyp und Zeichensatz eines Teils */
public class ContentType {
	private final String m_media_type;
	private final String m_charset;

	ContentType(String media_type, String charset) {
		m_media_type = media_type.toLowerCase();
		m_charset = charset;
	}

	/** type/subtype, kleingeschrieben */
	public String getMediaType() {
		return m_media_type;
	}

	/** charset-Parameter, "US-ASCII" wenn er fehlt (MIME-Vorgabe) */
	public String getCharSet() {
		return m_charset == null || m_charset.isBlank() ? "US-ASCII" : m_charset;
	}
}
