package de.zenlatro.helper;

import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Checks one font family, blocking until a result arrives. A hidden WebView is reused, and the
 * result is true if the computed font-family of the test page contains the name, ignoring case.
 */
public class WebViewFontTester {

  private final WebView webView;

  public WebViewFontTester() {
    // Im Hintergrund existiert eine WebView (unsichtbar),
    // in deren Engine wir unser HTML+JavaScript laden.
    this.webView = new WebView();
  }

  /**
   * Prüft synchron (blockierend), ob der übergebene Font
   * im System „wirklich“ verfügbar ist – bzw. ob der WebView-
   * Renderer ihn für "font-family: <DEIN_FONT>" tatsächlich
   * nutzt.
   *
   * @param fontFamily Der Name, z. B. "Arial"
   * @return true, wenn der Font (nach Rendern) "greift".
   */
  public boolean doTestFont(String fontFamily) {
    // CompletableFuture, um Blockieren-Zurückmelden von Callback
    CompletableFuture<Boolean> future = new CompletableFuture<>();

    // Stelle sicher, dass wir im JavaFX-Application-Thread sind
    if (Platform.isFxApplicationThread()) {
      // On the FX thread the page's alert is only handled if events keep running, so a nested
      // event loop is entered instead of blocking in get.
      checkFont(fontFamily, future);
      // Im FX-Thread nicht blockieren: innere Ereignisschleife, bis der Alert (oder die Wartezeit) kommt
      future.completeOnTimeout(false, 3, java.util.concurrent.TimeUnit.SECONDS)
              .thenRun(() -> Platform.runLater(() -> Platform.exitNestedEventLoop(future, null)));
      // The loop ends once the alert completes the future, or after 3 seconds, when
      // completeOnTimeout supplies false. The exit is posted through runLater so that it runs
      // inside the nested loop.
      Platform.enterNestedEventLoop(future);
    } else {
      // Off the FX thread the check is scheduled there, and this thread waits in get below.
      Platform.runLater(() -> checkFont(fontFamily, future));
    }

    // Timeout, interruption and exceptional completion all yield false. On the FX thread the
    // future is already complete here, so get returns at once.
    try {
      // Warte maximal 3 Sekunden, bis der Callback
      // (JS-Alert) ausgewertet wurde
      return future.get(3, java.util.concurrent.TimeUnit.SECONDS);
    } catch (Exception e) {
      return false;
    }
  }












  // Implementation

  private void checkFont(final String fontFamily, final CompletableFuture<Boolean> future) {
    // JavaScript, das den computed font-family-String auswertet
    WebEngine engine = webView.getEngine();

    // WICHTIG: Wir baun HTML: Paragraph mit ID, damit wir
    // JavaScript getComputedStyle(...) ansprechen können.
    String content =
            "<html><body>" +
                    "<p id='txt' style='font-family: " + fontFamily + "; font-size: 18px;'>" +
                    "Test: " + fontFamily +
                    "</p>" +
                    "<script>" +
                    "   var style = window.getComputedStyle(document.getElementById('txt"
                    + "')).getPropertyValue('font-family');" +
                    "   var w = function(f) { var s = document.createElement('span'); s.style.fontFamily = f; s.style.fontSize = '40px';" +
                    "     s.textContent = 'mmmmmmmmmwwwwlli'; document.body.appendChild(s); var r = s.offsetWidth; document.body.removeChild(s); return r; };" +
                    "   if (w(style + ',monospace') == w('monospace') && w(style + ',serif') == w('serif')) style = '';" + // Fallback: nicht verfügbar
                    "   alert(style);" + // Zurückmelden an Java
                    "</script>" +
                    "</body></html>";

    // Der JS-Alert dient nur dem "Abfangen" des Ergebnisses:
    engine.setOnAlert(event -> {
      // Im alert („event.getData()“) steht die vom Renderer
      // berechnete font-family.
      String usedFont = event.getData();

      // Prüfen, ob usedFont die gewünschte Schriftart enthält
      boolean isCorrectFont = usedFont.toLowerCase().contains(fontFamily.toLowerCase());

      // Ergebnis an Future übermitteln
      future.complete(isCorrectFont);
    });

    // Wir laden das HTML in die WebView – der Alert
    // bleibt unsichtbar.
    engine.loadContent(content);
  }
}
