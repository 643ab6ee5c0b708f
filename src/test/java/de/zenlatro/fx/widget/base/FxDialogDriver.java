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

/** Test driver: starts the FX toolkit, runs code on the FX thread, opens modal dialogs and works their controls. */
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

	/** Runs on the FX thread and waits for the result; failures (also assertions) are rethrown here. */
	public static <T> T Fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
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

	/** Polls the condition until it holds; fails after 30 s. */
	public static void Await(Callable<Boolean> condition, String what) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				fail("timed out: " + what);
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
