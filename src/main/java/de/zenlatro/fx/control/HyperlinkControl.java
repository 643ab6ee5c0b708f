/*
 * Wraps a Hyperlink. Clicks go to a single slot, a reference object can be attached, and state
 * images are stored in a StateGraphic created in the constructor, with each image setter calling
 * Update after storing.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.function.Consumer;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;

public class HyperlinkControl {

	private final Hyperlink m_link;
	private final StateGraphic m_graphic;
	/**
	 * Only stored and returned. The typed ConnectClicked passes this control to its slot, which
	 * can read the object back.
	 */
	private Object m_ref_object = null;

	public HyperlinkControl(Hyperlink link) {
		m_link = link;
		m_graphic = new StateGraphic(link);
	}

	public Hyperlink GetComponent() {
		return m_link;
	}

	public void ConnectClicked(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		// Replaces any earlier click handler, including one set by the typed overload.
		m_link.setOnAction(e -> call.run());
	}

	/** der Slot erhält dieses Control */
	public void ConnectClicked(Object receiver, String slot, Class<?> type) {
		Consumer<HyperlinkControl> call = SlotHelper.GetSlot(receiver, slot, type);
		m_link.setOnAction(e -> call.accept(this));
	}

	public void DisconnectAll() {
		// Removes the handler installed by either ConnectClicked overload.
		m_link.setOnAction(null);
	}

	public Object GetRefObject() {
		return m_ref_object;
	}

	public void SetRefObject(Object object) {
		m_ref_object = object;
	}

	public void SetText(String text) {
		m_link.setText(text);
	}

	public void SetToolTip(String text) {
		// Null or empty text removes the tooltip.
		m_link.setTooltip(text == null || text.isEmpty() ? null : new Tooltip(text));
	}

	public void SetStyleSheet(String css) {
		m_link.setStyle(css);
	}

	/** das Bild steht rechts vom Text */
	public void SetImage(Image image) {
		m_link.setContentDisplay(ContentDisplay.RIGHT);
		m_graphic.m_image = image;
		m_graphic.Update();
	}

	public void SetHooverImage(Image image) {
		m_graphic.m_hoover = image;
		m_graphic.Update();
	}

	public void SetPressedImage(Image image) {
		m_graphic.m_pressed = image;
		m_graphic.Update();
	}
}
