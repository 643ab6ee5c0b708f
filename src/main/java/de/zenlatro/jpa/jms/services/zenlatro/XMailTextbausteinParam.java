package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Liest (save false) oder speichert (save true) die vom Client gehaltenen Textbaustein-Definitionen. Auf ein Lesen
 * antwortet der Client mit den Definitionen, dem aktuellen Benutzer und den Namen und Webfarben der Benutzer.
 */
public class XMailTextbausteinParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean m_save;
	private MailTextBausteinConfig m_textbaustein = null;
	private ZenlatroUID m_user = ZenlatroUID.NullID();
	private boolean m_system_user = false;
	private final HashMap<ZenlatroUID, String> m_user_name_map = new HashMap<>();
	private final HashMap<ZenlatroUID, String> m_user_web_color_map = new HashMap<>();

	public XMailTextbausteinParam(boolean save) {
		m_save = save;
	}

	public boolean IsSave() {
		return m_save;
	}

	public XMailTextbausteinParam SetTextbaustein(MailTextBausteinConfig config) {
		m_textbaustein = config;
		return this;
	}

	public MailTextBausteinConfig GetTextbaustein() {
		return m_textbaustein;
	}

	public ZenlatroUID GetUser() {
		return m_user;
	}

	/** Der aktuelle Benutzer und ob er die System-Textbausteine (aller Benutzer) bearbeiten darf */
	public void SetUser(ZenlatroUID user, boolean system_user) {
		m_user = user;
		m_system_user = system_user;
	}

	public boolean IsSystemUser() {
		return m_system_user;
	}

	/** Benutzer zu Name */
	public HashMap<ZenlatroUID, String> GetUserNameMap() {
		return m_user_name_map;
	}

	/** Benutzer zu Webfarbe ("#rrggbb") */
	public HashMap<ZenlatroUID, String> GetUserWebColorMap() {
		return m_user_web_color_map;
	}
}
