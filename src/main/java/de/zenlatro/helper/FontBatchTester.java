package de.zenlatro.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Tests font families one after another in a single WebView. Each family gets its own page load,
 * and the next load starts only after the previous page's alert has arrived.
 */
public class FontBatchTester {

  private final WebView  webView;
  private final WebEngine webEngine;

  public FontBatchTester() {
    this.webView  = new WebView();
    this.webEngine = webView.getEngine();
  }

  public CompletableFuture<List<String>> testFonts(List<String> fontFamilies) {
    CompletableFuture<List<String>> future = new CompletableFuture<>();
    // WebView and WebEngine must only be touched on the FX application thread, so calls from other
    // threads are rescheduled there. The future is returned before any test has run.
    if (Platform.isFxApplicationThread()) {
      doTestFonts(fontFamilies, future);
    } else {
      Platform.runLater(() -> doTestFonts(fontFamilies, future));
    }
    return future;
  }
















  // Implementation

  private void doTestFonts(List<String> fontFamilies, CompletableFuture<List<String>> future) {
    List<String> result = new ArrayList<>();
    // Null or empty input completes at once with an empty list and loads no page.
    if (fontFamilies == null || fontFamilies.isEmpty()) {
      future.complete(Collections.emptyList());
      return;
    }

    // Wir iterieren mit einem Index. Sobald der Callback das Ergebnis bringt,
    // wird der Font ggf. in `result` gehalten und dann
    // der nächste Font angefordert.
    int[] currentIndex = { 0 };

    // Einen kleinen Helfer, der den nächsten Font anstößt:
    Runnable testNextFont = new Runnable()
    {
      @Override
      public void run() {
        if (currentIndex[0] >= fontFamilies.size()) {
          // Fertig – wir geben das Ergebnis zurück
          future.complete(result);
          return;
        }
        String fontFamily = fontFamilies.get(currentIndex[0]);
        // The index advances before the load starts, so each family is tested exactly once, in
        // list order.
        currentIndex[0]++;

        // Wir müssen für DIESEN Font einen Handler setzen.
        // Sobald der Alert feuert, schauen wir, ob der Browser wirklich diesen
        // Font laden konnte.
        webEngine.setOnAlert(event -> {
          String usedFont = event.getData();
          boolean isCorrectFont = usedFont.toLowerCase().contains(fontFamily.toLowerCase());

          if (isCorrectFont) {
            result.add(fontFamily);
          }
          // Deferred so that the next loadContent runs after this alert callback has returned.
          Platform.runLater(this); // nächsten Font testen
        });

        // Wir laden das HTML-Fragment mit genau diesem Font
        String content = "<html><body>"
                + "<p id='txt' style='font-family: " + fontFamily + "; font-size: 14px;'>"
                + "Test: " + fontFamily
                + "</p>"
                + "<script>"
                + "  var style = window.getComputedStyle(document.getElementById('txt'))"
                + "             .getPropertyValue('font-family');"
                + "  var w = function(f) { var s = document.createElement('span'); s.style.fontFamily = f; s.style.fontSize = '40px';"
                + "    s.textContent = 'mmmmmmmmmwwwwlli'; document.body.appendChild(s); var r = s.offsetWidth; document.body.removeChild(s); return r; };"
                + "  if (w(style + ',monospace') == w('monospace') && w(style + ',serif') == w('serif')) style = '';"
                + "  alert(style);"
                + "</script>"
                + "</body></html>";
        // The script measures a 40px sample with the family plus a monospace fallback and with the
        // family plus a serif fallback. If both widths equal the bare fallbacks, the family was
        // not used, and an empty string is alerted, which fails the check for any non-empty name.
        webEngine.loadContent(content);
      }
    };

    // Wir starten den ersten Test:
    testNextFont.run();
  }
}
