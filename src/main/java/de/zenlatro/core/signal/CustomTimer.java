package de.zenlatro.core.signal;

import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;

/**
 * Einmal-Timer: führt eine Aktion nach einer Verzögerung einmal auf einem Hintergrund-Thread aus
 */
public class CustomTimer {

	public void Start(Runnable action, int delay_ms) {
		ZenlatroThreadPoolHelper.AddDelayTask(action, delay_ms);
	}
}
