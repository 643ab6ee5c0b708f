package com.aspose.email;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Stand-in für MailAddress aus Aspose.Email (kommerziell, nicht verfügbar): eine Adresse mit Anzeigename,
 * tolerant geparst (fehlerhafte Adressen aus einer Mail bleiben wie geschrieben). Gleich, wenn die Adresse ohne
 * Groß-/Kleinschreibung gleich ist.
 */
public class MailAddress {
	private final String m_address;
	private String m_display_name;

	/** Parst "Name <addr>" oder "addr"; lässt sich der Text nicht parsen, wird er als Adresse behalten */
	public MailAddress(String text) {
		String address = text.trim();
		String display = null;
		try {
			InternetAddress[] list = InternetAddress.parseHeader(text, false);
			if (list.length == 1) {
				address = list[0].getAddress();
				display = list[0].getPersonal() == null ? "" : list[0].getPersonal();
			}
		} catch (AddressException e) {
			// bleibt wie geschrieben
		}
		int lt = text.lastIndexOf('<');
		if (display == null && lt >= 0 && text.trim().endsWith(">")) {
			// Name mit Sonderzeichen ohne Anführungszeichen: Müller, Hans <hans@x.de>
			display = text.substring(0, lt).trim().replaceAll("^\"|\"$", "");
			address = text.substring(lt + 1, text.lastIndexOf('>')).trim();
		}
		m_address = address == null ? "" : address;
		m_display_name = display == null ? "" : display;
	}

	public MailAddress(String address, String display_name) {
		m_address = address == null ? "" : address.trim();
		m_display_name = display_name == null ? "" : display_name;
	}

	static MailAddress Of(InternetAddress address) {
		return new MailAddress(address.getAddress(), address.getPersonal());
	}

	InternetAddress ToInternetAddress() {
		InternetAddress address = new InternetAddress();
		address.setAddress(m_address);
		try {
			if (!m_display_name.isEmpty())
				address.setPersonal(m_display_name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return address;
	}

	public String getAddress() {
		return m_address;
	}

	/** Personenname, "" wenn keiner */
	public String getDisplayName() {
		return m_display_name;
	}

	public void setDisplayName(String display_name) {
		m_display_name = display_name == null ? "" : display_name;
	}

	/** Die Adresse wie geschrieben: `"Name" <addr>` (wo nötig in Anführungszeichen) oder `addr` */
	@Override
	public String toString() {
		return m_display_name.isEmpty() ? m_address : ToInternetAddress().toUnicodeString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MailAddress && ((MailAddress) o).m_address.equalsIgnoreCase(m_address);
	}

	@Override
	public int hashCode() {
		return m_address.toLowerCase(Locale.ROOT).hashCode();
	}
}
