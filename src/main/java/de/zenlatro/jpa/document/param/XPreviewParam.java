package de.zenlatro.jpa.document.param;

import java.io.File;
import java.io.Serializable;

/** Auftrag für eine Vorschau: die ersten pages Seiten von source als Vorschau-Zip nach target_zip. */
public class XPreviewParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private final File m_source;
	private final File m_target_zip;
	private final int m_pages;
	private boolean m_high_priority = false;

	public XPreviewParam(File source, File target_zip, int pages) {
		m_source = source;
		m_target_zip = target_zip;
		m_pages = pages;
	}

	public void SetHighPriority() {
		m_high_priority = true;
	}
}
