package de.zenlatro.fx.helper;

import de.zenlatro.core.helper.ClipboardHelper;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.input.Clipboard;

/**
 * Liest die Systemzwischenablage über JavaFX (FX-Thread)
 */
public class FxClipboardHelper {

	/** Momentaufnahme von Text, HTML und Bild der Zwischenablage, an callback auf dem FX-Thread */
	public static void ReadClipboard(Consumer<ClipboardHelper.ClipInfo> callback) {
		FxBasic.Run(() -> {
			Clipboard clipboard = Clipboard.getSystemClipboard();
			BufferedImage image = clipboard.hasImage() ? SwingFXUtils.fromFXImage(clipboard.getImage(), null) : null;
			callback.accept(new ClipboardHelper.ClipInfo(clipboard.getString(), clipboard.getHtml(), image));
		});
	}
}
