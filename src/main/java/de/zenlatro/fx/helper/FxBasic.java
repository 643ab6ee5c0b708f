package de.zenlatro.fx.helper;

import de.zenlatro.config.local.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.text.Font;

/**
 * Grundlegende JavaFX-Helfer: Einstellungen vor dem Start des Toolkits und Ausführen auf dem FX-Thread
 */
public class FxBasic {

	/** Bildschirm-/Skalierungseinstellungen; wirken nur vor dem Start des FX-Toolkits */
	public static void InitPlatformScreenParam() {
		SetDefault("prism.allowhidpi", "true");
	}

	private static void SetDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/** Vor Application.launch rufen: Fehler auf dem FX-Thread gehen ins Log (das Toolkit startet launch) */
	public static void Init() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> LogHelper.Error("uncaught in " + thread.getName(), e));
	}

	/** Läuft auf dem FX-Thread: direkt, wenn schon dort, sonst später */
	public static void Run(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			Platform.runLater(runnable);
		}
	}

	/** Läuft auf dem FX-Thread und wartet auf das Ende; Fehler werden geloggt */
	public static void RunAndWait(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
			return;
		}
		CountDownLatch latch = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				runnable.run();
			} catch (Throwable e) {
				LogHelper.Error(e);
			} finally {
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Installierte Schriftfamilien, sortiert, ohne Doppelte */
	public static List<String> GetSimpleFontList() {
		return new ArrayList<>(new TreeSet<>(Font.getFamilies()));
	}
}
