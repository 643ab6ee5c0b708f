/*
 * Builds the entries of a Menu and connects each plain entry to a Runnable. It can also deep-copy
 * the entries for use in another menu such as a context menu. Both Copy and Disconnect recurse
 * into submenus.
 */
package de.zenlatro.fx.control;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class MenuControl {

	private final Menu m_menu;

	public MenuControl(Menu menu) {
		m_menu = menu;
	}

	public Menu GetComponent() {
		return m_menu;
	}

	public MenuItemControl Append(String text, Runnable action) {
		MenuItemControl item = new MenuItemControl(new MenuItem(text));
		item.ConnectClicked(action);
		m_menu.getItems().add(item.GetComponent());
		return item;
	}

	public MenuControl AppendSubMenu(String text) {
		Menu sub = new Menu(text);
		m_menu.getItems().add(sub);
		return new MenuControl(sub);
	}

	/**
	 * Handlers are removed before clearing, so entries still held elsewhere no longer run their
	 * actions.
	 */
	public void ClearItemsAndDisconnect() {
		Disconnect(m_menu.getItems());
		m_menu.getItems().clear();
	}

	public void SetEnabled(boolean enabled) {
		m_menu.setDisable(!enabled);
	}

	public void SetVisible(boolean visible) {
		m_menu.setVisible(visible);
	}

	/** Kopien der Einträge (Text, Aktion, enabled, visible; auch Untermenüs) für ein Kontextmenü */
	public List<MenuItem> copyMenuItems() {
		return Copy(m_menu.getItems());
	}

	private static List<MenuItem> Copy(List<MenuItem> items) {
		List<MenuItem> copies = new ArrayList<>();
		for (MenuItem item : items) {
			MenuItem copy;
			// Checks for separators first and then submenus. Every other item type is copied as a
			// plain MenuItem carrying only its text and action.
			if (item instanceof SeparatorMenuItem) {
				copy = new SeparatorMenuItem();
			} else if (item instanceof Menu menu) {
				Menu sub = new Menu(menu.getText());
				sub.getItems().setAll(Copy(menu.getItems()));
				copy = sub;
			} else {
				copy = new MenuItem(item.getText());
				// The copy shares the original's handler, so clicking either one runs the same
				// code.
				copy.setOnAction(item.getOnAction());
			}
			// Disable and visible are copied once; later changes to the original do not reach the
			// copy.
			copy.setDisable(item.isDisable());
			copy.setVisible(item.isVisible());
			copies.add(copy);
		}
		return copies;
	}

	private static void Disconnect(List<MenuItem> items) {
		for (MenuItem item : items) {
			item.setOnAction(null);
			if (item instanceof Menu menu) {
				Disconnect(menu.getItems());
			}
		}
	}
}
