package de.zenlatro.core.persistent.hilfsklassen;

import java.util.ArrayList;
import java.util.List;

/**
 * Beschreibt ein SVG-Icon: eine oder mehrere Ebenen (Pfade relativ zu /de/zenlatro/icons/) und die Größe,
 * in der es gezeigt wird. Nur eine Beschreibung: gezeichnet wird später von de.zenlatro.fx.util.ImageCache.
 */
public class ZenlatroIcon {

	private final List<String> m_path_list = new ArrayList<>();
	private int m_width = 24;
	private int m_height = 24;

	public ZenlatroIcon(String path) {
		m_path_list.add(path);
	}

	public ZenlatroIcon SetPresentationSize(int size) {
		return SetPresentationSize(size, size);
	}

	public ZenlatroIcon SetPresentationSize(int width, int height) {
		m_width = width;
		m_height = height;
		return this;
	}

	/** Fügt eine Ebene über den bisherigen hinzu */
	public ZenlatroIcon AddIcon(String path) {
		m_path_list.add(path);
		return this;
	}

	public List<String> GetPathList() {
		return m_path_list;
	}

	public int GetWidth() {
		return m_width;
	}

	public int GetHeight() {
		return m_height;
	}
}
