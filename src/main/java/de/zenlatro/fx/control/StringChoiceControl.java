/*
 * Wraps a ChoiceBox whose entries pair a display text with a long flag, so callers select and read
 * entries by flag. SetCurrentFlag changes the value inside ComboItem.Intern, and the listener from
 * ConnectActivated calls its slot only when IsIntern is false.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.ChoiceBox;

/** ChoiceBox von Texteinträgen mit je einem Flag */
public class StringChoiceControl {

	private final ChoiceBox<ComboItem> m_choice;

	@SuppressWarnings("unchecked")
	public StringChoiceControl(ChoiceBox<?> choice) {
		// Unchecked cast: the box must hold only ComboItem entries, as AppendFlag adds.
		m_choice = (ChoiceBox<ComboItem>) choice;
	}

	public void AppendFlag(long flag, String text) {
		m_choice.getItems().add(new ComboItem(text, flag, null));
	}

	public void SetCurrentFlag(long flag) {
		// If several entries share a flag, the first one wins, and an unknown flag sets the value
		// to null, which clears the choice.
		ComboItem found = m_choice.getItems().stream().filter(item -> item.m_flag == flag).findFirst().orElse(null);
		ComboItem.Intern(m_choice, () -> m_choice.setValue(found));
	}

	/** -1 ohne Auswahl */
	public long GetCurrentFlag() {
		ComboItem item = m_choice.getValue();
		return item == null ? -1 : item.m_flag;
	}

	public String GetCurrentItemText() {
		ComboItem item = m_choice.getValue();
		return item == null ? "" : item.m_text;
	}

	/** der Benutzer hat einen Eintrag gewählt (nicht bei SetCurrentFlag) */
	public void ConnectActivated(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_choice.valueProperty().addListener((o, alt, neu) -> {
			if (!ComboItem.IsIntern(m_choice)) {
				call.run();
			}
		});
	}
}
