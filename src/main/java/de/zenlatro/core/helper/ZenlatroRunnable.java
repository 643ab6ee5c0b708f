package de.zenlatro.core.helper;

/** Basis der benannten Hintergrundaufgaben für ZenlatroThreadPoolHelper.AddTask */
public abstract class ZenlatroRunnable implements Runnable {
}
