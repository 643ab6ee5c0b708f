package de.zenlatro.jpa.jms.services.zenlatro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Sucht in den Kontakten des Clients nach (einem Teil) einer Adresse oder eines Namens; Antwort sind die Treffer */
public class XMailKontaktQueryParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String m_address;
	private final String m_real_name;
	private final ArrayList<XMailKontaktUebernehmenParam> m_result_list = new ArrayList<>();

	public XMailKontaktQueryParam(String address, String real_name) {
		m_address = address;
		m_real_name = real_name;
	}

	public String GetAddress() {
		return m_address;
	}

	public String GetRealName() {
		return m_real_name;
	}

	public List<XMailKontaktUebernehmenParam> GetResultList() {
		return m_result_list;
	}
}
