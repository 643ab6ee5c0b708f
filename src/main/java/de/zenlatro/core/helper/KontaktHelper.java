/*
 * Validates that text holds exactly one strictly parsed mail address with a dotted domain.
 */
package de.zenlatro.core.helper;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

public class KontaktHelper {

	/** Eine syntaktisch gültige Adresse, "addr" oder "Name <addr>", mit Punkt in der Domain */
	public static boolean IsValidMailAddress(String text) {
		if (text == null || text.isBlank() || text.trim().matches(".*[,;]$"))
			return false;
		try {
			InternetAddress[] list = InternetAddress.parse(text.trim(), true);
			if (list.length != 1)
				return false;
			list[0].validate();
			String address = list[0].getAddress();
			int at = address.lastIndexOf('@');
			int dot = address.lastIndexOf('.');
			return at > 0 && dot > at + 1 && dot < address.length() - 1;
		} catch (AddressException e) {
			return false;
		}
	}
}
