package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.Objects;

/**
 * Eine Kontaktadresse. Viewer an Client: "diese Adresse als Kontakt übernehmen" (uid = die Mail). Client an
 * Dienst: die Adresse gehört jetzt zum Kontakt GetAddressUID(). Auch ein Treffer von XMailKontaktQueryParam.
 */
public class XMailKontaktUebernehmenParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public String m_address;
	public String m_display_name;
	private String m_real_name = "";
	private final ZenlatroUID m_mail_uid;
	private ZenlatroUID m_address_uid = ZenlatroUID.NullID();

	/** uid: die Mail, NullID oder (bei fester Adresse) der Kontakt; die Adress-UID ist anfangs diese uid */
	public XMailKontaktUebernehmenParam(ZenlatroUID uid, String address, String display_name) {
		m_mail_uid = uid;
		m_address_uid = uid;
		m_address = address == null ? "" : address;
		m_display_name = display_name == null ? "" : display_name;
	}

	public String GetAddress() {
		return m_address;
	}

	public String GetDisplayName() {
		return m_display_name;
	}

	public String GetRealName() {
		return m_real_name;
	}

	public void SetRealName(String real_name) {
		m_real_name = real_name == null ? "" : real_name;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public ZenlatroUID GetAddressUID() {
		return m_address_uid;
	}

	public void SetAddressUID(ZenlatroUID address_uid) {
		m_address_uid = address_uid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XMailKontaktUebernehmenParam other && m_address.equals(other.m_address)
				&& m_display_name.equals(other.m_display_name) && m_real_name.equals(other.m_real_name)
				&& Objects.equals(m_mail_uid, other.m_mail_uid) && Objects.equals(m_address_uid, other.m_address_uid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_address, m_display_name, m_real_name, m_mail_uid, m_address_uid);
	}
}
