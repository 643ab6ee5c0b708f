package de.zenlatro.fx.helper;

import java.util.function.Consumer;

/**
 * Task for a pool thread whose result is handed to a slot on the FX thread: run() calls EmitFinished(result).
 */
public abstract class ZenlatroFxRunnable<T> implements Runnable {

	private Consumer<T> m_finished = null;

	/** slot(T) of receiver gets the value of EmitFinished (may be null, hence the explicit type). */
	public void ConnectFinished(Object receiver, String slot, Class<T> type) {
		m_finished = SlotHelper.GetSlot(receiver, slot, type);
	}

	public void EmitFinished(T result) {
		if (m_finished != null) {
			m_finished.accept(result);
		}
	}
}
