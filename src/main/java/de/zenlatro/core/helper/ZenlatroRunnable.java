package de.zenlatro.core.helper;

/** Base of the named background tasks handed to ZenlatroThreadPoolHelper.AddTask. */
public abstract class ZenlatroRunnable implements Runnable {
}
