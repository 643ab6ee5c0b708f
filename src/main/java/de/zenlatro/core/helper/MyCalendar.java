/*
 * Wraps a local date-time fixed at creation and formats it in two German display patterns.
 */
package de.zenlatro.core.helper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Zeitpunkt mit den deutschen Anzeigeformen */
public class MyCalendar {
	private static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter DATUM_UM_ZEIT_UHR = DateTimeFormatter.ofPattern("dd.MM.yyyy 'um' HH:mm 'Uhr'");

	private final LocalDateTime m_time;

	/**
	 * Because the constructor is private, instances come only from currentDateTime, which captures
	 * the current local time from the system clock.
	 */
	private MyCalendar(LocalDateTime time) {
		m_time = time;
	}

	public static MyCalendar currentDateTime() {
		return new MyCalendar(LocalDateTime.now());
	}

	/** "dd.MM.yyyy" */
	public String GetDatum() {
		return m_time.format(DATUM);
	}

	/** "dd.MM.yyyy um HH:mm Uhr" */
	public String GetDatumUmZeitUhr() {
		return m_time.format(DATUM_UM_ZEIT_UHR);
	}
}
