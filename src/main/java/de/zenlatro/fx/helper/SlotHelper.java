package de.zenlatro.fx.helper;

import de.zenlatro.config.local.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Löst die Slot-Strings der Connect*-Aufrufe auf: der Slot ist der Name einer public-Methode des
 * Empfängers, ein angehängtes "()" hat keine Bedeutung. Das Signal bestimmt die Argumente. Der Slot wird beim
 * Verbinden aufgelöst (ein falsch geschriebener Slot wird dort gemeldet) und läuft auf dem FX-Thread.
 */
public class SlotHelper {

	private static Method GetSlotMethod(Object receiver, String slot, Class<?>... types) {
		String name = slot.trim();
		if (name.endsWith("()")) {
			name = name.substring(0, name.length() - 2).trim();
		}
		try {
			return receiver.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			for (Method method : receiver.getClass().getMethods()) {
				if (method.getName().equals(name) && IsCallable(method, types)) {
					return method;
				}
			}
			throw new IllegalArgumentException("slot not found: " + receiver.getClass().getName() + "." + name);
		}
	}

	private static boolean IsCallable(Method method, Class<?>[] types) {
		Class<?>[] params = method.getParameterTypes();
		if (params.length != types.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			if (!params[i].isAssignableFrom(types[i])) {
				return false;
			}
		}
		return true;
	}

	public static Runnable GetSlot(Object receiver, String slot) {
		Method method = GetSlotMethod(receiver, slot);
		return () -> FxBasic.Run(() -> Invoke(method, receiver));
	}

	public static <T> Consumer<T> GetSlot(Object receiver, String slot, Class<?> type) {
		Method method = GetSlotMethod(receiver, slot, type);
		return value -> FxBasic.Run(() -> Invoke(method, receiver, value));
	}

	private static void Invoke(Method method, Object receiver, Object... args) {
		try {
			method.invoke(receiver, args);
		} catch (InvocationTargetException e) {
			LogHelper.Error(e.getCause());
		} catch (IllegalAccessException e) {
			LogHelper.Error(e);
		}
	}
}
