/*
 * Shows a ListView of T. The inner ItemCell draws each row as an optional icon beside a bold title
 * over a content line, and subclasses supply the title, content and icon through the three
 * abstract getters. The gap values are fields that are read on every cell update, which is why
 * SetGap refreshes the list. Selection changes and double clicks are forwarded to the Runnables
 * obtained from SlotHelper.GetSlot.
 */
package de.zenlatro.fx.control;

import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.helper.SlotHelper;
import de.zenlatro.fx.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/** ListView von Objekten, zweizeilig (Titel, Inhalt) mit optionalem Icon */
public abstract class AbstractListControl<T> {

	protected final ListView<T> m_list;
	private double m_hgap = 8;
	private double m_vgap = 2;

	@SuppressWarnings("unchecked")
	public AbstractListControl(ListView<?> list) {
		m_list = (ListView<T>) list;
		// ListView reuses cells, so each ItemCell must reset in updateItem every part it sets.
		m_list.setCellFactory(view -> new ItemCell());
	}

	protected abstract String GetContent(T item);

	protected abstract String GetTitel(T item);

	protected abstract ZenlatroIcon GetIcon(T item);

	/**
	 * Package-private so that ItemListControl can override it and return a ready Image instead of
	 * looking up an icon.
	 */
	Image GetImage(T item) {
		ZenlatroIcon icon = GetIcon(item);
		return icon == null ? null : ImageCache.GetImage(icon);
	}

	public void SetItemHeight(int height) {
		m_list.setFixedCellSize(height);
	}

	/** Abstand zwischen Icon und Text, zwischen Titel und Inhalt */
	public void SetGap(int hgap, int vgap) {
		m_hgap = hgap;
		m_vgap = vgap;
		// Cells read the gaps only in updateItem, so without the refresh the visible rows keep the
		// old spacing until they are redrawn.
		m_list.refresh();
	}

	/** Anzeige bei leerer Liste */
	public void SetLeerText(String text) {
		m_list.setPlaceholder(new Label(text));
	}

	public void SetObjectList(List<T> list) {
		m_list.getItems().setAll(list);
	}

	/** Kopie */
	public List<T> GetObjectList() {
		return new ArrayList<>(m_list.getItems());
	}

	public void ClearObjectSet() {
		m_list.getItems().clear();
	}

	/** null wenn keine Auswahl */
	public T GetSelectedObject() {
		return m_list.getSelectionModel().getSelectedItem();
	}

	public void SetVisible(boolean visible) {
		m_list.setVisible(visible);
	}

	public void ConnectSelectionChanged(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		// Runs on every change of the selected item, including a change to null, whether the user
		// or code caused it.
		m_list.getSelectionModel().selectedItemProperty().addListener((o, alt, neu) -> call.run());
	}

	/** Doppelklick auf einen ausgewählten Eintrag */
	public void ConnectDoubleClicked(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_list.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			// Only the second click of the primary button counts, and nothing fires while no row
			// is selected.
			if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2 && GetSelectedObject() != null) {
				call.run();
			}
		});
	}

	private class ItemCell extends ListCell<T> {

		private final ImageView m_icon = new ImageView();
		private final Label m_titel = new Label();
		private final Label m_content = new Label();
		private final VBox m_text = new VBox(m_titel, m_content);
		private final HBox m_box = new HBox(m_icon, m_text);

		ItemCell() {
			m_titel.setStyle("-fx-font-weight: bold;");
		}

		@Override
		protected void updateItem(T item, boolean empty) {
			super.updateItem(item, empty);
			// Clears any text so that the cell shows only its graphic.
			setText(null);
			// Empty rows drop the graphic, so a reused cell does not keep showing a previous item.
			if (empty || item == null) {
				setGraphic(null);
				return;
			}
			Image image = GetImage(item);
			m_icon.setImage(image);
			// Unmanaged when there is no image, so the empty ImageView takes no room and adds no
			// HBox spacing before the text.
			m_icon.setManaged(image != null);
			m_titel.setText(GetTitel(item));
			m_content.setText(GetContent(item));
			m_box.setSpacing(m_hgap);
			m_text.setSpacing(m_vgap);
			setGraphic(m_box);
		}
	}
}
