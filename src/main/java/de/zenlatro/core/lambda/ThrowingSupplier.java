package de.zenlatro.core.lambda;

/** A Supplier that may throw. */
@FunctionalInterface
public interface ThrowingSupplier<T> {
	T get() throws Exception;
}
