package de.zenlatro.core.helper;

import java.util.function.Consumer;

import de.zenlatro.core.lambda.ThrowingSupplier;
import de.zenlatro.fx.helper.FxBasic;

/** Führt einen Supplier im Pool aus und gibt sein Ergebnis oder seine Exception auf dem FX-Thread an einen Consumer */
public class ZenlatroSupplierWrapper<T> {
	private final ThrowingSupplier<T> m_supplier;
	private Consumer<Object> m_on_fx_finished;

	public ZenlatroSupplierWrapper(ThrowingSupplier<T> supplier) {
		m_supplier = supplier;
	}

	public ZenlatroSupplierWrapper<T> ConnectFXFinished(Consumer<Object> on_fx_finished) {
		m_on_fx_finished = on_fx_finished;
		return this;
	}

	public void Start() {
		ZenlatroThreadPoolHelper.AddTask(() -> {
			Object result;
			try {
				result = m_supplier.get();
			} catch (Exception e) {
				result = e;
			}
			if (m_on_fx_finished != null) {
				Object finished = result;
				FxBasic.Run(() -> m_on_fx_finished.accept(finished));
			}
		});
	}
}
