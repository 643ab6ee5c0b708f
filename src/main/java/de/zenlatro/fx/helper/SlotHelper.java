package de.zenlatro.fx.helper;

import de.zenlatro.config.local.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/**
 * Resolves the slot strings of the Connect* calls: the slot is the name of a public method of the
 * receiver, a trailing "()" carries no information. The signal decides the argument list. The slot
 * is resolved when it is connected (a misspelt slot is reported there) and runs on the FX thread.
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
