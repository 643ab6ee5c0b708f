package com.aspose.email.system.collections.generic;

import java.util.Iterator;

/** Stand-in for Aspose.Email's IGenericEnumerator (commercial library, not available): a plain Iterator. */
public interface IGenericEnumerator<T> extends Iterator<T> {
	/** Wraps a Java iterator. */
	static <T> IGenericEnumerator<T> Of(Iterator<T> it) {
		return new IGenericEnumerator<T>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public T next() {
				return it.next();
			}
		};
	}
}
