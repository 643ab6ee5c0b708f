/*
 * Concrete list whose rows are ListItem values holding a title, a text, a ready Image and an
 * opaque flag object. Each item added through AddTitelItem remembers the ListView, so changing its
 * title or text refreshes the list and the cell shows the new values. GetImage is overridden to
 * return the item's own Image, which is why GetIcon can return null.
 */
package de.zenlatro.fx.control;

import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import javafx.scene.control.ListView;
import javafx.scene.image.Image;

/** Liste von ListItem-Einträgen (Titel, Text, Icon, Flag-Objekt) */
public class ItemListControl extends AbstractListControl<ItemListControl.ListItem> {

	public static class ListItem {

		private final Object m_flag_object;
		private final Image m_icon;
		private String m_titel;
		private String m_text;
		/**
		 * Set by AddTitelItem. Until then the setters only change fields and trigger no refresh.
		 */
		private ListView<?> m_list = null;

		ListItem(Object flag_object, String titel, String text, Image icon) {
			m_flag_object = flag_object;
			m_titel = titel == null ? "" : titel;
			m_text = text == null ? "" : text;
			m_icon = icon;
		}

		public String GetTitel() {
			return m_titel;
		}

		public void SetTitel(String titel) {
			m_titel = titel == null ? "" : titel;
			Refresh();
		}

		public String GetText() {
			return m_text;
		}

		public void SetContentText(String text) {
			m_text = text == null ? "" : text;
			Refresh();
		}

		public Object GetFlagObject() {
			return m_flag_object;
		}

		/**
		 * Returns the same value as GetFlagObject.
		 */
		public Object GetFlag() {
			return m_flag_object;
		}

		private void Refresh() {
			if (m_list != null) {
				m_list.refresh();
			}
		}
	}

	public ItemListControl(ListView<?> list) {
		super(list);
	}

	public ListItem AddTitelItem(String titel, String text) {
		return AddTitelItem(null, titel, text, null);
	}

	public ListItem AddTitelItem(Object flag_object, String titel, String text, Image icon) {
		ListItem item = new ListItem(flag_object, titel, text, icon);
		// Lets the item's setters refresh this list.
		item.m_list = m_list;
		m_list.getItems().add(item);
		return item;
	}

	public void RemoveObject(ListItem item) {
		m_list.getItems().remove(item);
	}

	public void SortTitel() {
		// A German Collator orders titles by locale rules, so umlauts sort next to their base
		// letters rather than by char code.
		m_list.getItems().sort(Comparator.comparing(ListItem::GetTitel, Collator.getInstance(Locale.GERMAN)));
	}

	@Override
	protected String GetContent(ListItem item) {
		return item.m_text;
	}

	@Override
	protected String GetTitel(ListItem item) {
		return item.m_titel;
	}

	@Override
	protected ZenlatroIcon GetIcon(ListItem item) {
		return null;
	}

	@Override
	Image GetImage(ListItem item) {
		// Bypasses the icon lookup in the base class and returns the stored Image, which may be
		// null.
		return item.m_icon;
	}
}
