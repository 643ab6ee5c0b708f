package de.zenlatro.fx.helper;

import de.zenlatro.core.helper.ClipboardHelper;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.input.Clipboard;

/**
 * Reads the system clipboard through JavaFX (FX thread).
 */
public class FxClipboardHelper {

	/** Snapshot of text, HTML and image of the clipboard, handed to callback on the FX thread. */
	public static void ReadClipboard(Consumer<ClipboardHelper.ClipInfo> callback) {
		FxBasic.Run(() -> {
			Clipboard clipboard = Clipboard.getSystemClipboard();
			BufferedImage image = clipboard.hasImage() ? SwingFXUtils.fromFXImage(clipboard.getImage(), null) : null;
			callback.accept(new ClipboardHelper.ClipInfo(clipboard.getString(), clipboard.getHtml(), image));
		});
	}
}
