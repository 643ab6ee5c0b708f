package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.List;
import java.util.function.Predicate;

import javafx.scene.control.ComboBox;

/** ComboBox von Texteinträgen mit je einem Flag */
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

	/** wie in Qt wird der erste Eintrag einer leeren Box der aktuelle */
	void Append(ComboItem item) {
		m_combo.getItems().add(item);
		if (m_combo.getItems().size() == 1) {
			SetFirstItem();
		}
	}

	/** -1 ohne Auswahl */
	public long GetCurrentFlag() {
		ComboItem item = GetCurrentItem();
		return item == null ? -1 : item.m_flag;
	}

	public void SetCurrentFlag(long flag) {
		Select(item -> item.m_flag == flag);
	}

	/** "" ohne Auswahl */
	public String GetCurrentItemText() {
		ComboItem item = GetCurrentItem();
		return item == null ? "" : item.m_text;
	}

	/** wählt den Eintrag mit diesem Text, ohne Treffer keine Auswahl */
	public void SetCurrentItemText(String text) {
		Select(item -> item.m_text.equals(text));
	}

	public void SetFirstItem() {
		Select(item -> true);
	}

	public void SetEnabled(boolean enabled) {
		m_combo.setDisable(!enabled);
	}

	/** der Benutzer hat einen Eintrag gewählt (nicht bei Änderungen durch Code) */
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

	/** wählt den ersten passenden Eintrag, ohne Treffer wird die Auswahl gelöscht */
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
