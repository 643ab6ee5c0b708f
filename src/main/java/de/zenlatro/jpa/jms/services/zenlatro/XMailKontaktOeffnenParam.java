package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;

/** Lässt den Client einen Kontakt (Person) in Zenlatro öffnen; er antwortet, ob das geklappt hat */
public class XMailKontaktOeffnenParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_address_uid;
	private final boolean m_success;

	public XMailKontaktOeffnenParam(ZenlatroUID address_uid) {
		this(address_uid, false);
	}

	public XMailKontaktOeffnenParam(ZenlatroUID address_uid, boolean success) {
		m_address_uid = address_uid;
		m_success = success;
	}

	public ZenlatroUID GetAddressUID() {
		return m_address_uid;
	}

	public boolean IsSuccess() {
		return m_success;
	}
}
