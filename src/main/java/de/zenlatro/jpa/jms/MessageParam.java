package de.zenlatro.jpa.jms;

/** The fixed JMS queue names of the Zenlatro services. */
public class MessageParam {

	/** Request queue of the mail viewer service. */
	public static String QueueMailViewer() {
		return "zenlatro.mailviewer";
	}

	/** Request queue of the spell service. */
	public static String QueueSpell() {
		return "zenlatro.spell";
	}

	/** Request queue of the Zenlatro client. */
	public static String QueueZenlatroClient() {
		return "zenlatro.client";
	}

	/** Response queue of the Zenlatro client (replies matched by correlation id). */
	public static String QueueZenlatroClientResponse() {
		return "zenlatro.client.response";
	}
}
