/*
 * Typed layer over ComboControl. Each entry is a ComboItem whose object field holds a T and whose
 * text comes from GetDisplayString. Selection is found and read through that object. Items and
 * selection live in the shared ComboBox, so the flag and text methods of ComboControl see the same
 * state.
 */
package de.zenlatro.fx.control;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;

/** ComboBox von Objekten; der Text eines Eintrags kommt aus GetDisplayString (null zeigt "") */
public abstract class AbstractComboControl<T> extends ComboControl {

	public AbstractComboControl(ComboBox<?> combo) {
		super(combo);
	}

	public String GetDisplayString(T item) {
		return String.valueOf(item);
	}

	public void AppendObject(T item) {
		Append(NewItem(item));
	}

	public void AppendObject(T item, String text) {
		Append(new ComboItem(text, 0, item));
	}

	public void SetObjectList(List<T> list) {
		List<ComboItem> items = list.stream().map(this::NewItem).collect(Collectors.toList());
		// Replacing the items inside ComboItem.Intern marks the change as made by code, so
		// ConnectActivated listeners do not fire for it.
		ComboItem.Intern(m_combo, () -> m_combo.getItems().setAll(items));
	}

	public void SetCurrentObject(T object) {
		// Uses Objects.equals, so passing null selects the first entry with a null object,
		// including entries added by AppendFlag or AppendStringList. With no match the selection
		// is cleared.
		Select(item -> Objects.equals(item.m_object, object));
	}

	@SuppressWarnings("unchecked")
	public T GetCurrentObject() {
		return (T) GetCurrentInfo();
	}

	public Object GetCurrentInfo() {
		ComboItem item = GetCurrentItem();
		return item == null ? null : item.m_object;
	}

	public boolean IsSelection() {
		return GetCurrentItem() != null;
	}

	private ComboItem NewItem(T object) {
		return new ComboItem(object == null ? "" : GetDisplayString(object), 0, object);
	}
}
