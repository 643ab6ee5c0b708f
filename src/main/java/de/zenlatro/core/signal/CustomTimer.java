package de.zenlatro.core.signal;

import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;

/**
 * One-shot timer: runs an action once after a delay, on a background thread.
 */
public class CustomTimer {

	public void Start(Runnable action, int delay_ms) {
		ZenlatroThreadPoolHelper.AddDelayTask(action, delay_ms);
	}
}
