/*
 * Checks that a font choice is written to mail_font_config.xml in the working directory named by
 * the zenlatro.workdir property and read back unchanged. When it is loaded again, only
 * GetAuswahlList narrows the list to installed fonts.
 */
package de.zenlatro.param;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontAuswahlParamTest {
	@TempDir
	Path m_dir;

	@Test
	void ChoiceIsSavedAndFiltersInstalledFonts() {
		// The property is set before the first GetAuswahl call. Before anything is saved, the
		// default list is expected to contain Arial.
		System.setProperty("zenlatro.workdir", m_dir.toString());
		assertTrue(FontAuswahlParam.GetAuswahl().GetFontList().contains("Arial"));

		FontAuswahlParam auswahl = new FontAuswahlParam();
		auswahl.SetFontList(List.of("Nunito", "Arial", "Not Installed"));
		assertTrue(auswahl.SaveAuswahl());
		assertTrue(Files.exists(m_dir.resolve("mail_font_config.xml")));

		FontAuswahlParam loaded = FontAuswahlParam.GetAuswahl();
		// The stored list keeps "Not Installed", so nothing is filtered on save or load.
		assertEquals(List.of("Nunito", "Arial", "Not Installed"), loaded.GetFontList());
		// nur installierte Schriften bleiben, in der installierten Reihenfolge
		assertEquals(List.of("Arial", "Nunito"), loaded.GetAuswahlList(List.of("Arial", "Courier", "Nunito")));
	}
}
