package de.zenlatro.jpa.importexport;

import static org.junit.jupiter.api.Assertions.*;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class ConverterTest {

	@Test
	void VCardToHtml() throws Exception {
		String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Muster;Max;;;\r\nFN:Max Muster\r\nORG:Muster\\, Sohn & Co\r\n"
				+ "TEL;TYPE=work:+49 30 1234\r\nEMAIL:max@exam\r\n ple.com\r\nADR;TYPE=home:;;Weg 1;Berlin;;10115;DE\r\nEND:VCARD\r\n";
		String html = VCardToHtmlConverter.ConvertVCardToHtml(vcf);
		assertTrue(html.contains("<h1>Kontaktinformation</h1>"));
		assertTrue(html.contains("<title>Max Muster</title>"));
		assertTrue(html.contains("Telefon (work)</b></td><td>+49 30 1234"));
		assertTrue(html.contains("max@example.com"));
		assertTrue(html.contains("Muster, Sohn &amp; Co"));
		assertTrue(html.contains("Weg 1<br>10115 Berlin<br>DE"));
		assertThrows(Exception.class, () -> VCardToHtmlConverter.ConvertVCardToHtml("kein vcard"));
	}

	@Test
	void CalendarToHtml() throws Exception {
		String ics = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:Besprechung\r\nDTSTART:20240131T130000Z\r\n"
				+ "LOCATION:Raum 3\\, EG\r\nORGANIZER;CN=\"Erika: Muster\":mailto:erika@example.com\r\n"
				+ "DESCRIPTION:Zeile1\\nZeile2\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		String html = IcsToHtmlConverter.ConvertCalendarToHtml(ics);
		String beginn = ZonedDateTime.of(2024, 1, 31, 13, 0, 0, 0, ZoneId.of("UTC"))
				.withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
		assertTrue(html.contains("<h1>Kalenderereignis</h1>"));
		assertTrue(html.contains("Besprechung"));
		assertTrue(html.contains(beginn));
		assertTrue(html.contains("Raum 3, EG"));
		assertTrue(html.contains("Erika: Muster &lt;erika@example.com&gt;"));
		assertTrue(html.contains("Zeile1<br>Zeile2"));
		assertThrows(Exception.class, () -> IcsToHtmlConverter.ConvertCalendarToHtml("BEGIN:VCALENDAR\r\nEND:VCALENDAR"));
	}
}
