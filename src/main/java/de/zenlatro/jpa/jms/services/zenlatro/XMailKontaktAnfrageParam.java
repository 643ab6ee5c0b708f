package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.mail.AsposeMailFunctions;

import com.aspose.email.MailAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragt den Client nach den Absender- und Empfängeradressen einer Mail (Kontakt, eigenes Konto, Public Key, Telefone).
 * Die Adressen gehen als Strings; der Client antwortet mit demselben Objekt, ausgefüllt.
 */
public class XMailKontaktAnfrageParam implements Serializable {
	/**
	 * Fixed, so client and viewer can exchange instances after changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/** Antwort des Clients zu einer Adresse */
	public static class XMailAddress implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String m_mail_address;
		private final String m_display_name;
		private String m_real_name;
		/**
		 * Stays NullID while the address belongs to no known contact.
		 */
		private ZenlatroUID m_address_uid = ZenlatroUID.NullID();
		private boolean m_eigene = false;
		private boolean m_public_key_present = false;
		/**
		 * Insertion order makes GetPhones(max) return the first numbers added. Adding a number
		 * again updates its mobile flag and keeps its place.
		 */
		private final LinkedHashMap<String, Boolean> m_phones = new LinkedHashMap<>();

		/** Der echte Name ist anfangs der Anzeigename (leer ohne ihn) */
		public XMailAddress(String mail_address, String display_name) {
			m_mail_address = mail_address;
			m_display_name = display_name;
			m_real_name = display_name;
		}

		public String GetMailAddress() {
			return m_mail_address;
		}

		public String get_mail_address() {
			return m_mail_address;
		}

		public String GetRealName() {
			return m_real_name;
		}

		/** Für Menüs und Listen: der echte Name, ohne ihn die Adresse */
		public String get_real_name() {
			// Unlike GetRealName, this falls back to the address when the real name is blank.
			return AsposeMailFunctions.GetMailAddressDisplayOrName(new MailAddress(m_mail_address, m_real_name));
		}

		public void SetRealName(String real_name) {
			m_real_name = real_name;
		}

		/** Gültig, wenn die Adresse zu einem bekannten Kontakt gehört */
		public ZenlatroUID GetAddressUID() {
			return m_address_uid;
		}

		public void SetAddressUID(ZenlatroUID address_uid) {
			m_address_uid = address_uid;
		}

		/** Eines der eigenen Konten des Benutzers */
		public boolean IsEigene() {
			return m_eigene;
		}

		public void SetEigene(boolean eigene) {
			m_eigene = eigene;
		}

		public boolean is_public_key_present() {
			return m_public_key_present;
		}

		public void SetPublicKeyPresent(boolean public_key_present) {
			m_public_key_present = public_key_present;
		}

		public void AddPhone(String number, boolean mobil) {
			m_phones.put(number, mobil);
		}

		/** Die ersten max Telefonnummern, Nummer zu true für Mobil */
		public Map<String, Boolean> GetPhones(int max) {
			Map<String, Boolean> phones = new LinkedHashMap<>();
			for (Map.Entry<String, Boolean> phone : m_phones.entrySet()) {
				// Checked before each put, so there are at most max entries; max 0 or less gives
				// an empty map.
				if (phones.size() >= max)
					break;
				phones.put(phone.getKey(), phone.getValue());
			}
			return phones;
		}

		private String GetKey(boolean display_form) {
			// The display form uses the original display name, not the edited real name, so keys
			// do not change after SetRealName. Locale.ROOT keeps the lower-casing independent of
			// the user's locale.
			return display_form
					? AsposeMailFunctions.GetMailAddressDisplayAndName(new MailAddress(m_mail_address, m_display_name))
					: m_mail_address.toLowerCase(Locale.ROOT);
		}
	}

	private final ArrayList<XMailAddress> m_sender_list = new ArrayList<>();
	private final ArrayList<XMailAddress> m_empfaenger_list = new ArrayList<>();

	public XMailKontaktAnfrageParam() {
	}

	public void AddMailSenderAddress(MailAddress address) {
		// Only the address and display name are kept, as strings; the MailAddress itself is not
		// stored.
		m_sender_list.add(new XMailAddress(address.getAddress(), address.getDisplayName()));
	}

	public void AddMailEmpfängerAddress(MailAddress address) {
		m_empfaenger_list.add(new XMailAddress(address.getAddress(), address.getDisplayName()));
	}

	public List<XMailAddress> GetSenderMailAddressList() {
		// Returns the list itself, not a copy, so the client can fill its entries in place.
		return m_sender_list;
	}

	public List<XMailAddress> GetEmpfängerMailAddressList() {
		return m_empfaenger_list;
	}

	/**
	 * Die Adressen nach kleingeschriebenem Schlüssel: mit display_form "name <address>", wie
	 * AsposeMailFunctions.GetMailAddressDisplayAndName es bildet, sonst die reine Adresse.
	 */
	public static HashMap<String, XMailAddress> GetNameMailaddressMap(List<XMailAddress> list, boolean display_form) {
		HashMap<String, XMailAddress> map = new HashMap<>();
		for (XMailAddress address : list)
			map.put(address.GetKey(display_form), address);
		return map;
	}
}
