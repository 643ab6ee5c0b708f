/*
 * Builds a ContextMenu from actions, slot calls, non-clickable hint lines and coloured labels. It
 * can show the menu at the mouse, under a link, or at a point inside a control. Every show first
 * hides the menu recorded in the static s_open and then records itself there, so opening one popup
 * closes the one opened before.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.List;
import java.util.function.Consumer;

import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.robot.Robot;
import javafx.scene.web.WebView;

/** Kontext-Popupmenü; höchstens eines ist gleichzeitig offen (nur FX-Thread) */
public class PopmenuControl {

	/**
	 * The last menu shown by any instance; CloseOldContextMenu clears it.
	 */
	private static ContextMenu s_open = null;

	private final ContextMenu m_menu = new ContextMenu();

	public static void CloseOldContextMenu() {
		if (s_open != null) {
			s_open.hide();
			s_open = null;
		}
	}

	public MenuItem AddMenuItem(String text, Runnable action) {
		MenuItem item = new MenuItem(text);
		item.setOnAction(e -> action.run());
		m_menu.getItems().add(item);
		return item;
	}

	public MenuItemControl AddMenuItem(String text, Object receiver, String slot) {
		return new MenuItemControl(AddMenuItem(text, SlotHelper.GetSlot(receiver, slot)));
	}

	/** der Slot erhält param (als Object deklariert) */
	public MenuItemControl AddMenuItem(String text, Object receiver, String slot, Object param) {
		// The slot is resolved once with an Object parameter type; param is captured and passed on
		// every click.
		Consumer<Object> call = SlotHelper.GetSlot(receiver, slot, Object.class);
		return new MenuItemControl(AddMenuItem(text, () -> call.accept(param)));
	}

	/** Hinweiszeile, nicht anklickbar */
	public void AddHinweisItem(String text) {
		AddNode(HinweisLabel(0, text));
	}

	/** Stil 1: fett */
	public void AddHinweisItem(int style, String text) {
		AddNode(HinweisLabel(style, text));
	}

	/** zwei Hinweiszeilen, die erste im angegebenen Stil */
	public void AddHinweisItem(int style, String text, String text2) {
		// Both lines share one custom item, so they act as a single entry.
		AddNode(new VBox(HinweisLabel(style, text), HinweisLabel(0, text2)));
	}

	public void AddLabelItem(String text, Color text_color, Color background) {
		Label label = new Label(text);
		label.setTextFill(text_color);
		// ToWeb drops opacity, so a translucent background colour is drawn opaque.
		label.setStyle("-fx-padding: 2 6 2 6; -fx-background-color: " + ColorPickerControl.ToWeb(background) + ";");
		AddNode(label);
	}

	public void AddSeparator() {
		m_menu.getItems().add(new SeparatorMenuItem());
	}

	public void AddItems(List<MenuItem> items) {
		m_menu.getItems().addAll(items);
	}

	public void AddItem(int index, MenuItem item) {
		// The index is capped at the item count, so an index past the end appends instead of
		// throwing.
		m_menu.getItems().add(Math.min(index, m_menu.getItems().size()), item);
	}

	public void AddMenu(int index, Menu menu) {
		AddItem(index, menu);
	}

	/** an der Mausposition */
	public void ShowPopup(WebView view) {
		// Robot reports the pointer in screen coordinates, which is what Show passes to
		// ContextMenu.show.
		Point2D pos = new Robot().getMousePosition();
		Show(view, pos.getX(), pos.getY());
	}

	/** unter dem Link */
	public void ShowPopup(HyperlinkControl link) {
		CloseOldContextMenu();
		s_open = m_menu;
		// This show overload places the menu relative to the link's side, so it repeats the
		// close-and-record steps of Show itself.
		m_menu.show(link.GetComponent(), Side.BOTTOM, 0, 0);
	}

	/** x/y in Koordinaten des Controls (wie ConnectContext sie liefert) */
	public void ShowPopup(ComponentControl control, double x, double y) {
		Node node = control.GetComponent();
		// ContextMenu.show takes screen positions, so local coordinates such as those from
		// ConnectContext are converted first.
		Point2D pos = node.localToScreen(x, y);
		Show(node, pos.getX(), pos.getY());
	}

	private void Show(Node owner, double screen_x, double screen_y) {
		// Closing before recording means a menu shown again is hidden first and then reopened at
		// the new place.
		CloseOldContextMenu();
		s_open = m_menu;
		m_menu.show(owner, screen_x, screen_y);
	}

	private void AddNode(Node node) {
		// hideOnClick is false, so clicking a hint line or label leaves the menu open.
		CustomMenuItem item = new CustomMenuItem(node, false);
		m_menu.getItems().add(item);
	}

	private static Label HinweisLabel(int style, String text) {
		Label label = new Label(text);
		// Any style other than 1 keeps the default look.
		if (style == 1) {
			label.setStyle("-fx-font-weight: bold;");
		}
		return label;
	}
}
