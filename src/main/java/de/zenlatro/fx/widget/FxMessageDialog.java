/*
 * Shows modal message dialogs built from a MessageInfo and returns which button was pressed. Do
 * hands ShowDialog to FxBasic.RunAndWait, so the caller blocks until the dialog closes, while
 * ShowDialog builds the stage, buttons and text and waits in showAndWait. ToTextFlow turns the
 * text into styled Text nodes by walking the markup tags in order, carrying a bold switch and a
 * color stack as running state. The result starts as the last present button, which is what a
 * window close, a timeout or a failure to show returns.
 */
package de.zenlatro.fx.widget;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.message.Ergebnis;
import de.zenlatro.core.message.MessageInfo;
import de.zenlatro.core.message.Modus;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.widget.base.FXWindow;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Modale Meldungsfenster, von jedem Thread aufrufbar (gezeigt auf dem FX-Thread, der Aufrufer wartet auf die Antwort).
 * Der Text darf das Markup [p:N] (neuer Absatz, N px Abstand), [b]..[/b] und [color:#rrggbb]..[/color] enthalten.
 */
public class FxMessageDialog {

	/**
	 * Group 1 is the whole tag, group 2 the paragraph gap and group 3 the color; only these exact
	 * forms match, and anything else stays literal text.
	 */
	private static final Pattern MARKUP = Pattern.compile("\\[(p:(\\d+)|b|/b|color:(#[0-9a-fA-F]{6})|/color)\\]");

	/** Gedrückter Button; Schließen des Fensters zählt als letzter Button (die vorsichtigste Antwort) */
	public static Ergebnis Do(MessageInfo info) {
		return Do(info, 0);
	}

	/** Wie Do; mit time_ms > 0 schließt sich der Dialog nach dieser Zeit selbst */
	public static Ergebnis Do(MessageInfo info, int time_ms) {
		// The preset is returned unchanged if the dialog cannot be shown or fails while running.
		AtomicReference<Ergebnis> result = new AtomicReference<>(LastButton(info));
		try {
			FxBasic.RunAndWait(() -> result.set(ShowDialog(info, time_ms)));
		} catch (IllegalStateException e) {
			// FX-Toolkit läuft nicht
			LogHelper.LogError(info.GetTitel() + ": " + info.GetText());
		}
		return result.get();
	}

	public static void Error(Throwable e) {
		LogHelper.Error(e);
		// Falls back to the class name when the exception carries no message.
		String text = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getName();
		Do(new MessageInfo("Fehler", text, "OK", Modus.Warnung));
	}

	public static void Error(String titel, String text, FXWindow parent) {
		LogHelper.LogError(titel + ": " + text);
		Do(new MessageInfo(titel, text, "OK", Modus.Warnung).SetParent(parent));
	}

	/**
	 * Checks only for null; example: buttons "Ja" and "Nein" with no third give Button2.
	 */
	private static Ergebnis LastButton(MessageInfo info) {
		if (info.GetButton3() != null) {
			return Ergebnis.Button3;
		}
		return info.GetButton2() != null ? Ergebnis.Button2 : Ergebnis.Button1;
	}

	private static Ergebnis ShowDialog(MessageInfo info, int time_ms) {
		Stage stage = new Stage();
		AtomicReference<Ergebnis> result = new AtomicReference<>(LastButton(info));
		stage.setTitle(info.GetTitel());
		// Application-modal blocks input to every other window until this one closes.
		stage.initModality(Modality.APPLICATION_MODAL);
		if (info.GetParent() != null) {
			stage.initOwner(info.GetParent().GetStage());
		}

		HBox buttons = new HBox(8);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		String[] texts = { info.GetButton1(), info.GetButton2(), info.GetButton3() };
		for (int i = 0; i < texts.length; i++) {
			// A null or empty text leaves no button, but later buttons keep their own positions.
			if (texts[i] == null || texts[i].isEmpty()) {
				continue;
			}
			// The button's position picks the result, so the first three Ergebnis constants must
			// be in button order.
			Ergebnis ergebnis = Ergebnis.values()[i];
			Button button = new Button(texts[i]);
			// Only the first button reacts to Enter.
			button.setDefaultButton(i == 0);
			button.setOnAction(e -> {
				result.set(ergebnis);
				stage.close();
			});
			buttons.getChildren().add(button);
		}

		TextFlow flow = ToTextFlow(info.GetText());
		flow.setPrefWidth(420);
		VBox root = new VBox(16, flow);
		// With no button text the dialog has no buttons and can only be closed through the window
		// or the timer.
		if (!buttons.getChildren().isEmpty()) {
			root.getChildren().add(buttons);
		}
		root.setPadding(new Insets(16));
		if (info.GetModus() == Modus.Warnung) {
			root.setStyle("-fx-border-color: #c0504d; -fx-border-width: 0 0 0 4;");
		}
		stage.setScene(new Scene(root));

		// The timer closes the stage, which ends showAndWait with the preset last-button result.
		if (time_ms > 0) {
			PauseTransition pause = new PauseTransition(Duration.millis(time_ms));
			pause.setOnFinished(e -> stage.close());
			pause.play();
		}
		// Waits in a nested event loop on the FX thread until the stage closes; button handlers
		// set the result before closing.
		stage.showAndWait();
		return result.get();
	}

	/** Setzt das Markup eines Meldungstexts um */
	static TextFlow ToTextFlow(String markup) {
		String text = markup == null ? "" : markup;
		TextFlow flow = new TextFlow();
		Deque<Color> colors = new ArrayDeque<>();
		boolean bold = false;
		Matcher matcher = MARKUP.matcher(text);
		int pos = 0;
		while (true) {
			boolean found = matcher.find();
			// Text between the previous tag and this one, or the end, is emitted with the current
			// bold state and the top color.
			String part = text.substring(pos, found ? matcher.start() : text.length());
			if (!part.isEmpty()) {
				Text node = new Text(part);
				// Family and size come from the default font, and only the weight varies.
				node.setFont(Font.font(Font.getDefault().getFamily(), bold ? FontWeight.BOLD : FontWeight.NORMAL, Font.getDefault().getSize()));
				node.setFill(colors.isEmpty() ? Color.BLACK : colors.peek());
				flow.getChildren().add(node);
			}
			if (!found) {
				return flow;
			}
			String tag = matcher.group(1);
			if (matcher.group(2) != null) {
				// Absatz: Zeilenumbruch und eine leere Zeile von N px Höhe
				Text gap = new Text("\n\n");
				// The two newlines get font size N, which sets the height of the blank line.
				gap.setFont(Font.font(Integer.parseInt(matcher.group(2))));
				flow.getChildren().add(gap);
			} else if (tag.equals("b") || tag.equals("/b")) {
				// Bold is a plain switch, not a stack, so one [/b] ends any number of [b].
				bold = tag.equals("b");
			} else if (matcher.group(3) != null) {
				// Colors nest: [/color] restores the previous color, text outside any color is
				// black, and a [/color] with nothing open is ignored.
				colors.push(Color.web(matcher.group(3)));
			} else if (!colors.isEmpty()) {
				colors.pop();
			}
			// Example: "a[b]c[/b]" emits "a" normal, then "c" bold, then ends because no text
			// follows.
			pos = matcher.end();
		}
	}
}
