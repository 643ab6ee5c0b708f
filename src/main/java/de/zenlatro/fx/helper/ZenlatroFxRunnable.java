package de.zenlatro.fx.helper;

import java.util.function.Consumer;

/**
 * Aufgabe für einen Pool-Thread, deren Ergebnis auf dem FX-Thread an einen Slot geht: run() ruft EmitFinished(result)
 */
public abstract class ZenlatroFxRunnable<T> implements Runnable {

	private Consumer<T> m_finished = null;

	/** slot(T) von receiver erhält den Wert von EmitFinished (auch null, daher der explizite Typ) */
	public void ConnectFinished(Object receiver, String slot, Class<T> type) {
		m_finished = SlotHelper.GetSlot(receiver, slot, type);
	}

	public void EmitFinished(T result) {
		if (m_finished != null) {
			m_finished.accept(result);
		}
	}
}
