package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Reads (save false) or saves (save true) the text block definitions kept by the client. The client answers a read
 * with the definitions, the current user and the users' names and web colours.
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

	/** The current user and whether it may edit the system (all users') text blocks. */
	public void SetUser(ZenlatroUID user, boolean system_user) {
		m_user = user;
		m_system_user = system_user;
	}

	public boolean IsSystemUser() {
		return m_system_user;
	}

	/** User to name. */
	public HashMap<ZenlatroUID, String> GetUserNameMap() {
		return m_user_name_map;
	}

	/** User to web colour ("#rrggbb"). */
	public HashMap<ZenlatroUID, String> GetUserWebColorMap() {
		return m_user_web_color_map;
	}
}
