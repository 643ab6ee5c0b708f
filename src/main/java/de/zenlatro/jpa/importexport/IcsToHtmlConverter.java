/*
 * Turns iCalendar text into an HTML preview page. Each VEVENT becomes a list of label/value rows,
 * and all events go together to ContentLine.Page. Lines inside sub-components nested in an event
 * are skipped by tracking BEGIN/END depth. Times are shown in the system's default zone.
 */
package de.zenlatro.jpa.importexport;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Kalender-Anhang (iCalendar, VEVENT) als HTML-Seite für die Vorschau. */
public class IcsToHtmlConverter {

	private static final DateTimeFormatter ICS_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter ICS_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

	public static String ConvertCalendarToHtml(String icsText) throws IOException {
		List<List<String[]>> events = new ArrayList<>();
		List<String[]> rows = null;
		String title = "Termin";
		// Depth of open sub-components inside the current event; only lines at depth zero become
		// rows.
		int nested = 0;
		for (ContentLine line : ContentLine.Parse(icsText)) {
			if (line.m_name.equals("BEGIN") && line.m_value.equalsIgnoreCase("VEVENT")) {
				rows = new ArrayList<>();
			} else if (line.m_name.equals("END") && line.m_value.equalsIgnoreCase("VEVENT") && rows != null) {
				events.add(rows);
				rows = null;
			} else if (rows != null && line.m_name.equals("BEGIN")) {
				nested++;
			} else if (rows != null && line.m_name.equals("END") && nested > 0) {
				nested--;
			} else if (rows != null && nested == 0) {
				switch (line.m_name) {
					case "SUMMARY" -> {
						// Index 0 puts the title row first, even when DTSTART came earlier in the
						// event.
						rows.add(0, new String[] { "Titel", line.Text() });
						// events is still empty while the first event is open, so only the first
						// event's SUMMARY sets the page title; without one it stays "Termin".
						title = events.isEmpty() ? line.Text() : title;
					}
					case "DTSTART" -> rows.add(new String[] { "Beginn", Datum(line) });
					case "DTEND" -> rows.add(new String[] { "Ende", Datum(line) });
					case "LOCATION" -> rows.add(new String[] { "Ort", line.Text() });
					case "ORGANIZER" -> rows.add(new String[] { "Organisator", Person(line) });
					case "ATTENDEE" -> rows.add(new String[] { "Teilnehmer", Person(line) });
					case "DESCRIPTION" -> rows.add(new String[] { "Beschreibung", line.Text() });
					default -> { }
				}
			}
		}
		if (events.isEmpty()) {
			throw new IOException("Kein Termin (VEVENT) gefunden");
		}
		return ContentLine.Page(title, "Kalenderereignis", events);
	}

	/** Datum (VALUE=DATE) oder Zeit (UTC mit Z, mit TZID oder lokal) in der lokalen Zeitzone. */
	private static String Datum(ContentLine line) {
		String value = line.m_value.trim();
		// Eight characters is the date-only yyyyMMdd form, shown as day.month.year with no time.
		if (value.length() == 8) {
			return LocalDate.parse(value, ICS_DATE).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		}
		LocalDateTime time = LocalDateTime.parse(value.replace("Z", ""), ICS_TIME);
		ZoneId zone = ZoneId.systemDefault();
		// A trailing Z selects UTC, otherwise a known TZID, otherwise the system zone; the result
		// is then shifted into the system zone.
		if (value.endsWith("Z")) {
			zone = ZoneOffset.UTC;
		} else if (ZoneId.getAvailableZoneIds().contains(line.Param("TZID"))) {
			zone = ZoneId.of(line.Param("TZID"));
		}
		return time.atZone(zone).withZoneSameInstant(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
	}

	/** "Name <adresse>" aus CN und mailto:-Wert. */
	private static String Person(ContentLine line) {
		// Drops a leading mailto: in any case; a blank CN leaves just the address.
		String address = line.Text().replaceFirst("(?i)^mailto:", "");
		String name = line.Param("CN");
		return name.isBlank() ? address : name + " <" + address + ">";
	}
}
