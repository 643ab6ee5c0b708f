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
 * Asks the client about the sender and recipient addresses of a mail (contact, own account, public key, phones).
 * The addresses travel as strings; the client answers with the same object, filled.
 */
public class XMailKontaktAnfrageParam implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The client's answer for one address. */
	public static class XMailAddress implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String m_mail_address;
		private final String m_display_name;
		private String m_real_name;
		private ZenlatroUID m_address_uid = ZenlatroUID.NullID();
		private boolean m_eigene = false;
		private boolean m_public_key_present = false;
		private final LinkedHashMap<String, Boolean> m_phones = new LinkedHashMap<>();

		/** The real name starts as the display name, or the address without one. */
		public XMailAddress(String mail_address, String display_name) {
			m_mail_address = mail_address;
			m_display_name = display_name;
			m_real_name = display_name.isBlank() ? mail_address : display_name;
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

		public String get_real_name() {
			return m_real_name;
		}

		public void SetRealName(String real_name) {
			m_real_name = real_name;
		}

		/** Valid when the address belongs to a known contact. */
		public ZenlatroUID GetAddressUID() {
			return m_address_uid;
		}

		public void SetAddressUID(ZenlatroUID address_uid) {
			m_address_uid = address_uid;
		}

		/** One of the user's own accounts. */
		public boolean IsEigene() {
			return m_eigene;
		}

		public void SetEigene(boolean eigene) {
			m_eigene = eigene;
		}

		public boolean is_public_key_present() {
			return m_public_key_present;
		}

		public void AddPhone(String number, boolean mobil) {
			m_phones.put(number, mobil);
		}

		/** The first max phone numbers, number to true for mobile. */
		public Map<String, Boolean> GetPhones(int max) {
			Map<String, Boolean> phones = new LinkedHashMap<>();
			for (Map.Entry<String, Boolean> phone : m_phones.entrySet()) {
				if (phones.size() >= max)
					break;
				phones.put(phone.getKey(), phone.getValue());
			}
			return phones;
		}

		private String GetKey(boolean display_form) {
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
		m_sender_list.add(new XMailAddress(address.getAddress(), address.getDisplayName()));
	}

	public void AddMailEmpfängerAddress(MailAddress address) {
		m_empfaenger_list.add(new XMailAddress(address.getAddress(), address.getDisplayName()));
	}

	public List<XMailAddress> GetSenderMailAddressList() {
		return m_sender_list;
	}

	public List<XMailAddress> GetEmpfängerMailAddressList() {
		return m_empfaenger_list;
	}

	/**
	 * The addresses by lower-case key: with display_form "name <address>" as
	 * AsposeMailFunctions.GetMailAddressDisplayAndName builds it, else the bare address.
	 */
	public static HashMap<String, XMailAddress> GetNameMailaddressMap(List<XMailAddress> list, boolean display_form) {
		HashMap<String, XMailAddress> map = new HashMap<>();
		for (XMailAddress address : list)
			map.put(address.GetKey(display_form), address);
		return map;
	}
}
