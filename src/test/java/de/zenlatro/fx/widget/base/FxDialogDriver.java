package de.zenlatro.fx.widget.base;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import de.zenlatro.core.lambda.ThrowingRunnable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.stage.Window;

/** Testtreiber: startet das FX-Toolkit, führt Code im FX-Thread aus, öffnet modale Dialoge und bedient sie. */
public class FxDialogDriver {

	/** Startet das FX-Toolkit einmal; die Einstellungen gehen nach dir */
	public static void Start(Path dir) {
		// This is set on every call, before the toolkit check, so a later call with another dir
		// still moves the work directory to that dir.
		System.setProperty("zenlatro.workdir", dir.toString());
		try {
			// startup throws IllegalStateException when the toolkit already runs, which lets every
			// test class call Start.
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// schon gestartet
		}
		// Without this, closing the last window would end the toolkit, and later tests could not
		// start it again.
		Platform.setImplicitExit(false);
	}

	/** Führt ein blockierendes Exec im FX-Thread aus; spätere Fx-Aufrufe laufen in seiner inneren Ereignisschleife */
	public static <T> CompletableFuture<T> Open(Callable<T> exec) {
		CompletableFuture<T> result = new CompletableFuture<>();
		// The caller does not wait here. exec may block in a nested event loop until its dialog
		// closes, so the dialog is driven through Fx meanwhile.
		Platform.runLater(() -> {
			try {
				result.complete(exec.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	/** Läuft im FX-Thread und wartet auf das Ergebnis; Fehler (auch Assertions) kommen hier wieder */
	public static <T> T Fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			// Errors such as AssertionError are rethrown unwrapped, so a failed assertion keeps
			// its own message.
			if (e.getCause() instanceof Error error)
				throw error;
			throw (Exception) e.getCause();
		}
	}

	public static void Fx(ThrowingRunnable action) throws Exception {
		Fx(() -> {
			action.run();
			return null;
		});
	}

	/** Fragt die Bedingung ab, bis sie gilt; scheitert nach 30 s */
	public static void Await(Callable<Boolean> condition, String what) throws Exception {
		// The condition is checked before the deadline, every 100 ms, on the calling thread.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				fail("timed out: " + what);
		}
	}

	/** Der Knoten mit dieser fx:id in den offenen Fenstern (das neueste zuerst), sonst null */
	@SuppressWarnings("unchecked")
	public static <N extends Node> N Find(String id) {
		for (int i = Window.getWindows().size() - 1; i >= 0; i--) {
			Node node = Window.getWindows().get(i).getScene().lookup("#" + id);
			if (node != null) {
				// The cast is unchecked, so a wrong N fails at the caller with ClassCastException.
				return (N) node;
			}
		}
		return null;
	}
}
