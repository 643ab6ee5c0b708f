package de.zenlatro.jpa.mail.service;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;

/**
 * Eine Aufgabe für den Mailviewer-Dienst (ObjectMessage auf seiner Queue). Der Client baut sie mit Aufgabe und
 * Dokument und setzt, was die Aufgabe braucht: StartDoc Pfad, schreibgeschützt und Reader-Typ; ExportDoc Pfad (Ziel);
 * InsertString Text; StartFile nur Pfad (Dokument NullID).
 */
public class MailViewerParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Task {
		StartDoc, ShowDoc, CloseDoc, FreeDoc, SaveDoc, PrintDoc, ExportDoc, GetDocStatus, InsertString, StartFile
	}

	/** Fenster für StartDoc; MailReader (oder null) öffnet den Reader */
	public enum ReaderTyp {
		MailReader, MailEditor, MailOnlyEditor
	}

	private final Task m_task;
	private final ZenlatroUID m_doc_uid;
	private String m_file_path = "";
	private Boolean m_read_only = Boolean.FALSE;
	private ReaderTyp m_reader_typ = ReaderTyp.MailReader;
	private String m_insert_string = "";

	public MailViewerParam(Task task, ZenlatroUID doc_uid) {
		m_task = task;
		m_doc_uid = doc_uid;
	}

	public MailViewerParam SetFilePath(String file_path) {
		m_file_path = file_path;
		return this;
	}

	public MailViewerParam SetReadOnly(boolean read_only) {
		m_read_only = read_only;
		return this;
	}

	public MailViewerParam SetReaderTyp(ReaderTyp reader_typ) {
		m_reader_typ = reader_typ;
		return this;
	}

	public MailViewerParam SetInsertString(String text) {
		m_insert_string = text;
		return this;
	}

	public Task GetTask() {
		return m_task;
	}

	public ZenlatroUID GetDocUID() {
		return m_doc_uid;
	}

	public String GetFilePath() {
		return m_file_path;
	}

	public Boolean GetReadOnly() {
		return m_read_only;
	}

	public ReaderTyp GetReaderType() {
		return m_reader_typ;
	}

	public String GetInsertString() {
		return m_insert_string;
	}
}
