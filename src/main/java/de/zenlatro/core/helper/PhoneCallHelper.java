package de.zenlatro.core.helper;

/**
 * Anruf: übergibt die Nummer als tel:-URL an den Desktop.
 */
public class PhoneCallHelper {

	/**
	 * For example, " +49 (0)30 123-45" is dialled as "+4903012345".
	 */
	public static void Call(String phone) throws Exception {
		// nur Ziffern und ein führendes '+'
		String number = phone.strip().replaceAll("(?!^\\+)\\D", "");
		ZenlatroDesktopHelper.Open("tel:" + number);
	}
}
