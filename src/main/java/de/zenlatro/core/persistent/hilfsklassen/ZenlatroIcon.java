package de.zenlatro.core.persistent.hilfsklassen;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an SVG icon: one or more layers (paths relative to the icon root /de/zenlatro/icons/) and the size
 * it is shown in. Only a descriptor: rendering is done later by de.zenlatro.fx.util.ImageCache.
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

	/** Adds a layer drawn over the previous ones. */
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
