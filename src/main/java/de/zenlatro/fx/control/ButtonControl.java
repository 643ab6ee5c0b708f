/*
 * Wraps a Button. A single action set by ConnectClicked handles clicks. Images for the normal,
 * hover, pressed and disabled states are stored in a StateGraphic that is created on the first
 * image call, and each image setter stores its image and then calls Update on that graphic.
 */
package de.zenlatro.fx.control;

import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.helper.SlotHelper;
import de.zenlatro.fx.util.ImageCache;

import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;

public class ButtonControl {

	private final Button m_button;
	private StateGraphic m_graphic = null;

	public ButtonControl(Button button) {
		m_button = button;
	}

	public Button GetComponent() {
		return m_button;
	}

	/** ein späteres Connect ersetzt das frühere */
	public void ConnectClicked(Object receiver, String slot) {
		ConnectClicked(SlotHelper.GetSlot(receiver, slot));
	}

	/** ein späteres Connect ersetzt das frühere; gibt this für SetConsume zurück */
	public ButtonControl ConnectClicked(Runnable action) {
		// setOnAction holds only one handler, so this replaces any earlier action.
		m_button.setOnAction(e -> action.run());
		return this;
	}

	/** true: der Klick erreicht die Eltern nicht (deren ConnectContext) */
	public void SetConsume(boolean consume) {
		// Consuming MOUSE_CLICKED at the button stops the event from bubbling to parent handlers
		// such as ComponentControl.ConnectContext. Passing false removes the handler.
		m_button.setOnMouseClicked(consume ? MouseEvent::consume : null);
	}

	public void SetEnabled(boolean enabled) {
		m_button.setDisable(!enabled);
	}

	public void SetVisible(boolean visible) {
		m_button.setVisible(visible);
	}

	public void SetToolTip(String text) {
		// Null or empty text removes the tooltip instead of showing an empty one.
		m_button.setTooltip(text == null || text.isEmpty() ? null : new Tooltip(text));
	}

	public void SetImage(ZenlatroIcon icon) {
		// Graphic() must run first because it creates m_graphic, which the next line uses
		// directly.
		Graphic().m_image = ToImage(icon);
		m_graphic.Update();
	}

	public void SetHooverImage(ZenlatroIcon icon) {
		SetHooverImage(ToImage(icon));
	}

	public void SetHooverImage(Image image) {
		Graphic().m_hoover = image;
		m_graphic.Update();
	}

	public void SetPressedImage(ZenlatroIcon icon) {
		SetPressedImage(ToImage(icon));
	}

	public void SetPressedImage(Image image) {
		Graphic().m_pressed = image;
		m_graphic.Update();
	}

	public void SetDisabledImage(ZenlatroIcon icon) {
		Graphic().m_disabled = ToImage(icon);
		m_graphic.Update();
	}

	public void SetImageSize(int width, int height) {
		// Goes through Graphic(), so the size can be set before any image.
		Graphic().SetSize(width, height);
	}

	private StateGraphic Graphic() {
		if (m_graphic == null) {
			m_graphic = new StateGraphic(m_button);
		}
		return m_graphic;
	}

	private static Image ToImage(ZenlatroIcon icon) {
		// A null icon gives a null image without a cache lookup.
		return icon == null ? null : ImageCache.GetImage(icon);
	}
}
