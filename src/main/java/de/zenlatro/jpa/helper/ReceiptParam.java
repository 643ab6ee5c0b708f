package de.zenlatro.jpa.helper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lesebestätigung einer Mail, vom Client in XMailInformationParam geliefert: Status der angeforderten
 * Bestätigung (eingehend) und je Empfänger, ob eine Bestätigung eingegangen ist (ausgehend).
 */
public class ReceiptParam implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ReceiptStatus { REQUESTED, SENT, IGNORED }

	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;
		private final ReceiptStatus m_status;

		Info(ReceiptStatus status) {
			m_status = status;
		}

		public ReceiptStatus GetStatus() {
			return m_status;
		}
	}

	private final Info m_info;
	private final LinkedHashMap<String, Boolean> m_receipts_received = new LinkedHashMap<>();

	public ReceiptParam(ReceiptStatus status) {
		m_info = new Info(status);
	}

	public Info GetInfo() {
		return m_info;
	}

	/** Empfänger → Bestätigung erhalten; der Client füllt die Map. */
	public Map<String, Boolean> GetReceiptsReceivedMap() {
		return m_receipts_received;
	}
}
