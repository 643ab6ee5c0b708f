/*
 * Lets a node accept dropped files as a copy and hands the file list to a callback.
 */
package de.zenlatro.fx.control;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/** Drop-Ziel für Dateien (Kopieren) */
public class DropControl {

	public void InitDropFileCopy(Node target, Consumer<List<File>> on_drop) {
		target.setOnDragOver(e -> {
			// Only drags that carry files are accepted and consumed; other drags pass through
			// untouched.
			if (e.getDragboard().hasFiles()) {
				e.acceptTransferModes(TransferMode.COPY);
				e.consume();
			}
		});
		target.setOnDragDropped(e -> {
			Dragboard board = e.getDragboard();
			boolean files = board.hasFiles();
			if (files) {
				// Passes a copy of the dragboard's file list, and drop completion is reported only
				// when files were present.
				on_drop.accept(new ArrayList<>(board.getFiles()));
			}
			e.setDropCompleted(files);
			e.consume();
		});
	}
}
