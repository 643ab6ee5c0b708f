package com.aspose.email;

/** Stand-in for Aspose.Email's ContentType (commercial library, not available): media type and charset of a part. */
public class ContentType {
	private final String m_media_type;
	private final String m_charset;

	ContentType(String media_type, String charset) {
		m_media_type = media_type.toLowerCase();
		m_charset = charset;
	}

	/** type/subtype, lower case. */
	public String getMediaType() {
		return m_media_type;
	}

	/** charset parameter, "US-ASCII" when missing (the MIME default). */
	public String getCharSet() {
		return m_charset == null || m_charset.isBlank() ? "US-ASCII" : m_charset;
	}
}
