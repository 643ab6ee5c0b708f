/*
 * Holds one mail UID, fixed at construction, and a list that starts empty and is reached only
 * through getBausteinList.
 */
package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Fragt den Client nach den für eine Mail ausgewerteten Textbausteinen (Textbaustein-Menü des Editors) */
public class XMailTextPasteParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_mail_uid;
	private final ArrayList<MailTextBausteinConfig.MailTextPaste> m_baustein_list = new ArrayList<>();

	public XMailTextPasteParam(ZenlatroUID mail_uid) {
		m_mail_uid = mail_uid;
	}

	/**
	 * Returns the field itself, not a copy, so entries added by callers stay in this object and
	 * are serialized with it.
	 */
	public List<MailTextBausteinConfig.MailTextPaste> getBausteinList() {
		return m_baustein_list;
	}
}
