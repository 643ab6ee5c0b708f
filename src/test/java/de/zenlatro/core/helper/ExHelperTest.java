package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import de.zenlatro.core.lambda.ThrowingRunnable;

class ExHelperTest {

	@Test
	void ExecuteGivesDefaultOrErrorOnException() {
		assertEquals("Fehler", ExHelper.Execute(() -> { throw new java.io.IOException("kaputt"); }, "Fehler"));
		AtomicReference<Exception> error = new AtomicReference<>();
		ExHelper.Execute((ThrowingRunnable) () -> { throw new IllegalStateException("x"); }, error::set);
		assertInstanceOf(IllegalStateException.class, error.get());
	}
}
