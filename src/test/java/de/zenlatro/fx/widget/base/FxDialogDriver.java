package de.zenlatro.fx.widget.base;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import de.zenlatro.core.lambda.ThrowingRunnable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.stage.Window;

/** Test driver: opens a modal dialog on the FX thread and works its controls as a user would. */
public class FxDialogDriver {

	/** Starts the FX toolkit once; stores go to dir. */
	public static void Start(Path dir) {
		System.setProperty("zenlatro.workdir", dir.toString());
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
		Platform.setImplicitExit(false);
	}

	/** Runs a blocking Exec on the FX thread; later Fx calls run inside its nested event loop. */
	public static <T> CompletableFuture<T> Open(Callable<T> exec) {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(exec.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	/** Runs on the FX thread and waits; failures (also assertions) are rethrown here. */
	public static void Fx(ThrowingRunnable action) throws Throwable {
		FutureTask<Void> task = new FutureTask<>(() -> {
			action.run();
			return null;
		});
		Platform.runLater(task);
		try {
			task.get();
		} catch (ExecutionException e) {
			throw e.getCause();
		}
	}

	/** The node with this fx:id in the open windows (the newest first), null if none. */
	@SuppressWarnings("unchecked")
	public static <N extends Node> N Find(String id) {
		for (int i = Window.getWindows().size() - 1; i >= 0; i--) {
			Node node = Window.getWindows().get(i).getScene().lookup("#" + id);
			if (node != null) {
				return (N) node;
			}
		}
		return null;
	}
}
