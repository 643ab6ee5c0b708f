package com.aspose.email.system.collections.generic;

import java.util.Iterator;

/** Stand-in für IGenericEnumerator aus Aspose.Email (kommerziell, nicht verfügbar): ein einfacher Iterator */
public interface IGenericEnumerator<T> extends Iterator<T> {
	/** Kapselt einen Java-Iterator */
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
