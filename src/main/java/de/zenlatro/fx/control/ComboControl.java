package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.List;
import java.util.function.Predicate;

import javafx.scene.control.ComboBox;

/** ComboBox of text entries with a flag each. */
public class ComboControl {

	protected final ComboBox<ComboItem> m_combo;

	@SuppressWarnings("unchecked")
	public ComboControl(ComboBox<?> combo) {
		m_combo = (ComboBox<ComboItem>) combo;
	}

	public void AppendFlag(long flag, String text) {
		Append(new ComboItem(text, flag, null));
	}

	public void AppendStringList(List<String> list) {
		for (String text : list) {
			Append(new ComboItem(text, 0, null));
		}
	}

	/** as in Qt, the first entry appended to an empty box becomes current */
	void Append(ComboItem item) {
		m_combo.getItems().add(item);
		if (m_combo.getItems().size() == 1) {
			SetFirstItem();
		}
	}

	/** -1 when nothing is selected */
	public long GetCurrentFlag() {
		ComboItem item = GetCurrentItem();
		return item == null ? -1 : item.m_flag;
	}

	public void SetCurrentFlag(long flag) {
		Select(item -> item.m_flag == flag);
	}

	/** "" when nothing is selected */
	public String GetCurrentItemText() {
		ComboItem item = GetCurrentItem();
		return item == null ? "" : item.m_text;
	}

	/** selects the entry with this text, no selection if there is none */
	public void SetCurrentItemText(String text) {
		Select(item -> item.m_text.equals(text));
	}

	public void SetFirstItem() {
		Select(item -> true);
	}

	public void SetEnabled(boolean enabled) {
		m_combo.setDisable(!enabled);
	}

	/** the user selected an entry (not emitted for changes made by code) */
	public void ConnectActivated(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_combo.valueProperty().addListener((o, alt, neu) -> {
			if (!ComboItem.IsIntern(m_combo)) {
				call.run();
			}
		});
	}

	ComboItem GetCurrentItem() {
		return m_combo.getValue();
	}

	/** selects the first entry matching, clears the selection if none does */
	void Select(Predicate<ComboItem> match) {
		ComboItem found = m_combo.getItems().stream().filter(match).findFirst().orElse(null);
		ComboItem.Intern(m_combo, () -> {
			if (found == null) {
				m_combo.getSelectionModel().clearSelection();
			} else {
				m_combo.getSelectionModel().select(found);
			}
		});
	}
}
