package de.zenlatro.core.lambda;

/** Supplier, der werfen darf */
@FunctionalInterface
public interface ThrowingSupplier<T> {
	/**
	 * May throw any checked exception; the caller handles or converts it.
	 */
	T get() throws Exception;
}
