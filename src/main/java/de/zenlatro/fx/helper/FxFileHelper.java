/*
 * Builds a FileChooser with a title, an optional initial name and one extension filter per
 * extension given. It shows the dialog on the FX thread while the calling thread blocks, then
 * returns the absolute path or an empty string. Both public methods share Choose and differ only
 * in opening an open or a save dialog.
 */
package de.zenlatro.fx.helper;

import de.zenlatro.fx.widget.base.FXWindow;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Dateiauswahl. Endungen ohne Punkt, "" für alle Dateien; Ergebnis ist der gewählte Pfad oder "" bei Abbruch
 */
public class FxFileHelper {

	public static String GetOpenFileName(FXWindow owner, String initial_name, String titel, String... extensions) {
		return Choose(owner, initial_name, titel, extensions, false);
	}

	public static String GetSaveFileName(FXWindow owner, String initial_name, String titel, String... extensions) {
		return Choose(owner, initial_name, titel, extensions, true);
	}

	private static String Choose(FXWindow owner, String initial_name, String titel, String[] extensions, boolean save) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(titel);
		if (initial_name != null && !initial_name.isEmpty()) {
			chooser.setInitialFileName(initial_name);
		}
		for (String extension : extensions) {
			if (extension.isEmpty()) {
				// Example: extensions ("pdf", "") give a filter "PDF" for *.pdf followed by the
				// catch-all filter.
				chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Alle Dateien", "*.*"));
			} else {
				chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(extension.toUpperCase(), "*." + extension));
			}
		}
		// Without an owner the dialog is not tied to any window.
		Window window = owner != null ? owner.GetStage() : null;
		AtomicReference<File> file = new AtomicReference<>();
		// RunAndWait blocks until the dialog closes, and the AtomicReference carries the file out
		// of the lambda; a failure there is logged and leaves null, which becomes "".
		FxBasic.RunAndWait(() -> file.set(save ? chooser.showSaveDialog(window) : chooser.showOpenDialog(window)));
		return file.get() != null ? file.get().getAbsolutePath() : "";
	}
}
