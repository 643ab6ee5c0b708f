package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/** Fragt den Client nach den anhängbaren Dokumenten der Akte der Mail */
public class XMailAnhangAuswahlParam implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Ein auswählbares Dokument */
	public static class AuswahlDokument implements Serializable {
		private static final long serialVersionUID = 1L;

		private final ZenlatroUID m_doc_uid;
		private final String m_bezeichnung;
		private final String m_suffix;
		private final Date m_date;

		/** Endung ohne Punkt */
		public AuswahlDokument(ZenlatroUID doc_uid, String bezeichnung, String suffix, Date date) {
			m_doc_uid = doc_uid;
			m_bezeichnung = bezeichnung;
			m_suffix = suffix;
			m_date = date;
		}

		public ZenlatroUID GetDocUID() {
			return m_doc_uid;
		}

		public String GetBezeichnung() {
			return m_bezeichnung;
		}

		public String GetSuffix() {
			return m_suffix;
		}

		public Date GetDate() {
			return m_date;
		}
	}

	private final ZenlatroUID m_mail_uid;
	private final boolean m_alle_dokumente;
	private final HashMap<ZenlatroUID, AuswahlDokument> m_uid_anhang_map = new HashMap<>();

	/** alle_dokumente: auch Dokumente, die schon an der Mail hängen (der Viewer fragt mit false) */
	public XMailAnhangAuswahlParam(ZenlatroUID mail_uid, boolean alle_dokumente) {
		m_mail_uid = mail_uid;
		m_alle_dokumente = alle_dokumente;
	}

	public HashMap<ZenlatroUID, AuswahlDokument> GetUidAnhangMap() {
		return m_uid_anhang_map;
	}
}
