package de.zenlatro.fx.helper;

import de.zenlatro.config.local.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.text.Font;

/**
 * Basic JavaFX utilities: settings made before the toolkit starts and running code on the FX thread.
 */
public class FxBasic {

	/** Screen/scaling settings; they only take effect before the FX toolkit starts. */
	public static void InitPlatformScreenParam() {
		SetDefault("prism.allowhidpi", "true");
	}

	private static void SetDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	/** Called before Application.launch: errors on the FX thread go to the log (the toolkit is started by launch). */
	public static void Init() {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> LogHelper.Error("uncaught in " + thread.getName(), e));
	}

	/** Runs on the FX thread: directly when already there, else later. */
	public static void Run(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			Platform.runLater(runnable);
		}
	}

	/** Runs on the FX thread and waits until done; errors are logged. */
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

	/** Installed font families, sorted, without duplicates. */
	public static List<String> GetSimpleFontList() {
		return new ArrayList<>(new TreeSet<>(Font.getFamilies()));
	}
}
