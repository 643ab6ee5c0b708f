/*
 * Builds a TableView of row objects. Each string column pulls its text from GetStringContent with
 * its own column flag, and an optional checkbox column can be put first. Check state lives in a
 * map keyed by the row object rather than in the rows, so a row keeps its check when it leaves and
 * returns through SetObjectList, and equals/hashCode of T decide what counts as the same row.
 * While CheckObjectList sets checks from code, a flag mutes the user check slot.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;

/** TableView von Zeilenobjekten; die Zellen kommen aus GetStringContent, optional mit Checkbox-Spalte */
public abstract class AbstractTableModel<T> {

	/** Spalten-Handle von AddSpalte */
	public static class Spalte {

		/**
		 * Matches the first three digit runs separated by non-digits, read as day, month and year.
		 */
		private static final Pattern DATUM = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");

		private final TableColumn<?, String> m_column;

		Spalte(TableColumn<?, String> column) {
			m_column = column;
		}

		/** Sortierung als deutsches Datum (d.M.y, zweistellige Jahre gelten als 20yy) */
		public void SetSortDate() {
			m_column.setComparator(Comparator.comparingLong(Spalte::DatumKey));
		}

		/**
		 * Maps a date text to a yyyymmdd number. For example, "3.7.24" gives (24+2000)*10000 +
		 * 7*100 + 3 = 20240703. Null or unmatched text gives Long.MIN_VALUE, which sorts before
		 * every date in ascending order.
		 */
		private static long DatumKey(String text) {
			Matcher m = text == null ? null : DATUM.matcher(text);
			if (m == null || !m.find()) {
				return Long.MIN_VALUE;
			}
			long jahr = Long.parseLong(m.group(3));
			return (jahr < 100 ? jahr + 2000 : jahr) * 10000 + Long.parseLong(m.group(2)) * 100 + Long.parseLong(m.group(1));
		}
	}

	protected final TableView<T> m_table;
	/**
	 * LinkedHashMap keeps the order in which rows were first touched, and GetCheckedList returns
	 * them in that order. GetCheck creates entries lazily, and the shown code never removes them
	 * when rows leave the table.
	 */
	private final Map<T, BooleanProperty> m_checked = new LinkedHashMap<>();
	/**
	 * True only while CheckObjectList runs; the check listeners read it to tell code-driven
	 * changes from user clicks.
	 */
	private boolean m_intern = false;
	private Runnable m_check_slot = null;

	@SuppressWarnings("unchecked")
	public AbstractTableModel(TableView<?> table) {
		m_table = (TableView<T>) table;
	}

	public abstract String GetStringContent(T item, int column_flag);

	/** von den Unterklassen deklariert (sie liefern null); die Tabelle zeigt keine Icons */
	public abstract Icon GetItemIcon(T item, int icon_flag);

	/** fügt die Checkbox-Spalte als erste Spalte hinzu */
	public void AddCheckCells() {
		TableColumn<T, Boolean> column = new TableColumn<>("");
		// The cell value is the property held in m_checked, so toggles made in a CheckBoxTableCell
		// write straight into the map.
		column.setCellValueFactory(cell -> GetCheck(cell.getValue()));
		column.setCellFactory(CheckBoxTableCell.forTableColumn(column));
		column.setSortable(false);
		column.setPrefWidth(32);
		// CheckBoxTableCell lets the user toggle only while the table is editable. AddSpalte marks
		// its string columns non-editable so they stay read-only.
		m_table.setEditable(true);
		m_table.getColumns().add(0, column);
	}

	public Spalte AddSpalte(String titel, int column_flag) {
		TableColumn<T, String> column = new TableColumn<>(titel);
		column.setEditable(false);
		// A new wrapper is made on each request, so the text is recomputed from the row whenever
		// the cell updates.
		column.setCellValueFactory(cell -> new ReadOnlyStringWrapper(GetStringContent(cell.getValue(), column_flag)));
		m_table.getColumns().add(column);
		return new Spalte(column);
	}

	/** Anzeige bei leerer Tabelle */
	public void SetLeerText(String text) {
		m_table.setPlaceholder(new Label(text));
	}

	public void SetItemHeight(int height) {
		m_table.setFixedCellSize(height);
	}

	/** Zeilen behalten ihren Check-Zustand, wenn sie wiederkommen */
	public void SetObjectList(List<T> list) {
		m_table.getItems().setAll(list);
		// Re-applies the current sort order to the new items.
		m_table.sort();
	}

	/** hakt diese Zeilen an (ohne Check-State-Signal) */
	public void CheckObjectList(List<T> list) {
		m_intern = true;
		try {
			for (T item : list) {
				GetCheck(item).set(true);
			}
		} finally {
			// Reset in finally, so an exception thrown by a listener cannot leave user toggles
			// muted.
			m_intern = false;
		}
	}

	/** alle angehakten Zeilen, auch die gerade von einem Filter verborgenen */
	public List<T> GetCheckedList() {
		List<T> list = new ArrayList<>();
		m_checked.forEach((item, check) -> {
			if (check.get()) {
				list.add(item);
			}
		});
		return list;
	}

	public boolean IsChecked() {
		return m_checked.values().stream().anyMatch(BooleanProperty::get);
	}

	/** der Benutzer hat eine Checkbox umgeschaltet */
	public void ConnectCheckState(Object receiver, String slot) {
		m_check_slot = SlotHelper.GetSlot(receiver, slot);
	}

	public void SortierenAb(String[] titel) {
		List<TableColumn<T, ?>> order = new ArrayList<>();
		for (String name : titel) {
			for (TableColumn<T, ?> column : m_table.getColumns()) {
				// Every column whose header equals a name joins the sort order, in the order the
				// names are given. Names without a matching column are skipped.
				if (column.getText().equals(name)) {
					column.setSortType(TableColumn.SortType.DESCENDING);
					order.add(column);
				}
			}
		}
		m_table.getSortOrder().setAll(order);
		m_table.sort();
	}

	private BooleanProperty GetCheck(T item) {
		// computeIfAbsent gives exactly one property per row object, created unchecked, with its
		// listener attached once.
		return m_checked.computeIfAbsent(item, key -> {
			BooleanProperty check = new SimpleBooleanProperty(false);
			check.addListener((o, alt, neu) -> {
				// Fires on both checking and unchecking, but not while m_intern is set and not
				// before ConnectCheckState has set a slot.
				if (!m_intern && m_check_slot != null) {
					m_check_slot.run();
				}
			});
			return check;
		});
	}
}
