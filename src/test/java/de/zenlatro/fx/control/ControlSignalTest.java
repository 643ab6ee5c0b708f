package de.zenlatro.fx.control;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zenlatro.fx.widget.base.FxDialogDriver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;

/** Slot strings, user-only text signal, ComboBox shared by two wrappers. */
public class ControlSignalTest {

	public static class Receiver {
		public final List<Object> calls = new ArrayList<>();

		public void OnA() {
			calls.add("A");
		}

		public void OnLink(HyperlinkControl control) {
			calls.add(control);
		}
	}

	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void SlotStringCallsNamedMethod() throws Exception {
		Fx(() -> {
			Receiver r = new Receiver();
			Button button = new Button();
			new ButtonControl(button).ConnectClicked(r, "OnA()");
			button.fire();
			new ButtonControl(button).ConnectClicked(r, "OnA");
			button.fire();
			HyperlinkControl link = new HyperlinkControl(new Hyperlink());
			link.ConnectClicked(r, "OnLink()", HyperlinkControl.class);
			link.GetComponent().fire();
			assertEquals(List.of("A", "A", link), r.calls);
			assertThrows(IllegalArgumentException.class, () -> new ButtonControl(button).ConnectClicked(r, "OnB()"));
		});
	}

	@Test
	void TextEditedOnlyOnUserEdit() throws Exception {
		Fx(() -> {
			Receiver r = new Receiver();
			TextField field = new TextField();
			TextEditControl edit = new TextEditControl(field);
			edit.ConnectTextEdited(r, "OnA()");
			edit.SetText("by code");
			assertEquals(List.of(), r.calls);
			field.appendText("x"); // what typing does
			assertEquals(List.of("A"), r.calls);
		});
	}

	@Test
	void ComboItemsSharedByBothWrappers() throws Exception {
		Fx(() -> {
			Receiver r = new Receiver();
			ComboBox<?> box = new ComboBox<>();
			AbstractComboControl<Integer> objects = new AbstractComboControl<Integer>(box) {
				@Override
				public String GetDisplayString(Integer item) {
					return "Nr " + item;
				}
			};
			ComboControl texts = new ComboControl(box);
			texts.ConnectActivated(r, "OnA");
			objects.AppendObject(null);
			objects.AppendObject(4);
			objects.AppendObject(5, "fünf");
			texts.SetCurrentItemText("Nr 4");
			assertEquals(4, objects.GetCurrentObject());
			objects.SetCurrentObject(5);
			assertEquals("fünf", texts.GetCurrentItemText());
			assertEquals(List.of(), r.calls); // changes by code through either wrapper
			box.getSelectionModel().select(0); // the user picks the null entry
			assertSame(null, objects.GetCurrentInfo());
			assertEquals("", texts.GetCurrentItemText());
			assertEquals(List.of("A"), r.calls);
		});
	}
}
