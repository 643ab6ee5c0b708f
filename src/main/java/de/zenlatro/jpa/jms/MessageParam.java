package de.zenlatro.jpa.jms;

/** Die festen JMS-Queue-Namen der Zenlatro-Dienste */
public class MessageParam {

	/** Anfrage-Queue des Mailviewer-Dienstes */
	public static String QueueMailViewer() {
		return "zenlatro.mailviewer";
	}

	/** Anfrage-Queue des Rechtschreibdienstes */
	public static String QueueSpell() {
		return "zenlatro.spell";
	}

	/** Anfrage-Queue des Zenlatro-Clients */
	public static String QueueZenlatroClient() {
		return "zenlatro.client";
	}

	/** Antwort-Queue des Zenlatro-Clients (Antworten über die Correlation-ID zugeordnet) */
	public static String QueueZenlatroClientResponse() {
		return "zenlatro.client.response";
	}
}
