/*
 * Connects a JavaFX WebView that hosts an HTML rich-text editor page to Java: it loads the page,
 * routes the page's alert strings, right clicks and Ctrl/Cmd+S to registered callbacks, pushes
 * HTML into the editor and reads cleaned HTML back out. Two flags gate most work:
 * m_webengine_loaded is set when the page load succeeds, and m_froala_loaded when the page alerts
 * "advinit"; modification tracking and spell-check requests act only when both are set. After each
 * successful load a JavaBridge is exposed to the page as "speller", through which the page asks
 * for spell checks, suggestion popups and clipboard or save actions, and results return through
 * onSpellcheckResult. InitWebView must run before LoadContent, and most editor calls run
 * executeScript directly, so they belong on the FX application thread unless the method defers
 * itself with Platform.runLater.
 */
package de.zenlatro.mailviewer.webkit;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.MailViewerConfig;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.MailHtmlHelperCore;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.Value;
import de.zenlatro.core.signal.CustomTimer;
import de.zenlatro.core.spell.PlenkEntferner;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.core.spell.WordHelper;
import de.zenlatro.fx.control.PopmenuControl;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.jpa.helper.script.JavaScriptHelper;
import de.zenlatro.jpa.jms.services.spell.SpellCheckHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Bounds;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.util.Duration;

import netscape.javascript.JSObject;

import org.apache.commons.text.StringEscapeUtils;

public class FroalaWebHelper
{
  private WebView m_webView = null;
  private SpellCheckHelper m_spellhelper = null;
  /**
   * Becomes true when the load worker reports SUCCEEDED and false on FAILED; nothing else changes
   * it.
   */
  private final AtomicBoolean m_webengine_loaded = new AtomicBoolean(false);
  /**
   * Set to true only by the "advinit" alert from the page and never cleared, so it stays true
   * across later LoadContent calls.
   */
  private final AtomicBoolean m_froala_loaded = new AtomicBoolean(false);
  /**
   * String.hashCode of the cleaned editor content at the last baseline; it stays 0 until a
   * baseline is taken, so before that any content with a nonzero hash reads as modified.
   */
  private long m_modified_hash = 0;
  private JavaBridge m_javaBridge = null;
  /**
   * Sticky: once IsModified sees a hash difference this stays true until ResetModified clears it,
   * even if the text is edited back.
   */
  private final AtomicBoolean m_modified = new AtomicBoolean(false);
  private final static String CLASSPATH_WEBKIT_CSS = "classpath:de/zenlatro/froala/html/webkit.css";
  /**
   * Starts true, so until SetReadOnly(false) IsModified returns false, no baseline is taken, no
   * first spell check is scheduled and the page dialog probe is skipped.
   */
  private boolean m_read_only = true;
  /**
   * Optional callbacks; a null callback means the matching event is ignored. The Consumer
   * callbacks driven by alerts receive the alert text with its prefix removed.
   */
  private Consumer<String> m_readonlylink_call = null;
  private Consumer<String> m_advlink_call = null;
  private Consumer<String> m_directlink_call = null;
  private Consumer<String> m_linkcheck_call = null;
  private Runnable m_wolke_clicked = null;
  private Consumer<String> m_image_context_call = null;
  private Consumer<String> m_linkinfo_call = null;
  private Runnable m_context_call = null;
  private Runnable m_image_insert_call = null;
  private Runnable m_textbau_popup_call = null;
  private Runnable m_paste_call = null;
  private Runnable m_copy_call = null;
  private Runnable m_cut_call = null;
  private Runnable m_save_call = null;

  /**
   * Must be called before LoadContent and the other editor methods, which dereference m_webView;
   * font smoothing is LCD or gray depending on the mail viewer configuration.
   */
  public void InitWebView(WebView web_view, SpellCheckHelper spellhelper) throws Exception
  {
    m_webView = web_view;
    m_webView.setFontSmoothingType(MailViewerConfig.GetConfig().IsRenderLcds() ? FontSmoothingType.LCD : FontSmoothingType.GRAY);
    m_webView.setZoom(1.0);
    m_webView.setFontScale(1.0);
    m_webView.getEngine().setJavaScriptEnabled(true);
    m_spellhelper = spellhelper;
    AddListeners();
  }

  private void AddListeners()
  {
    AddAlertListener();
    AddKontextListener();
    AddKeyListener();
  }

  private void AddKeyListener()
  {
    // An event filter runs before the WebView's own key handling, so consuming the event keeps the
    // page from ever seeing Ctrl+S or Cmd+S; the save callback is the same one the bridge's save()
    // uses.
    m_webView.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
      if ((event.isMetaDown() || event.isControlDown()) && event.getCode() == KeyCode.S)
      {
        event.consume();
        System.out.println("Speichern ausgelöst durch Java-Shortcut-Abfang!");
        if (m_save_call != null)
        {
          m_save_call.run();
        }
      }
    });
  }

  private void AddAlertListener()
  {
    final WebEngine engine = m_webView.getEngine();
    // The page signals Java through window.alert: "insertImg", "insertTextBau" and "advinit" must
    // match exactly, while the other commands are matched by prefix and carry a payload after it.
    // The "wolke_click:" payload is not read at all.
    engine.setOnAlert(wEvent -> {
      if (wEvent.getData().equals("insertImg"))
      {
        System.out.println("--> insert img");
        if (m_image_insert_call != null)
        {
          m_image_insert_call.run();
        }
      } else if (wEvent.getData().equals("insertTextBau"))
      {
        if (m_textbau_popup_call != null)
        {
          m_textbau_popup_call.run();
        }
      } else if (wEvent.getData().startsWith("linkcheck:"))
      {
        String link = wEvent.getData().replace("linkcheck:", "");
        if (m_linkcheck_call != null)
        {
          m_linkcheck_call.accept(link);
        }
      } else if (wEvent.getData().startsWith("wolke_click:"))
      {
        if (m_wolke_clicked != null)
        {
          m_wolke_clicked.run();
        }
      } else if (wEvent.getData().startsWith("image_click:"))
      {
        // The payload is extracted only when an image callback is registered.
        if (m_image_context_call != null)
        {
          String image = wEvent.getData().replace("image_click:", "");
          m_image_context_call.accept(image);
        }
      } else if (wEvent.getData().startsWith("linkinfo:"))
      {
        String link = wEvent.getData().replace("linkinfo:", "");
        if (m_linkinfo_call != null)
        {
          m_linkinfo_call.accept(link);
        }
      } else if (wEvent.getData().startsWith("advlink:"))
      {
        String link = wEvent.getData().replace("advlink:", "");
        if (m_advlink_call != null)
        {
          m_advlink_call.accept(link);
        }
      } else if (wEvent.getData().startsWith("directlink:"))
      {
        String link = wEvent.getData().replace("directlink:", "");
        if (m_directlink_call != null)
        {
          m_directlink_call.accept(link);
        }
      } else if (wEvent.getData().startsWith("readonlylink:"))
      {
        String link = wEvent.getData().replace("readonlylink:", "");
        if (m_readonlylink_call != null)
        {
          m_readonlylink_call.accept(link);
        }
      } else if (wEvent.getData().equals("advinit"))
      {
        System.out.println("--> init finished");
        // Marks the editor ready and starts the delayed baseline capture, so edits are measured
        // against the content present once the editor has initialised.
        m_froala_loaded.set(true);
        RememberModifiedHash();
      }
    });
  }

  public void OnTest()
  {

  }

  private void AddKontextListener()
  {
    // Disables the WebView's built-in menu so a right click reaches the application's own popups
    // instead.
    m_webView.setContextMenuEnabled(false);
    m_webView.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
      if (event.getButton() == MouseButton.SECONDARY)
      {
        // While the page reports its own dialog open, right clicks are left to the page and no
        // popup opens.
        if (IsJavascriptDialogOpen())
        {
          return;
        }
        // Suche nach Bild
        if (m_image_context_call != null && !IsSelectedText())
        {
          // elementFromPoint needs coordinates relative to the view, so the view's top-left screen
          // corner is subtracted; for a view at screen (100, 200) and a click at (150, 260) the
          // query point is (50, 60).
          Bounds bounds = m_webView.localToScreen(m_webView.getBoundsInLocal());
          double relativeX = event.getScreenX() - bounds.getMinX();
          double relativeY = event.getScreenY() - bounds.getMinY();
          WebEngine webEngine = m_webView.getEngine();
          Object jsResult = webEngine.executeScript("document.elementFromPoint(" + relativeX + ", " + relativeY + ");");
          if (jsResult != null)
          {
            // The element is looked up again for its outerHTML; a tag starting with "<img" in any
            // case goes to the image callback and returns before the general context callback.
            Object outerHtml = webEngine.executeScript("document.elementFromPoint(" + relativeX + ", " + relativeY + ").outerHTML");
            if (outerHtml instanceof String text)
            {
              if (text.toLowerCase().startsWith("<img"))
              {
                m_image_context_call.accept(text);
                return;
              }
            }
          }
        }
        if (m_context_call != null)
        {
          // The general context callback is queued to run after the current mouse event has
          // finished processing.
          Platform.runLater(() -> m_context_call.run());
        }
      } else
      {
        // A press with any other button closes a popup left open from an earlier right click.
        PopmenuControl.CloseOldContextMenu();
      }
    });
  }

  /**
   * Runs only in editable mode with both flags set; the PauseTransition fires on the FX thread
   * after 500 ms, so GetContentHtml takes its direct path and the baseline reflects content as it
   * is after that delay.
   */
  public void RememberModifiedHash()
  {
    if (m_webengine_loaded.get() && m_froala_loaded.get() && !m_read_only)
    {
      PauseTransition pause = new PauseTransition(Duration.millis(500));
      pause.setOnFinished(event -> {
        m_modified_hash = GetContentHtml().hashCode();
      });
      pause.play();
    }
  }

  /**
   * Clears the sticky flag at once but recomputes the baseline later on the FX thread; an
   * IsModified call in between compares against the old hash. Unlike RememberModifiedHash it takes
   * a baseline in read-only mode too.
   */
  public void ResetModified()
  {
    m_modified.set(false);
    Platform.runLater(() -> {
      if (m_webengine_loaded.get() && m_froala_loaded.get())
      {
        m_modified_hash = GetContentHtml().hashCode();
      }
    });
  }

  /**
   * Order matters: read-only returns false, then the sticky flag short-circuits, then the current
   * content hash is compared with the baseline. If either flag is unset, only the stored flag is
   * returned. Called off the FX thread, it blocks in GetContentHtml until the FX thread answers.
   */
  public boolean IsModified()
  {
    if (m_read_only)
    {
      return false;
    }
    if (m_modified.get())
    {
      return true;
    }
    if (m_webengine_loaded.get() && m_froala_loaded.get())
    {
      boolean modified = GetContentHtml().hashCode() != m_modified_hash;
      m_modified.set(modified);
    }
    return m_modified.get();
  }

  /**
   * Undo steps saved before and after make the insertion a single undo unit; escapeEcmaScript
   * keeps the text valid inside the single-quoted literal. Unlike InsertHtml, the content is not
   * cleaned and no spell check is requested.
   */
  public void InsertAfterCursor(String html_or_img)
  {
    if (m_webView != null)
    {
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      String script = StringHelper.Format("window.insertEditorContent('%s');", StringEscapeUtils.escapeEcmaScript(html_or_img));
      m_webView.getEngine().executeScript(script);
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
    }
  }

  /**
   * A null html throws NullPointerException on isEmpty; empty input does nothing. Content is
   * cleaned, validated and wrapped, then escaped for the script literal, and a spell check is
   * requested only after LoadContent has created the bridge.
   */
  public void InsertHtml(String html)
  {
    if (!html.isEmpty() && (m_webView != null))
    {
      boolean clean = true;
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      String htmlContent = MailHtmlHelperCore.GetCleanHtmlContent(html);
      String validHtml = MailHtmlHelperCore.ValidateAndWrapHtml(htmlContent);
      String escapedHtml = MailHtmlHelperCore.EscapeForJavaScript(validHtml);
      String script = StringHelper.Format("editor.html.insert('%s', %b);", escapedHtml, clean);
      m_webView.getEngine().executeScript(script);
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      if (m_javaBridge != null)
      {
        NotifySpelling();
      }
    }
  }

  public void CursorToStart()
  {
    if (m_webView != null)
    {
      // Places the caret at the start of the editor's root element and restores that selection so
      // it takes effect.
      String script = "editor.selection.setAtStart(editor.$el.get(0)); editor.selection.restore();";
      m_webView.getEngine().executeScript(script);
    }
  }

  public void CursorToEnd()
  {
    if (m_webView != null)
    {
      // Same as CursorToStart, but places the caret at the end of the root element.
      String script = "editor.selection.setAtEnd(editor.$el.get(0)); editor.selection.restore();";
      m_webView.getEngine().executeScript(script);
    }
  }

  /**
   * Replaces the whole editor content through the same cleaning pipeline as InsertHtml. The
   * baseline is untouched, so IsModified reports a change afterwards unless ResetModified is
   * called.
   */
  public void SetHtml(String html)
  {
    if (m_webView != null)
    {
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      String htmlContent = MailHtmlHelperCore.GetCleanHtmlContent(html);
      String validHtml = MailHtmlHelperCore.ValidateAndWrapHtml(htmlContent);
      String escapedHtml = MailHtmlHelperCore.EscapeForJavaScript(validHtml);
      String script = StringHelper.Format("editor.html.set('%s');", escapedHtml);
      m_webView.getEngine().executeScript(script);
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      if (m_javaBridge != null)
      {
        NotifySpelling();
      }
    }
  }

  public void InsertZitat(String html)
  {
    if (html.isEmpty())
    {
      return;
    }
    if (m_webView != null)
    {
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      String htmlContent = MailHtmlHelperCore.GetCleanHtmlContent(html);
      String validHtml = MailHtmlHelperCore.ValidateAndWrapHtml(htmlContent);
      String escapedHtml = MailHtmlHelperCore.EscapeForJavaScript(validHtml);
      // The blockquote tags are added after escaping; they contain no quotes or backslashes, so
      // the literal stays valid. No spell check is requested after a quote insert.
      String blockquoteHtml = StringHelper.Format("<blockquote>%s</blockquote>", escapedHtml);
      String script = StringHelper.Format("editor.html.insert('%s', false);", blockquoteHtml);
      m_webView.getEngine().executeScript(script);
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
    }
  }

  public void InsertPlain(String plain)
  {
    if (((!plain.isEmpty()) & (m_webView != null)))
    {
      // After ConvertHtmlTags, newlines become <br>, CR characters are dropped and tabs become
      // four spaces; "a\r\nb\tc" is inserted as "a<br>b    c".
      plain = HtmlHelperCore.ConvertHtmlTags(plain);
      plain = plain.replace("\n", "<br>").replace("\r", "").replace("\t", "    ");
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
      String jsLiteral = "'" + StringEscapeUtils.escapeEcmaScript(plain) + "'";
      String script = "editor.html.insert(" + jsLiteral + ", true);";
      m_webView.getEngine().executeScript(script);
      m_webView.getEngine().executeScript("editor.undo.saveStep();");
    }
  }

  public void InsertLinkDialog()
  {
    if (m_webView != null)
    {
      // Deferred with runLater, so it can be called from a background thread; the page's
      // insertLinkDialog opens the dialog.
      Platform.runLater(() -> {m_webView.getEngine().executeScript("insertLinkDialog()");});
    }
  }

  public void Close()
  {
    if (m_webView != null)
    {
      // Loading null content replaces the page; the call is queued on the FX thread.
      Platform.runLater(() -> {m_webView.getEngine().loadContent(null);});
    }
  }

  /**
   * On the FX thread the content is read directly. From any other thread the read is posted to the
   * FX thread and the caller blocks on the latch. The finally block counts down even if the script
   * throws, so the waiting thread is released. An interrupt is logged and yields "". A caller must
   * not hold up the FX thread while it waits.
   */
  public String GetContentHtml()
  {
    if (m_webView != null)
    {
      if (Platform.isFxApplicationThread())
      {
        return GetValidEditorContent();
      } else
      {
        Value<String> result = new Value<>();
        CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(() -> {
          try
          {
            result.Set(GetValidEditorContent());
          } finally
          {
            latch.countDown();
          }
        });
        try
        {
          latch.await();
          return result.Get();
        } catch (InterruptedException e)
        {
          de.zenlatro.config.local.LogHelper.Error(e);
          return "";
        }
      }
    }
    return "";
  }

  private String GetValidEditorContent()
  {
    // The newlines are removed first, then marker spans, the cursor marker and the outer div style
    // tag. IsModified hashes this cleaned string, so anything these helpers strip does not count
    // as an edit.
    String content = (String)m_webView.getEngine().executeScript("window.getEditorContent()");
    content = content.replace("\n", "");
    content = MailHtmlHelperCore.RemoveMarkjsSpans(content);
    content = MailHtmlHelperCore.RemoveCursorMarker(content);
    return MailHtmlHelperCore.RemoveOuterDivStyleTag(content);
  }

  public String GetSelectedHtml()
  {
    if (m_webView != null)
    {
      // Same cleaning as the full content, except that the outer div style tag is kept.
      String content = (String)m_webView.getEngine().executeScript("window.getSelectedHtml()");
      content = content.replace("\n", "");
      content = MailHtmlHelperCore.RemoveMarkjsSpans(content);
      return MailHtmlHelperCore.RemoveCursorMarker(content);
    }
    return "";
  }

  public String GetSelectedText()
  {
    if (m_webView != null)
    {
      return (String)m_webView.getEngine().executeScript("window.getSelectedText()");
    }
    return "";
  }

  public String CutSelectedText()
  {
    if (m_webView != null)
    {
      return (String)m_webView.getEngine().executeScript("window.cutSelectedText()");
    }
    return "";
  }

  public String CutSelectedHtml()
  {
    if (m_webView != null)
    {
      // The page removes the selection and returns its HTML, cleaned like GetSelectedHtml.
      String content = (String)m_webView.getEngine().executeScript("window.cutSelectedHtml()");
      content = content.replace("\n", "");
      content = MailHtmlHelperCore.RemoveMarkjsSpans(content);
      return MailHtmlHelperCore.RemoveCursorMarker(content);
    }
    return "";
  }

  public boolean IsSelectedText()
  {
    if (m_webView != null)
    {
      // The script result is unboxed, so a null result would throw NullPointerException.
      return (Boolean)m_webView.getEngine().executeScript("window.isTextSelected()");
    }
    return false;
  }

  public boolean IsJavascriptDialogOpen()
  {
    // In read-only mode this always reports false, so right clicks there never wait for a page
    // dialog.
    if (m_webView != null && !m_read_only)
    {
      return (Boolean)m_webView.getEngine().executeScript("window.dialogOpen");
    }
    return false;
  }


  /**
   * Only stores the flag and does not change the page. The first spell check is decided in
   * SetJavaBridge when a load succeeds, so the flag must be set before LoadContent for that check
   * to be scheduled.
   */
  public void SetReadOnly(boolean read_only)
  {
    m_read_only = read_only;
  }

  public void OnSpellCheck()
  {
    if (m_webengine_loaded.get() && (m_javaBridge != null))
    {
      NotifySpelling();
    }
  }

  public void ClearSpellMarks()
  {
    if (m_webengine_loaded.get() && (m_javaBridge != null))
    {
      ClearAllSpellMarks();
    }
  }

  /**
   * Asks the page to re-run its checking through notifyExternalChange, but only when both the
   * editor and the page are loaded; the script is queued on the FX thread.
   */
  private void NotifySpelling()
  {
    if (!m_froala_loaded.get())
    {
      return;
    }
    if (!m_webengine_loaded.get())
    {
      return;
    }
    WebEngine engine = m_webView.getEngine();
    if (engine == null)
    {
      return;
    }
    Platform.runLater(() -> engine.executeScript("notifyExternalChange()"));
  }

  /**
   * Unlike NotifySpelling there is no loaded check, but m_webView must already be set.
   */
  public void ClearAllSpellMarks()
  {
    WebEngine engine = m_webView.getEngine();
    if (engine == null)
    {
      return;
    }
    Platform.runLater(() -> engine.executeScript("clearAllSpellMarks()"));
  }

  /**
   * Stores the word through the spell helper, then requests a new check so the existing marks are
   * refreshed.
   */
  void Merken(String word)
  {
    if (m_spellhelper == null)
    {
      return;
    }
    m_spellhelper.RememberWord(word);
    NotifySpelling();
  }

  void Ignorieren(String word)
  {
    if (m_spellhelper == null)
    {
      return;
    }
    m_spellhelper.IgnoreWord(word);
    NotifySpelling();
  }

  /**
   * Both the replacement and the following NotifySpelling are queued with runLater, whose
   * runnables run in posting order, so the page sees the replacement before it is asked to
   * re-check.
   */
  void Ersetzen(String word)
  {
    WebEngine engine = m_webView.getEngine();
    if (engine == null)
    {
      return;
    }
    Platform.runLater(() -> {
      String escapedWord = MailHtmlHelperCore.EscapeForJavaScript(word);
      engine.executeScript("replaceSpellTarget('" + escapedWord + "');");
    });
    NotifySpelling();
  }

  @SuppressWarnings("unused")
  private static void SetOnSpellResult(
      int version_spell,
      int version_dom,
      List<String> errorList,
      List<String> capsList)
  {
    String error_json = GsonHelper.GetGsonString(errorList);
    String caps_json = GsonHelper.GetGsonString(capsList);

    String script = "onSpellcheckResult(" + version_spell + "," + version_dom + "," + jsQuote(error_json) + "," + jsQuote(caps_json) + ");";
  }

  /**
   * Only the first call creates the bridge and registers the load listener. Every later SUCCEEDED
   * state installs the bridge again through SetJavaBridge, since each loaded page starts with a
   * fresh window object.
   */
  public void LoadContent(String html)
  {
    final boolean first_load = (m_javaBridge == null);
    if (m_javaBridge == null)
    {
      m_javaBridge = new JavaBridge(m_webView, m_spellhelper);
    }
    final WebEngine engine = m_webView.getEngine();
    engine.loadContent(html);
    if (!first_load)
    { // der Listener vom ersten Laden gilt für jedes weitere
      return;
    }
    engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) ->
                                                       {
                                                         if (newState == Worker.State.SUCCEEDED)
                                                         {
                                                           SetJavaBridge(engine);
                                                           m_webengine_loaded.set(true);
                                                         } else if (newState == Worker.State.FAILED)
                                                         {
                                                           m_webengine_loaded.set(false);
                                                           FxMessageDialog.Error(new Exception("Fehler beim Laden des Inhalts."));
                                                         }
                                                       });
  }

  /**
   * Exposes the bridge as window.speller; m_javaBridge keeps a strong reference, because WebView
   * does not keep Java objects given to setMember alive. console.log and console.error are
   * redirected to the bridge and logged with the "JS " and "JSE" tags. The dot-word set is then
   * pushed, and in editable mode the first check is requested after 4000 ms.
   */
  private void SetJavaBridge(WebEngine engine)
  {
    JSObject window = (JSObject)engine.executeScript("window");
    window.setMember("speller", m_javaBridge);
    engine.executeScript("console.log = function(message) {var message = Array.prototype.slice.call(arguments).join(' ');    speller.log(message);};");
    engine.executeScript("console.error = function(message) {var message = Array.prototype.slice.call(arguments).join(' ');    speller.error(message);};");
    Set<String> dotWords = WordHelper.getDotWordSet(SpellCheck.Lang.de_DE);
    SetDotWordsToJavaScript(engine, dotWords);

    if (!m_read_only)
    { // Erster Spellcheck
      new CustomTimer().Start(
          () -> NotifySpelling(),
          4000
      );
    }
  }

  /**
   * Builds a single-quoted JavaScript literal; the input x'y becomes 'x\'y'. U+2028 and U+2029 are
   * escaped because JavaScript string literals may not contain them raw.
   */
  private static String jsQuote(String s)
  {
    String escaped = s
        .replace("\\", "\\\\")   // zuerst Backslash!
        .replace("'", "\\'")     // einfache Hochkomma
        .replace("\r", "\\r")    // falls CR vorkommt
        .replace("\n", "\\n")    // Newline
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029");
    return "'" + escaped + "'";
  }

  private void SetDotWordsToJavaScript(WebEngine webEngine, Set<String> dotWords)
  {
    Set<String> cleanedDotWords = cleanAndSplitDotWords(dotWords);
    // Erstellt die JavaScript-Set-Initialisierung
    webEngine.executeScript("window.KEIN_SATZENDE = new Set(" + JavaScriptHelper.CreateJSArrayFromCollection(cleanedDotWords) + ");");
  }

  private Set<String> cleanAndSplitDotWords(Set<String> dotWords)
  {
    // A trailing dot is removed before splitting at the remaining dots, so {"z.B.", "usw."}
    // becomes {"z", "B", "usw"}; split drops trailing empty parts, but a leading dot yields an
    // empty string.
    return dotWords.stream()
        // Ersetze "abc." mit "abc"
        .flatMap(word -> word.endsWith(".") ? Stream.of(word.substring(0, word.length() - 1)) : Stream.of(word))
        // Splitte alle Elemente an Punkten und sammle sie in einem Set
        .flatMap(word -> Stream.of(word.split("\\.")))
        .collect(Collectors.toSet());
  }

  public void SetImageInsertCall(Runnable call)
  {
    m_image_insert_call = call;
  }

  public void SetAdvLinkCall(Consumer<String> call)
  {
    m_advlink_call = call;
  }

  public void SetDirectLinkCall(Consumer<String> call)
  {
    m_directlink_call = call;
  }

  public void SetReadonlyLinkCall(Consumer<String> call)
  {
    m_readonlylink_call = call;
  }

  public void SetLinkCheckCall(Consumer<String> call)
  {
    m_linkcheck_call = call;
  }

  /**
   * Stored in m_wolke_clicked and run on any "wolke_click:" alert.
   */
  public void SetExtImgClickCheckCall(Runnable call)
  {
    m_wolke_clicked = call;
  }

  public void SetLinkInfoCall(Consumer<String> call)
  {
    m_linkinfo_call = call;
  }

  public void SetContextCall(Runnable context_call)
  {
    m_context_call = context_call;
  }

  /**
   * Receives an image's outerHTML from a right click, or the payload of an "image_click:" alert.
   */
  public void SetImageContextCallback(Consumer<String> context_call)
  {
    m_image_context_call = context_call;
  }

  /**
   * Public so the page can call its public methods through window.speller; as an inner class it
   * reaches the outer callbacks and Ersetzen, Merken and Ignorieren.
   */
  public class JavaBridge
  {
    /**
     * Starts true, so the first request runs even with an invalid language. After each run it
     * stores IsValidLanguage: when the language turns invalid one more check runs, and later
     * requests are skipped until it is valid again.
     */
    private final AtomicBoolean m_last_valid_language = new AtomicBoolean(true);
    private SpellCheckHelper m_spellhelper;
    private WebView m_webview = null;
    private WebEngine m_engine = null;

    public JavaBridge(WebView webView, SpellCheckHelper spellhelper)
    {
      m_webview = webView;
      m_engine = webView.getEngine();
      m_spellhelper = spellhelper;
    }

    public void log(String text)
    {
      LogHelper.LogType("JS ", text);
    }

    public void error(String text)
    {
      LogHelper.LogType("JSE", text);
    }

    public boolean isSpell()
    {
      return m_spellhelper != null && m_spellhelper.IsValidLanguage();
    }

    /**
     * The content is read on the FX thread, and the plain-text conversion and check run in the
     * thread pool. The callback removes remembered and ignored words and posts the result to the
     * page on the FX thread, echoing both version numbers unchanged. m_last_valid_language is
     * updated right after scheduling, before the check finishes. Exceptions from the pool task are
     * printed.
     */
    public void checkSpelling(int spellVersion, int domVersion)
    {
      if (m_spellhelper == null)
      {
        return;
      }
      if (m_spellhelper.IsValidLanguage() || m_last_valid_language.get())
      {
        final int version_spell = spellVersion;
        final int version_dom = domVersion;
        // Inhalt im UI-Thread holen, Prüfung im Threadpool
        Platform.runLater(() -> {
          String html = (String)m_engine.executeScript("window.getEditorContent()");
          ZenlatroThreadPoolHelper.AddTask(() -> {
            try
            {
              String text = HtmlHelperCore.GetPlainText(html);
              m_spellhelper.CheckSpellText(text, checker -> {
                // Filterung in aktuellem Thread
                checker.RemoveAll(m_spellhelper.GetRememberedAndIgnoredWords());
                List<String> error_list = checker.GetNoCapsErrors();
                List<String> caps_list = checker.GetCapsErrors();
                String error_json = GsonHelper.GetGsonString(error_list);
                String caps_json = GsonHelper.GetGsonString(caps_list);
                // Ergebnis im UI-Thread an JS übergeben
                Platform.runLater(() -> {
                  SetOnSpellResult(version_spell, version_dom, error_list, caps_list);
                  // The JSON arrays contain double quotes and may contain backslashes, so jsQuote
                  // wraps them as single-quoted literals.
                  String script = "onSpellcheckResult(" + version_spell + "," + version_dom + "," + jsQuote(error_json) + "," + jsQuote(caps_json) + ");";
                  m_engine.executeScript(script);
                });
              });
            } catch (Exception ex)
            {
              ex.printStackTrace();
            }
          });
        });
        m_last_valid_language.set(m_spellhelper.IsValidLanguage());
      }
    }

    /**
     * Lists up to 10 sorted suggestions, each replacing the marked word. A placeholder item with
     * an empty action appears when there are none, followed by the two items that remember or
     * ignore the word. The popup anchors to the outer helper's m_webView.
     */
    public void showSpellError(String error)
    {
      if (m_spellhelper == null)
      {
        return;
      }
      PopmenuControl popmenuControl = new PopmenuControl();
      List<String> suggest_list = m_spellhelper.GetSortedSuggestion(error, 10);
      for (String suggest : suggest_list)
      {
        popmenuControl.AddMenuItem(suggest, () -> {
          Ersetzen(suggest);
        });
      }
      if (suggest_list.isEmpty())
      {
        popmenuControl.AddMenuItem("Kein Vorschlag", () -> {
        });
      }
      popmenuControl.AddSeparator();
      popmenuControl.AddMenuItem("Merken", () -> {
        Merken(error);
      });
      popmenuControl.AddMenuItem("Ignorieren", () -> {
        Ignorieren(error);
      });
      popmenuControl.ShowPopup(m_webView);
    }

    /**
     * For a word the helper reports as an error, only suggestions that Capitalize changes are
     * offered, so the popup can be empty. Otherwise the single offered item replaces the word with
     * its capitalized form.
     */
    public void showCapsError(String error)
    {
      if (m_spellhelper == null)
      {
        return;
      }
      PopmenuControl popmenuControl = new PopmenuControl();
      if (m_spellhelper.IsError(error))
      {
        List<String> suggest_list = m_spellhelper.GetSortedSuggestion(error, 10);
        List<String> caps_suggest_list = new LinkedList<>();
        for (String suggest : suggest_list)
        {
          String caps_suggest = SpellCheck.Capitalize(suggest);
          if (!caps_suggest.equals(suggest))
          {
            caps_suggest_list.add(caps_suggest);
          }
        }
        for (String caps_suggest : caps_suggest_list)
        {
          popmenuControl.AddMenuItem(caps_suggest, () -> {
            Ersetzen(caps_suggest);
          });
        }
        popmenuControl.ShowPopup(m_webView);
      } else
      {
        final String capitalized = SpellCheck.Capitalize(error);
        popmenuControl.AddMenuItem(capitalized, () -> {
          Ersetzen(capitalized);
        });
        popmenuControl.ShowPopup(m_webView);
      }
    }

    public void showPlenkError(String error)
    {
      // The corrected form comes from PlenkEntferner.entfernePlenks, and the only menu item
      // replaces the marked text with it.
      String correct_word = PlenkEntferner.entfernePlenks(error);
      PopmenuControl popmenuControl = new PopmenuControl();
      popmenuControl.AddMenuItem("Leerzeichen einfügen", () -> {
        Ersetzen(correct_word);
      });
      popmenuControl.ShowPopup(m_webView);
    }

    public void onPaste()
    {
      if (m_paste_call != null)
      {
        m_paste_call.run();
      }
    }

    public void onCopy()
    {
      if (m_copy_call != null)
      {
        m_copy_call.run();
      }
    }
    public void onCut()
    {
      if (m_cut_call != null)
      {
        m_cut_call.run();
      }
    }
    /**
     * The page's save request runs the same callback as the Ctrl+S or Cmd+S filter.
     */
    public void save()
    {
      if (m_save_call != null)
      {
        m_save_call.run();
      }
    }


    private void UpdateErrorList(int spellVersion, int domVersion, List<String> error_list)
    {
      if (m_spellhelper == null)
      {
        return;
      }
      error_list.removeAll(m_spellhelper.GetRememberedAndIgnoredWords());
      Platform.runLater(() -> {
        SetOnSpellResult(spellVersion, domVersion, error_list, new LinkedList<>());
      });
    }

  }

  public void SetPasteCall(Runnable call)
  {
    m_paste_call = call;
  }

  public void SetCopyCall(Runnable call)
  {
    m_copy_call = call;
  }

  public WordError GetWordError()
  {
    // Returns null when checkErrorAtCursor returns null; otherwise the result's errorType and word
    // members are read as strings.
    JSObject result = (JSObject)m_webView.getEngine().executeScript("checkErrorAtCursor()");
    if (result == null)
    {
      return null;
    }
    return new WordError(
        (String)result.getMember("errorType"),
        (String)result.getMember("word")
    );
  }

  public void SetCutCall(Runnable call)
  {
    m_cut_call = call;
  }

  public void SetSaveCall(Runnable call)
  {
    m_save_call = call;
  }

  /**
   * Plain holder for the error type and word read from the page, with package-visible fields.
   */
  class WordError
  {
    String errorType;
    String word;

    public WordError(String _errorType, String _word)
    {
      errorType = _errorType;
      word = _word;
    }
  }

  public void SetTextbauPopupCall(Runnable call)
  {
    m_textbau_popup_call = call;
  }
}
