package de.zenlatro.core.config;

import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.spell.SpellCheck;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save/load round trips of the settings stores in a temporary work folder. */
class ConfigStoresTest {
	@TempDir
	Path m_dir;

	@BeforeEach
	void SetWorkDir() throws Exception {
		System.setProperty("zenlatro.workdir", m_dir.toString());
		// forget the singleton, as after a restart
		var field = MailViewerConfig.class.getDeclaredField("m_config");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	void LocalConfigWritesDefaultsAndReadsKeys() throws Exception {
		LocalConfig.LoadConfig();
		Path file = m_dir.resolve("local_config.properties");
		assertTrue(Files.readString(file).contains("JMS_BROKER_URL"));
		assertEquals("tcp://localhost:61616", LocalConfig.GetKey(LocalConfig.JMS_BROKER_URL));

		assertFalse(LocalConfig.IsKey("MAILVIEWER_WAITTIME_START"));
		assertEquals(0, LocalConfig.GetInt("MAILVIEWER_WAITTIME_START"));

		Files.writeString(file, "TEST_DELAY=4500\nDEBUG=true\nanna@example.org=DEBUG_SIGN\n");
		LocalConfig.LoadConfig();
		assertEquals(4500, LocalConfig.GetInt("TEST_DELAY"));
		assertTrue(LocalConfig.IsDebug());
		assertEquals("DEBUG_SIGN", LocalConfig.GetKey("anna@example.org"));
		LocalConfig.SetKey(LocalConfig.DEBUG, "false");
	}

	@Test
	void MailViewerConfigRoundTripAndCopy() throws Exception {
		MailViewerConfig config = MailViewerConfig.GetConfig();
		assertTrue(new File(m_dir.toFile(), "mailviewer_config.json").exists());
		assertTrue(config.IsDefaultIntern());
		assertTrue(config.IsDefaultExtern());

		MailViewerConfig copy = config.Copy();
		copy.intern.SetFontSize(20);
		copy.SetExternWieIntern();
		copy.link_vorschlag_list.add(new Tuple<>("https://zenlatro.de", "Zenlatro"));
		copy.SetDefaultSpellLang(SpellCheck.Lang.en_GB);
		copy.useMailViewer = MailViewerConfig.UseMailViewer.OnlyZenlatroMail;
		assertEquals(14, config.intern.GetFontSize());
		assertTrue(config.link_vorschlag_list.isEmpty());

		config.CopyFrom(copy);
		copy.intern.SetFontSize(30);
		MailViewerConfig.SaveConfig();
		SetWorkDir();

		MailViewerConfig loaded = MailViewerConfig.GetConfig();
		assertNotSame(config, loaded);
		assertEquals(20, loaded.intern.GetFontSize());
		assertFalse(loaded.IsDefaultIntern());
		assertFalse(loaded.IsDefaultExtern());
		assertTrue(loaded.IsExternWieIntern());
		assertEquals("Zenlatro", loaded.link_vorschlag_list.get(0).m_second);
		assertEquals(SpellCheck.Lang.en_GB, loaded.GetDefaultSpellLang());
		assertEquals(MailViewerConfig.UseMailViewer.OnlyZenlatroMail, loaded.useMailViewer);
	}

	@Test
	void AnsichtConfigWindowRectRoundTrip() {
		AnsichtConfig.SetAnsichtConfigFile("mailansicht_config.xml");
		assertNull(AnsichtConfig.GetWindowRect("MailViewer"));
		AnsichtConfig.SetWindowRect("MailViewer", 10.5, 20, 800, 600);
		AnsichtConfig.SaveAnsichtConfig();

		AnsichtConfig.SetAnsichtConfigFile("mailansicht_config.xml");
		assertArrayEquals(new double[] {10.5, 20, 800, 600}, AnsichtConfig.GetWindowRect("MailViewer"));
	}
}
