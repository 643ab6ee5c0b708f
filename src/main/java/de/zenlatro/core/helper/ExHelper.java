package de.zenlatro.core.helper;

import java.util.function.Consumer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.lambda.ThrowingRunnable;
import de.zenlatro.core.lambda.ThrowingSupplier;

/** Führt Aufrufe aus, die werfen können, ohne geprüfte Exceptions weiterzugeben */
public class ExHelper {

	/** Ergebnis des Aufrufs, bei einer Exception default_value (geloggt) */
	public static <T> T Execute(ThrowingSupplier<T> call, T default_value) {
		try {
			return call.get();
		} catch (Exception e) {
			LogHelper.Error(e);
			return default_value;
		}
	}

	/** Führt den Aufruf aus; eine Exception geht an on_error */
	public static void Execute(ThrowingRunnable call, Consumer<Exception> on_error) {
		try {
			call.run();
		} catch (Exception e) {
			on_error.accept(e);
		}
	}

	/** Führt den Aufruf aus; eine Exception wird geloggt */
	public static void Execute(ThrowingRunnable call) {
		Execute(call, LogHelper::Error);
	}
}
