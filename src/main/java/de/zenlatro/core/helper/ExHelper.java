package de.zenlatro.core.helper;

import java.util.function.Consumer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.lambda.ThrowingRunnable;
import de.zenlatro.core.lambda.ThrowingSupplier;

/** Runs calls that may throw, without passing on checked exceptions. */
public class ExHelper {

	/** The result of the call, or default_value if it throws (logged). */
	public static <T> T Execute(ThrowingSupplier<T> call, T default_value) {
		try {
			return call.get();
		} catch (Exception e) {
			LogHelper.Error(e);
			return default_value;
		}
	}

	/** Runs the call; an exception goes to on_error. */
	public static void Execute(ThrowingRunnable call, Consumer<Exception> on_error) {
		try {
			call.run();
		} catch (Exception e) {
			on_error.accept(e);
		}
	}

	/** Runs the call; an exception is logged. */
	public static void Execute(ThrowingRunnable call) {
		Execute(call, LogHelper::Error);
	}
}
