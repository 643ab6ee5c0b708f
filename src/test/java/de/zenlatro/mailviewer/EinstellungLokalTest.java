/*
 * Drives the settings dialog of a mail reader window the way a user would, through its menu and
 * buttons, with the client side played by MailViewerDriver.s_answer. The reader is opened once for
 * all tests. Before each test the fake client gets a fresh text-module store, s_store, which it
 * hands out on read requests and replaces on save requests. The tests then check what
 * "Uebernehmen" writes to mailviewer_config.json and to s_store, and that "Abbruch" leaves both
 * unchanged. After each test the handler is reset and any leftover modal dialogs are closed.
 */
package de.zenlatro.mailviewer;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Find;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Open;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import de.zenlatro.config.local.Config;
import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.config.MailTextBausteinConfig.MailTextBaustein;
import de.zenlatro.core.config.MailTextBausteinConfig.Textpos;
import de.zenlatro.core.config.MailViewerConfig;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.ItemListControl.ListItem;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.services.zenlatro.XMailTextbausteinParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.services.jms.mailviewer.MailViewerDriver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Der Einstellungsdialog, geöffnet über das Menü eines Lesefensters; die Textbausteine hält der Client. */
class EinstellungLokalTest {
	/**
	 * User ID the fake client reports as the current user, together with a display name.
	 */
	static final ZenlatroUID BENUTZER = new ZenlatroUID(399);
	static IMailViewer s_reader;
	/**
	 * Volatile because the answer handler writes it while Await polls it from the test thread.
	 */
	static volatile MailTextBausteinConfig s_store;

	@BeforeAll
	static void StartReader() throws Exception {
		MailViewerDriver.Start();
		s_reader = MailViewerDriver.Open(300, MailViewerDriver.Eml("einstellungen", "bob@example.org", "Hallo"), ReaderTyp.MailReader);
	}

	@BeforeEach
	void Client() {
		// A fresh default store per test, so modules saved by one test never reach the next. The
		// assertions below expect it to hold "Anrede" and "Grußformel".
		s_store = MailTextBausteinConfig.GetNewConfig();
		// der Client speichert die Textbausteine und liefert sie dem Systembenutzer
		MailViewerDriver.s_answer = r -> {
			// A save request replaces the store. Any other XMailTextbausteinParam is treated as a
			// read and gets the store, BENUTZER and its name. Other requests come back unchanged.
			if (r instanceof XMailTextbausteinParam p && p.IsSave())
				s_store = p.GetTextbaustein();
			else if (r instanceof XMailTextbausteinParam p) {
				p.SetTextbaustein(s_store).SetUser(BENUTZER, true);
				p.GetUserNameMap().put(BENUTZER, "Bea Bearbeiter");
			}
			return r;
		};
	}

	@AfterEach
	void Schliessen() throws Exception {
		// Back to an echo handler, so requests outside these tests find no stored modules.
		MailViewerDriver.s_answer = r -> r;
		// nach einem Fehlschlag offene Dialoge schließen
		Fx(() -> {
			// Iterates over a copy, because closing a stage removes it from Window.getWindows().
			for (Window window : List.copyOf(Window.getWindows()))
				if (window instanceof Stage stage && stage.getModality() != Modality.NONE)
					stage.close();
			// Closes a settings instance that is left open when a test failed before "Uebernehmen"
			// or "Abbruch".
			if (EinstellungLokal.m_instance != null)
				EinstellungLokal.m_instance.OnClose();
		});
	}

	@Test
	void UebernehmenSpeichertAbbrechenBehaeltDasAlte() throws Exception {
		Einstellungen();
		Fx(() -> {
			((ComboBox<?>) Find("InternCombo")).getSelectionModel().select(1); // Benutzerdefiniert
			Spinner<Integer> groesse = Find("InternSchriftGroesseInt");
			groesse.getValueFactory().setValue(18);
			Select("Anrede");
			((Button) Find("TextbauLoeschen")).fire();
		});
		CompletableFuture<Object> link = Klick("FxLinkNeuButton", "FxLinkEdit");
		Fx(() -> {
			((TextField) Find("FxBezeichnungEdit")).setText("Termine");
			((TextField) Find("FxLinkEdit")).setText("https://example.org/termine");
			((Button) Find("FxOkButton")).fire();
		});
		link.get(30, TimeUnit.SECONDS);
		Fx(() -> ((Button) Find("Uebernehmen")).fire());

		MailViewerConfig stored = new Gson().fromJson(Files.readString(ConfigFile()), MailViewerConfig.class);
		// Size 18 comes from the spinner above. Name, margin 0, line height 1.3 and colour are
		// what the selected custom style holds without further edits.
		assertEquals("Source Sans Pro 18 0 1.3 #000000", Style(stored.intern));
		assertEquals("https://example.org/termine Termine", stored.link_vorschlag_list.get(0).m_first + " "
				+ stored.link_vorschlag_list.get(0).m_second);
		assertEquals(1, stored.link_vorschlag_list.size());
		// The store reaches the client asynchronously, hence Await. Two default modules minus the
		// deleted "Anrede" leaves one.
		Await(() -> s_store.GetBausteinList().size() == 1, "Textbausteine gespeichert");
		assertEquals("Grußformel", s_store.GetBausteinList().get(0).getTextbaustein_name());

		// wieder geöffnet zeigt er das Gespeicherte; Abbrechen verwirft die Änderungen
		String before = Files.readString(ConfigFile());
		Einstellungen();
		Fx(() -> {
			Spinner<Integer> groesse = Find("InternSchriftGroesseInt");
			assertEquals(18, groesse.getValue());
			groesse.getValueFactory().setValue(20);
			((ListView<?>) Find("LinkList")).getSelectionModel().select(0);
			((Button) Find("FxLinkDeleteButton")).fire();
			((Button) Find("Abbruch")).fire();
		});
		assertEquals(before, Files.readString(ConfigFile()));
		// The in-memory config must also keep size 18 and the one link, not the discarded 20 or
		// the deletion.
		assertEquals(18, MailViewerConfig.GetConfig().intern.GetFontSize());
		assertEquals(1, MailViewerConfig.GetConfig().link_vorschlag_list.size());
	}

	/** Der Textbaustein-Dialog, wie ihn die Einstellungen öffnen */
	@Test
	void TextbausteinNeuOhneBenutzerUndBearbeitetMitPosition() throws Exception {
		Einstellungen();
		// neu, ohne "Benutzer" anzufassen: für alle
		CompletableFuture<Object> neu = Klick("TextbauNeu", "FxNameEdit");
		Fx(() -> {
			((TextField) Find("FxNameEdit")).setText("Hinweis");
			((TextArea) Find("FxScriptArea")).setText("Bitte beachten");
		});
		Ok(neu);
		// "Grußformel" (Ende) bearbeitet: nur der Text ändert sich
		Fx(() -> Select("Grußformel"));
		CompletableFuture<Object> bearbeiten = Klick("TextbauBearbeiten", "FxNameEdit");
		Fx(() -> ((TextArea) Find("FxScriptArea")).setText("Viele Grüße"));
		Ok(bearbeiten);
		Fx(() -> ((Button) Find("Uebernehmen")).fire());

		// Two default modules plus "Hinweis" gives 3; the edited "Grußformel" does not add one.
		Await(() -> s_store.GetBausteinList().size() == 3, "Textbausteine gespeichert");
		MailTextBaustein hinweis = Baustein("Hinweis"), gruss = Baustein("Grußformel");
		assertEquals(ZenlatroUID.NullID(), hinweis.getUser());
		assertEquals("Bitte beachten", hinweis.getTextbaustein_script());
		assertEquals("Viele Grüße", gruss.getTextbaustein_script());
		// Editing changes only the script; the module keeps its end position.
		assertEquals(Textpos.ENDPOS, gruss.getTextpos());
	}

	/** Einstellungen > "Einstellungen zum MailViewer …" im Lesefenster; wartet auf die Textbausteine */
	static void Einstellungen() throws Exception {
		Fx(() -> {
			// The menu bar is found by its CSS class in the reader's own stage. get() fails the
			// test if no item has this exact text.
			MenuBar bar = (MenuBar) ((WindowBase) s_reader).GetFXWindow().GetStage().getScene().lookup(".menu-bar");
			bar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
					.filter(item -> "Einstellungen zum MailViewer …".equals(item.getText())).findFirst().get().fire();
		});
		// Each poll runs on the FX thread. The list fills only after the fake client has answered
		// the read request.
		Await(() -> Fx(() -> Find("FxTextBauList") != null && !((ListView<?>) Find("FxTextBauList")).getItems().isEmpty()),
				"Textbausteine gelesen");
	}

	/** Klickt den Knopf, der einen modalen Dialog öffnet, und wartet auf dessen Feld */
	static CompletableFuture<Object> Klick(String button, String feld) throws Exception {
		// The click runs inside Open, not Fx: fire blocks in the modal dialog's nested event loop,
		// and Fx would wait on it until the dialog closes.
		CompletableFuture<Object> done = Open(() -> {
			((Button) Find(button)).fire();
			return null;
		});
		Await(() -> Fx(() -> Find(feld) != null), feld + " offen");
		return done;
	}

	/** OK im Textbaustein-Dialog, sobald die Eingabe geprüft ist */
	static void Ok(CompletableFuture<Object> done) throws Exception {
		// OK is enabled only after the input has been validated. The future then completes once
		// the dialog has closed.
		Await(() -> Fx(() -> !((Button) Find("FxOkButton")).isDisabled()), "OK frei");
		Fx(() -> ((Button) Find("FxOkButton")).fire());
		done.get(30, TimeUnit.SECONDS);
	}

	static void Select(String titel) {
		ListView<ListItem> list = Find("FxTextBauList");
		// get() throws if no item has this title, which fails the test.
		list.getSelectionModel().select(list.getItems().stream().filter(item -> item.GetTitel().equals(titel)).findFirst().get());
	}

	static MailTextBaustein Baustein(String name) {
		return s_store.GetBausteinList().stream().filter(b -> b.getTextbaustein_name().equals(name)).findFirst().get();
	}

	static String Style(MailViewerConfig.MailStyle style) {
		return style.GetFontName() + " " + style.GetFontSize() + " " + style.GetMarginTop() + " " + style.GetLineHeight()
				+ " " + style.GetFontColor();
	}

	static Path ConfigFile() {
		// Read from the work directory that the driver's start configured.
		return Path.of(Config.GetWorkDir(), "mailviewer_config.json");
	}
}
