package de.zenlatro.fx.widget;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenlatro.core.message.Ergebnis;
import de.zenlatro.core.message.MessageInfo;
import de.zenlatro.core.message.Modus;
import de.zenlatro.fx.widget.base.FxDialogDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

class FxMessageDialogTest {

	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void AsksFromAPoolThreadAndRendersMarkup() throws Throwable {
		MessageInfo info = new MessageInfo("Frage", "Adresse [color:#9d444c][b]a@b.de[/b][/color][p:5]Weiter?", "Ja", "Nein", Modus.Frage);
		int windows = Fx(() -> Window.getWindows().size());
		CompletableFuture<Ergebnis> result = CompletableFuture.supplyAsync(() -> FxMessageDialog.Do(info));
		Await(() -> Fx(() -> Window.getWindows().size()) > windows, "dialog shown");
		Fx(() -> {
			VBox root = (VBox) Window.getWindows().get(Window.getWindows().size() - 1).getScene().getRoot();
			TextFlow flow = (TextFlow) root.getChildren().get(0);
			List<Text> texts = flow.getChildren().stream().map(Text.class::cast).toList();
			assertEquals(List.of("Adresse ", "a@b.de", "\n\n", "Weiter?"), texts.stream().map(Text::getText).toList());
			assertEquals(Color.web("#9d444c"), texts.get(1).getFill());
			assertEquals("Bold", texts.get(1).getFont().getStyle());
			((Button) ((HBox) root.getChildren().get(1)).getChildren().get(1)).fire();
		});
		assertEquals(Ergebnis.Button2, result.get(10, TimeUnit.SECONDS));
	}
}
