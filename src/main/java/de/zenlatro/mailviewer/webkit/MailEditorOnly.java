/*
 * Edits one e-mail message as HTML in an embedded WebView editor, with the attachments, preview,
 * spell checking and text blocks (Textbausteine) kept in step with the loaded MailMessage. Content
 * arrives through ReadMailMessage or OnMailOeffnen and is buffered in m_html_content. It is then
 * wrapped in a frame and loaded into the editor on the FX thread. Saving reads the HTML back from
 * the editor, cleans it, writes it into m_message, exports an .eml file and notifies the client
 * queue. Attachment actions change m_message directly and mark the window modified. Read-only mode
 * routes content reads to the buffer and disables the editing menus.
 */
package de.zenlatro.mailviewer.webkit;

import com.aspose.email.Attachment;
import com.aspose.email.MailMessage;
import com.aspose.email.system.collections.generic.IGenericEnumerator;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroDesktopHelper;
import de.zenlatro.core.helper.ZenlatroSupplierWrapper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.helper.AsposeMailFunctionsCore;
import de.zenlatro.core.helper.ClipboardHelper;
import de.zenlatro.core.helper.EmojiTransformer;
import de.zenlatro.core.helper.ExHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.HtmlFormatCleaner;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.HtmlStyleCleaner;
import de.zenlatro.core.helper.ImageHelper;
import de.zenlatro.core.helper.MailHtmlHelperCore;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.message.Ergebnis;
import de.zenlatro.core.message.MessageInfo;
import de.zenlatro.core.message.Modus;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.PlenkEntferner;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.fx.control.DropControl;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.fx.control.PopmenuControl;
import de.zenlatro.fx.control.PreviewControl;
import de.zenlatro.fx.helper.ZenlatroFxRunnable;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.helper.FxClipboardHelper;
import de.zenlatro.fx.helper.FxFileHelper;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.document.DocConvertHelper;
import de.zenlatro.jpa.helper.HtmlHelper;
import de.zenlatro.jpa.helper.ReceiptParam;
import de.zenlatro.jpa.helper.ZipPageableHelper;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.spell.SpellCheckHelper;
import de.zenlatro.jpa.jms.services.zenlatro.MailAttachmentHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSaveParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailTextPasteParam;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.MailAttachmentParam;
import de.zenlatro.mailviewer.EinstellungLokal;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.mailviewer.MailViewerAttachmentParam;
import de.zenlatro.mailviewer.MailViewerPositionHelper;
import de.zenlatro.mailviewer.PrintJobHelper;
import de.zenlatro.mailviewer.helper.VorschauHelper;
import de.zenlatro.services.jms.mailviewer.MailViewerManager;

import java.awt.MouseInfo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.imageio.ImageIO;

/**
 * Implements IMailViewer so that outside code can drive the window; most interface methods hand
 * their work to FxBasic.Run or Platform.runLater instead of acting on the caller's thread.
 */
public class MailEditorOnly extends WindowBase implements IMailViewer {
	private final Ui_MailEditorOnly m_ui = new Ui_MailEditorOnly();
	private MailMessage m_message = null;
	/**
	 * Source HTML of the mail body. In read-only mode GetHtmlContent returns this buffer
	 * unchanged; in editable mode the live editor content is used instead.
	 */
	private final StringBuilder m_html_content = new StringBuilder();
	/**
	 * Window-side dirty flag. IsModified also ORs in the editor helper's own flag, so a save has
	 * to clear both of them.
	 */
	private boolean m_is_modified = false;
	/**
	 * Holds the null id until SetMailUid is called. It is sent with text-block requests, save
	 * notifications and attachment parameters.
	 */
	private ZenlatroUID m_mail_uid = ZenlatroUID.NullID();
	private boolean m_is_closed = false;

	/**
	 * One entry per attachment row shown in m_AnhangFlow. AddAttachment adds entries and
	 * RemoveAttachment removes them.
	 */
	List<MailViewerAttachmentParam> m_attachment_param_list = new LinkedList<>();
	/**
	 * Set when an attachment link is clicked. Every attachment menu action works on this entry and
	 * does nothing while it is null.
	 */
	private MailViewerAttachmentParam m_current_attachment = null;
	private String m_date = "";
	private String m_time = "";
	private String m_filepath = "";
	private boolean m_is_read_only = false;
	
	PreviewControl m_preview_control = null;

	ZipPageableHelper m_pageable_helper = null;
	/**
	 * Bridge to the embedded editor. All reads and writes of editor content, the selection, the
	 * cursor and spell marks go through it.
	 */
	FroalaWebHelper m_webkit_helper = new FroalaWebHelper();
	private boolean m_attachment_param_info_is_valid = false;
	private ReceiptParam m_ausgang_receipt_status = null;
	private String m_frame_titel = "";
	private String m_style = "";
	/**
	 * Replaced as a whole on the FX thread by ReadTextbaustein and read by OnTextbauPopup. It
	 * stays empty until the queue reply arrives.
	 */
	private List<MailTextBausteinConfig.MailTextPaste> m_textbau_list = new LinkedList<>();
	private SpellCheckHelper m_spellhelper = null;
	/**
	 * True while the editor page is shown and false while the preview page is shown.
	 */
	private final AtomicBoolean m_edit = new AtomicBoolean(false);
	private final String m_last_vorschau_dok = "";
	/**
	 * Keys are compared by reference, so each Attachment object maps to its own exported temp file
	 * whatever its equals says. OpenMailAttachment reuses these files.
	 */
	IdentityHashMap<Attachment, File> m_attachment_file_map = new IdentityHashMap<>();

	/**
	 * Starts at construction time. Opening the edit menu within the first CHECK_PAUSE_SEC seconds
	 * therefore skips the clipboard check.
	 */
	private Instant lastCheck = Instant.now();

	private final int CHECK_PAUSE_SEC = 3;
	
	/**
	 * Format template for CheckLink. The %s receives the URL-encoded link inside single quotes.
	 */
	String LINK_CHECK_CALL = "https://nordvpn.com/de/link-checker/?url='%s'";
	
	/**
	 * The init order matters. InitSpellHelper must run before InitWebView because the editor
	 * helper receives m_spellhelper, and InitVorschau builds the preview from the UI's scroll
	 * pane.
	 */
	public MailEditorOnly() throws Exception {
		InitWindow(m_ui);
		InitDialog();
		InitSpellHelper();
		InitWebView();
		InitVorschau();
		InitCopyPasteMenuListener();
	}

	/**
	 * Starts with German. Editable mails later apply their language again in
	 * InitSprachEinstellung.
	 */
	private void InitSpellHelper() {
		m_spellhelper = new SpellCheckHelper(SpellCheck.Lang.de_DE);
		m_spellhelper.Init();
	}
	
	private void InitVorschau() {
		// The callback returns false for ImageView and FlowPane nodes and true for every other
		// clicked node; this decides which clicks the consume-intersect handling takes.
		m_ui.m_VorschauPane.SetConsumeIntersect(true).SetConsumeIntersectCall((panel, clicknode) -> {
			return !(clicknode instanceof ImageView || clicknode instanceof FlowPane);
		});
		
		// A context request on the preview switches back to the editor page; the position is not
		// used.
		m_ui.m_VorschauPane.ConnectContext(this, "OnShowEditPane()", Point2D.class);
		
		m_pageable_helper = new ZipPageableHelper();
		m_preview_control = new PreviewControl((ScrollPane) m_ui.m_ScrollPane.GetComponent());
	
		// Gives the preview control an empty pageable on the FX thread, so it has something to
		// show before the first attachment preview.
		Platform.runLater(() -> {
			m_preview_control.SetPageable(m_pageable_helper.GetEmptyPageable());
		});
		
		// The slider covers 200 to 1000. The stored value from VorschauHelper is restored, then
		// applied explicitly once so the preview ratio matches it at startup.
		m_ui.m_VorschauSlider.SetRange(200,1000);
		m_ui.m_VorschauSlider.ConnectSliderChanged(this, "OnRatioChanged", 1, 100);
		m_ui.m_VorschauSlider.SetValue(VorschauHelper.GetCurrentRange());
		OnRatioChanged(m_ui.m_VorschauSlider.GetValue());
		
		// Queued on the FX thread, so the editor page appears after construction finishes; this
		// also sets m_edit to true.
		Platform.runLater(() -> ShowEditPane());
		
	}
	
	/**
	 * Stores the ratio as well as applying it, so later windows start with the same zoom.
	 */
	public void OnRatioChanged(Number ratio) {
		m_preview_control.SetRatio(ratio.doubleValue());
		VorschauHelper.SetCurrentRange(ratio);
	}
	
	/**
	 * Runs the same init sequence as the default constructor, but attaches the window to the given
	 * primary stage.
	 */
	public MailEditorOnly(Stage stage) throws Exception {
		InitPrimaryWindow(m_ui, stage);
		InitDialog();
		InitSpellHelper();
		InitWebView();
		InitVorschau();
		InitCopyPasteMenuListener();
	}

	/**
	 * The clipboard read is throttled: it runs only if more than CHECK_PAUSE_SEC seconds have
	 * passed since the last one. For example, reopening the menu after 2 seconds keeps the
	 * enablement from the previous check, while reopening after 4 seconds reads the clipboard
	 * again.
	 */
	private void InitCopyPasteMenuListener() {
		m_ui.m_MenuBearbeiten.GetComponent().setOnShowing(event -> {
			var now = Instant.now();
			if(ChronoUnit.SECONDS.between(lastCheck, now) > CHECK_PAUSE_SEC) {
				CheckCopyAndPasteMenu();
				lastCheck = now;
			}
		});
	}

	private void CheckCopyAndPasteMenu() {
		// FxClipboardHelper reads the clipboard asynchronously and passes the result to the
		// overload below.
		FxClipboardHelper.ReadClipboard(info -> CheckCopyAndPasteMenu(info));
	}

	/**
	 * Enablement by clipboard kind: plain text allows plain paste and quote paste, HTML allows
	 * plain and formatted paste, and an image allows only formatted paste. If none of these apply,
	 * the whole paste submenu is disabled. Cut and copy follow whether the editor has a selection.
	 */
	private void CheckCopyAndPasteMenu(ClipboardHelper.ClipInfo info) {
		//Pasting
		boolean is_plain_text = info.isPlain();
		boolean is_html_text = info.isHtml() || info.isBasicHtml();
		boolean is_html_bild = info.isHtmlBild() || info.isImage();

		// An image wins the label "Bild" even when HTML text is present as well.
		String html_einfüge_text = is_html_bild ? "Bild" : "Formatierter Text";
		if(!is_plain_text && !is_html_text && !is_html_bild) {
			m_ui.m_SubmenuEinfuegen.SetEnabled(false);
		}else {
			m_ui.m_SubmenuEinfuegen.SetEnabled(true);
			m_ui.m_EinfuegenPlainMenu.SetEnabled(is_plain_text || is_html_text);
			m_ui.m_EinfuegenZitat.SetEnabled(is_plain_text);
			m_ui.m_EinfuegenMenu.SetText(html_einfüge_text);
			m_ui.m_EinfuegenMenu.SetEnabled(is_html_text || is_html_bild);
		}

		//Kopieren
		boolean isSelectedText = m_webkit_helper.IsSelectedText();
		m_ui.m_AusschneidenMenu.SetEnabled(isSelectedText);
		m_ui.m_KopierenMenu.SetEnabled(isSelectedText);

	}


	/**
	 * Handlers are bound by name strings, so a renamed handler method has to be renamed in these
	 * strings too.
	 */
	private void InitDialog() {
		SetFrameTitel("Mail Vorlage bearbeiten");
		m_ui.m_SchliessenMenu.ConnectClicked(this, "OnMailSchliessen()");
		m_ui.m_SpeichernMenu.ConnectClicked(this, "OnMailSpeichern()");
		m_ui.m_SpeichernUnterMenu.ConnectClicked(this, "OnMailSpeichernUnter()");
		m_ui.m_KopierenMenu.ConnectClicked(this, "OnMenuCopy()");
		m_ui.m_AusschneidenMenu.ConnectClicked(this, "OnMenuCut()");
		m_ui.m_EinfuegenMenu.ConnectClicked(this, "OnMenuPaste()");
		m_ui.m_EinfuegenPlainMenu.ConnectClicked(this, "OnMenuPastePlain()");
		m_ui.m_EinfuegenZitat.ConnectClicked(this, "OnMenuPasteZitat()");
		m_ui.m_MenuConfig.ConnectClicked(() -> OnMailviewerConfig());
		if(Config.IsMac())
            m_ui.m_SpeichernMenu.GetComponent().setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
		else {
			m_ui.m_SpeichernMenu.GetComponent().setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
		}

		// Menu Extra
		m_ui.m_DruckenMenu.ConnectClicked(this, "OnMailPrint()");
		m_ui.m_BildEinfuegenMenu.ConnectClicked(this, "OnBildEinfügen()");
		m_ui.m_FormatSchrift.ConnectClicked(this, "OnFormatSchrift()");
		m_ui.m_FormatAbsatz.ConnectClicked(this, "OnFormatAbsatz()");
		m_ui.m_FormatAlle.ConnectClicked(this, "OnFormatAlle()");

		m_ui.m_AnhangPane.ConnectContext(this, "OnAddAnhangContext()", Point2D.class);
		// The callback returns true for the attachment row controls (Button, Hyperlink, Text,
		// HBox) and false for any other clicked node.
		m_ui.m_AnhangPane.SetConsumeIntersect(true)
				.SetConsumeIntersectCall((panel, clicknode) -> {
					return clicknode instanceof Button
							|| clicknode instanceof Hyperlink
							|| clicknode instanceof Text
							|| clicknode instanceof HBox;
				});
		SetVisible(m_ui.m_AnhangPane.GetComponent());


		// The window's close button goes through OnMailSchliessen, so unsaved changes are asked
		// about before closing.
		GetFXWindow().ConnectExclusiveCloseButton(this, "OnMailSchliessen()");
		InitChangeMenuListener();
		InitDropAnhang();

		SetLocationName("MailViewer");
		
		GetFXWindow().GetStage().setMinWidth(600);

	}


	private void OnMailviewerConfig() {
		try {
			EinstellungLokal.StartNewInstance();
		}catch (Exception e) {
			FxMessageDialog.Error(e);
		}
	}

	/**
	 * Entry point for the preview context hook; the position is ignored.
	 */
	public void OnShowEditPane(Point2D pos) {
		ShowEditPane();
	}
	
	/**
	 * Any open popup is closed before the page switches, so a menu belonging to the old page does
	 * not stay on screen.
	 */
	public void ShowEditPane() {
		m_edit.set(true);
		PopmenuControl.CloseOldContextMenu();
		m_ui.m_Stack.ShowPage(m_ui.m_HtmlReader);
	}
	/**
	 * Builds the preview from the file in vorschau.m_first; the String half of the tuple is not
	 * read here.
	 */
	public void ShowVorschauPane(Tuple<File, String> vorschau) {
		m_edit.set(false);
		PopmenuControl.CloseOldContextMenu();
		m_ui.m_Stack.ShowPage(m_ui.m_VorschauPane);
		
		m_preview_control.SetPageable(m_pageable_helper.GetPageable(vorschau.m_first));
	}
	
	/**
	 * Builds the preview directly from an HTML string instead of from a file.
	 */
	public void ShowVorschauPane(String html) {
		m_edit.set(false);
		PopmenuControl.CloseOldContextMenu();
		m_ui.m_Stack.ShowPage(m_ui.m_VorschauPane);

		m_preview_control.SetPageable(m_pageable_helper.GetHtmlPageable(html));
	}

	/**
	 * The listener re-checks the read-only flag because SetReadOnly can change it after wiring. It
	 * then enables Save only when IsModified reports changes.
	 */
	public void InitChangeMenuListener() {
		if (m_is_read_only) return;
		m_ui.GetMailMenu().setOnShowing(e -> {
			if(!m_is_read_only) {
				m_ui.m_SpeichernMenu.SetEnabled(IsModified());
			}
		});
	}

	/**
	 * Image insert and the text-block popup are queued with Platform.runLater, so they run on the
	 * FX thread after the current editor callback returns.
	 */
	private void InitWebView() throws Exception {
		assert m_ui != null : "m_ui darf nicht null sein!";
		assert m_webkit_helper != null : "m_webkit_helper darf nicht null sein!";

		m_webkit_helper.InitWebView(m_ui.GetWebView(), m_spellhelper);
		m_webkit_helper.SetImageInsertCall(() -> Platform.runLater(() -> OnBildEinfügen()));
		m_webkit_helper.SetTextbauPopupCall(() -> Platform.runLater(() -> OnTextbauPopup()));
		m_webkit_helper.SetAdvLinkCall(link -> OpenLink(link));
		m_webkit_helper.SetLinkCheckCall(link -> CheckLink(link));
		m_webkit_helper.SetLinkInfoCall(link -> InfoLink(link));
		m_webkit_helper.SetContextCall(() -> OnContextCall());
		m_webkit_helper.SetImageContextCallback(img -> OnImageContextCall(img));
		m_webkit_helper.SetPasteCall(() -> OnMenuPaste());
		m_webkit_helper.SetCopyCall(() -> OnMenuCopy());
		m_webkit_helper.SetCutCall(() -> OnMenuCut());
		m_webkit_helper.SetSaveCall(() -> OnMailSpeichern());

		
	}

	/**
	 * Offers a single action, which copies the clicked image markup.
	 */
	private void OnImageContextCall(String img) {
		PopmenuControl popmenuControl = new PopmenuControl();
		popmenuControl.AddMenuItem("Bild kopieren", () -> OnBildCopy(img));

		popmenuControl.ShowPopup(m_ui.GetWebView());
	}

	/**
	 * An inline base64 <img> tag is decoded and copied as an image. If the markup is not inline
	 * image data, or decoding returns null, it is copied as HTML with an empty plain-text part.
	 */
	public void OnBildCopy(String img) {
		if(img.startsWith("<img") && img.contains("data:image/")){
			BufferedImage image = MailHtmlHelperCore.GetImageFromBase64(img);
			if(image != null) {
				ClipboardHelper.CopyImageToClipboard(image);
				return;
			}
		}

		ClipboardHelper.CopyToClipboard("", img);
	}

	/**
	 * In read-only mode only a copy item is shown, enabled when text is selected. Otherwise the
	 * clipboard is read first, so the paste items match its current content.
	 */
	private void OnContextCall(){
		if(m_is_read_only){
			boolean isSelectedText = m_webkit_helper.IsSelectedText();
			PopmenuControl popmenuControl = new PopmenuControl();
			popmenuControl.AddMenuItem("Kopieren", () -> OnMenuCopy())
					.setDisable(!isSelectedText);
			popmenuControl.ShowPopup(m_ui.GetWebView());

		}else{
			FxClipboardHelper.ReadClipboard(info -> OnContextCall(info));
		}

	}
	/**
	 * Builds the menu from copies of the edit menu items. When the cursor is on a flagged word, a
	 * separator is inserted at index 3 and the spelling submenu at index 4.
	 */
	public void OnContextCall(ClipboardHelper.ClipInfo info) {
		CheckCopyAndPasteMenu(info);
		PopmenuControl popmenuControl = new PopmenuControl();
		popmenuControl.AddItems(m_ui.m_MenuBearbeiten.copyMenuItems());
		FroalaWebHelper.WordError error = m_webkit_helper.GetWordError();
		if (error != null) {
			Menu rechtschreib_item = new Menu("Rechtschreibung");
			// The "plenk-error" type offers one replacement, produced by PlenkEntferner from the
			// flagged word.
			if (error.errorType.equals("plenk-error")) {
				String unplenk_words = PlenkEntferner.entfernePlenks(error.word);
				MenuItem leerzeichen_einfügen = new MenuItem("Leerzeichen einfügen");
				leerzeichen_einfügen.setOnAction(e -> m_webkit_helper.Ersetzen(unplenk_words));
				rechtschreib_item.getItems().add(leerzeichen_einfügen);
			} else if (error.errorType.equals("caps-error")) {
				String caps = StringHelper.AnfangGross(error.word);
				MenuItem caps_error = new MenuItem(caps);
				caps_error.setOnAction(e -> m_webkit_helper.Ersetzen(caps));
				rechtschreib_item.getItems().add(caps_error);
			} else {
				// Any other error type asks for 10 sorted suggestions. If the list is empty, a
				// disabled placeholder keeps the submenu from being empty; Ignore and Remember are
				// always appended.
				List<String> suggest_list = m_spellhelper.GetSortedSuggestion(error.word, 10);
				for (String suggest : suggest_list) {
					MenuItem item = new MenuItem(suggest);
					item.setOnAction(e -> m_webkit_helper.Ersetzen(suggest));
					rechtschreib_item.getItems().add(item);
				}
				if (suggest_list.isEmpty()) {
					MenuItem kein_vorschlag = new MenuItem("Kein Vorschlag");
					kein_vorschlag.setDisable(true);
					rechtschreib_item.getItems().add(kein_vorschlag);
				}
				MenuItem ignore = new MenuItem("Ignorieren");
				MenuItem merken = new MenuItem("Merken");
				merken.setOnAction(e -> m_webkit_helper.Merken(error.word));
				ignore.setOnAction(e -> m_webkit_helper.Ignorieren(error.word));
				rechtschreib_item.getItems().addAll(new SeparatorMenuItem(), ignore, merken);
			}
			popmenuControl.AddItem(3, new SeparatorMenuItem());
			popmenuControl.AddMenu(4, rechtschreib_item);
		}

		popmenuControl.ShowPopup(m_ui.GetWebView());
	}

	private void OnTest() {

	}

	/**
	 * Opens an external link-check page for the URL-encoded link on a pool thread. Failures are
	 * only logged.
	 */
	private void CheckLink(String link) {
		String url = StringHelper.Format(LINK_CHECK_CALL, URLEncoder.encode(link, StandardCharsets.UTF_8));
		ZenlatroThreadPoolHelper.AddTask( () -> ZenlatroDesktopHelper.Open(url), ex -> LogHelper.Error(ex));
	}
	
	/**
	 * Decodes the link and wraps it at 50 characters. It is then shown in a popup at the mouse
	 * position after a 0.1 s delay.
	 */
	private void InfoLink(String link) {
		link = HtmlHelperCore.DecodeLink(link);
		link = StringHelper.Umbruch(link, 50, "\n");
		WebView webView = m_ui.GetWebView();

		// AWT pointer coordinates are screen coordinates, which matches what Popup.show expects.
		double mouseX = MouseInfo.getPointerInfo().getLocation().getX();
		double mouseY = MouseInfo.getPointerInfo().getLocation().getY();
		
		Popup popup = new Popup();
		Label label = new Label(link);
		label.setStyle("-fx-background-color: white; -fx-background-radius: 6px;"
				+ "-fx-border-radius:6px; -fx-border-color: #f0f0f0; -fx-padding: 10px;"
				+ "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.5), 12, 0, 2, 2);");

		popup.getContent().add(label);
		PauseTransition delay = new PauseTransition(Duration.seconds(0.1));
		delay.setOnFinished(event -> {
			popup.show(webView.getScene().getWindow(), mouseX, mouseY);
			// Hides the popup on the next click anywhere in the scene. This replaces any click
			// handler already set on the scene.
			webView.getScene().setOnMouseClicked(mouseEvent -> {
				popup.hide();					
			});
		});
		delay.play();
	}

	/**
	 * Opened on a pool thread so the FX thread does not wait for the desktop application; failures
	 * are only logged.
	 */
	private void OpenLink(String link) {
		ZenlatroThreadPoolHelper.AddTask( () -> ZenlatroDesktopHelper.Open(link), ex -> LogHelper.Error(ex));
	}

	/**
	 * Creates one item per text block and disables the inactive ones. An empty list gives an empty
	 * menu at the mouse position.
	 */
	private void OnTextbauPopup() {
		ContextMenu popupMenu = new ContextMenu();
		for (MailTextBausteinConfig.MailTextPaste paste : m_textbau_list) {
			MenuItem item = new MenuItem(paste.getPaste_name());
			item.setOnAction(e -> OnPasteTextbau(paste.getPaste_text(), paste.getPaste_textpos()));
			item.setDisable(!paste.isActive());
			popupMenu.getItems().add(item);
		}


		double mouseX = MouseInfo.getPointerInfo().getLocation().getX();
		double mouseY = MouseInfo.getPointerInfo().getLocation().getY();
		popupMenu.show(m_ui.GetWebView().getParent(), mouseX, mouseY);
	}

	/**
	 * Clears the buffer first, so it is also empty after a cancelled chooser. The chosen .eml file
	 * is loaded on a pool thread, and LoadContent queues the editor update back onto the FX
	 * thread.
	 */
	public void OnMailOeffnen() {
		m_html_content.setLength(0);
		String filename = FxFileHelper.GetOpenFileName(GetFXWindow(), "", "Bitte Mail auswählen", "eml");
		if (!filename.isEmpty()) {
			ZenlatroFxRunnable<Object> runner = new ZenlatroFxRunnable<Object>() {

				@Override
				public void run() {
					m_message = MailMessage.load(filename);
					SetContent(AsposeMailFunctions.GetHtmlBrowserContent(m_message));
					LoadContent();
				}

				

			};
			ZenlatroThreadPoolHelper.AddTask(runner);
		}
	}

	/**
	 * Reframes the editor's current HTML, for example after a read-only change. Unlike LoadContent
	 * it keeps the editor's modified state.
	 */
	@Override
	public void ReloadContent() {
		String content = m_webkit_helper.GetContentHtml();
		try {
			String html = GetHtmlWithFroalaFrame(content);
			Platform.runLater(() -> {
				m_webkit_helper.SetReadOnly(m_is_read_only);
				m_webkit_helper.LoadContent(html);
			});
		} catch (Exception e) {
			FxMessageDialog.Error(e);
		}
	}

	@Override
	public void ReloadTextbau() {
		ReadTextbaustein();
	}

	/**
	 * Requests the text blocks for m_mail_uid over the client queue with a 10000 timeout. The
	 * result is assigned on the FX thread, where OnTextbauPopup reads it.
	 */
	private void ReadTextbaustein() {
		ZenlatroThreadPoolHelper.AddTask(() -> {
			try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
				Object return_param = session.SendObjectAndWaitForReturn(new XMailTextPasteParam(m_mail_uid), 10000);
				if (return_param instanceof Exception ex) {
					FxMessageDialog.Error(ex);
				} else if (return_param instanceof XMailTextPasteParam text_param) {
					Platform.runLater(() -> m_textbau_list = text_param.getBausteinList());
				}
			} catch (Exception e) {
				FxMessageDialog.Error(e);
			}
		});
	}

	/**
	 * STARTPOS and ENDPOS move the cursor first; any other position inserts at the current cursor.
	 */
	private void OnPasteTextbau(String text, MailTextBausteinConfig.Textpos pos) {
		if (pos == MailTextBausteinConfig.Textpos.STARTPOS) {
			m_webkit_helper.CursorToStart();
		} else if (pos == MailTextBausteinConfig.Textpos.ENDPOS) {
			m_webkit_helper.CursorToEnd();
		}
		m_webkit_helper.InsertHtml(text);
	}

	/**
	 * The editor's modified flag is reset before loading, so freshly loaded content does not count
	 * as a user change.
	 */
	public void LoadContent() {
		try {
			String html = GetHtmlWithFroalaFrame();
			Platform.runLater(() -> {
				m_webkit_helper.ResetModified();
				m_webkit_helper.SetReadOnly(m_is_read_only);
				m_webkit_helper.LoadContent(html);
			});
		} catch (Exception e) {
			FxMessageDialog.Error(e);
		}

	}

	private String GetHtmlWithFroalaFrame() throws Exception {
		return GetHtmlWithFroalaFrame(m_html_content.toString());
	}

	/**
	 * Read-only mails get the read-only frame. Both frame variants embed m_style.
	 */
	private String GetHtmlWithFroalaFrame(String html) throws Exception {
		if(m_is_read_only) {
			return FroalaMailHelper.GetEditMailReadOnlyHtmlFrame(html, m_style);
		}
		return FroalaMailHelper.GetEditMailHtmlFrame(html, m_style);
	}

	private void SetContent(String content) {
		m_html_content.setLength(0);
		m_html_content.append(content);
	}

	public void OnMailSpeichern() {
		OnMailSpeichern(false);
	}

	/**
	 * A path is requested only when none is set yet. If the chooser is cancelled, m_filepath stays
	 * empty, MailSpeichern returns false and the next save asks again.
	 */
	public boolean OnMailSpeichern(boolean sync) {
		if (m_filepath.isEmpty()) {
			m_filepath = FxFileHelper.GetSaveFileName(GetFXWindow(), "mail", "Bitte speichern Sie die Mail", "eml");
		}

		return MailSpeichern(m_filepath, sync);
	}

	/**
	 * Saves a copy without changing m_filepath, so later plain saves still go to the original
	 * path.
	 */
	public void OnMailSpeichernUnter() {
		GetHtmlContent();
		try {
			String export_path = FxFileHelper.GetSaveFileName(GetFXWindow(), "mail", "Bitte speichern Sie die Mail",
					"eml");
			if (!export_path.isEmpty()) {
				MailSpeichern(export_path, false);
			}
		} catch (Exception e) {
			FxMessageDialog.Error(e);
		}
	}

	/**
	 * The body passes through these steps: read the HTML, strip the outer styled div, decode and
	 * clean it, and turn editor emojis back into UTF emojis. It is then written into m_message and
	 * exported. Both modified flags are cleared only after a successful export. With sync the save
	 * notification is sent with SendObjectAndWaitForReturn; otherwise SetSaveParam(false) runs as
	 * a pool task.
	 */
	private boolean MailSpeichern(String path, boolean sync) {
		String html_content = GetHtmlContent();
		html_content = MailHtmlHelperCore.RemoveOuterDivStyleTag(html_content);
		html_content = MailHtmlHelperCore.GetDecodedCleanContent(html_content);
		html_content = EmojiTransformer.FroalaEmojiToUtfEmoji(html_content);

		try {
			if (!path.isEmpty()) {
				AsposeMailFunctions.SetHtmlBrowserContent(m_message, html_content);
				AsposeMailFunctions.SaveMessageToEml(m_message, new File(path));
				SetModified(false);
				m_webkit_helper.ResetModified();
				if (sync) {
					SetSaveParam(true);
				} else {
					ZenlatroThreadPoolHelper.AddTask(() -> SetSaveParam(false));
				}
				return true;
			}
		} catch (Exception e) {
			FxMessageDialog.Error(e);
		}
		return false;
	}

	public void OnMenuCopy() {
		CopyToClipboard(m_webkit_helper.GetSelectedHtml());
	}

	public void OnMenuCut() {
		CopyToClipboard(m_webkit_helper.CutSelectedHtml());
	}

	// als Text, einfaches HTML auch als HTML, in die Zwischenablage
	private void CopyToClipboard(String clip) {
		// Runs on a pool thread. Basic HTML goes to the clipboard as both plain text and HTML; any
		// other content goes only as plain text derived from it.
		ZenlatroThreadPoolHelper.AddTask(() -> {
			if(ClipboardHelper.IsBasicHtml(clip)){
				String plain = HtmlHelper.GetPlainText(clip);
				plain = HtmlHelper.UnconvertHtmlTags(plain);
				ClipboardHelper.CopyToClipboard(plain, clip);
			}else{
				String plain = HtmlHelper.GetPlainText(clip);
				plain = HtmlHelper.UnconvertHtmlTags(plain);
				ClipboardHelper.SetText(plain);
			}

		});
	}

	public void OnMenuPaste() {
		FxClipboardHelper.ReadClipboard(info -> OnMenuPaste(info));

	}
	/**
	 * Priority order is image, then HTML (trimmed), then plain text. A clipboard with none of
	 * these inserts nothing.
	 */
	public void OnMenuPaste(ClipboardHelper.ClipInfo info) {
		if(info.isImage()) {
			String clip = info.getClipboardHtmlImageFromImage();
			m_webkit_helper.InsertHtml(clip);
		}else if(info.isHtml() || info.isBasicHtml()){
			String clip = info.getHtml().trim();
			m_webkit_helper.InsertHtml(clip);
		}else if(info.isPlain()){
			String clip = info.getPlain();
			m_webkit_helper.InsertPlain(clip);
		}
	}

	public void OnMenuPastePlain() {
		FxClipboardHelper.ReadClipboard(info -> OnMenuPastePlain(info));
	}
	public void OnMenuPastePlain(ClipboardHelper.ClipInfo info) {
		if(info.isPlain()) {
			String clip = info.getPlain();
			m_webkit_helper.InsertPlain(clip);
		}
	}

	public void OnMenuPasteZitat() {
		FxClipboardHelper.ReadClipboard(info -> OnMenuPasteZitat(info));
	}
	/**
	 * Requires plain text, but inserts getHtmlOrPlain as the quote.
	 */
	public void OnMenuPasteZitat(ClipboardHelper.ClipInfo info) {
		if(info.isPlain()) {
			String clip = info.getHtmlOrPlain();
			m_webkit_helper.InsertZitat(clip);
		}
	}

	/**
	 * Tells the client queue that m_mail_uid was saved, including the spell-check language. Errors
	 * are only logged, so a failed notification does not turn a completed save into a failure.
	 */
	private void SetSaveParam(boolean synchron) {
		XMailSaveParam saveParam = new XMailSaveParam(m_mail_uid);
		saveParam.SetSpellCheckLanguage(m_spellhelper.GetLang());
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient())) {
			if (synchron) {
				session.SendObjectAndWaitForReturn(saveParam, 3000);
			} else {
				session.SendObjectWithoutWait(saveParam, 3000);
			}
		} catch (Exception e) {
			LogHelper.Error(e);
		}

	}

	public void OnModified() {
		SetModified(true);
	}
	
	/**
	 * Clearing the flag also records the editor's current state via RememberModifiedHash, which
	 * the editor helper's own modified check relies on.
	 */
	public void SetModified(boolean modified) {
		m_is_modified = modified;
		CheckSaveButton();
		if (!modified) {
			m_webkit_helper.RememberModifiedHash();
		}
	}

	/**
	 * The title gets "* " for unsaved changes and two spaces otherwise, so its text does not
	 * shift. For example, "Angebot" shows as "* Angebot" when changed. Read-only titles get a
	 * "(schreibgeschützt)" suffix and never the star.
	 */
	private void CheckSaveButton() {
		m_ui.m_SpeichernMenu.SetEnabled(m_is_modified);

		if(m_is_read_only) {
			SetFrameTitel("  " + m_frame_titel + " (schreibgeschützt)");
		}else {
			if(m_is_modified) {
				SetFrameTitel("* " + m_frame_titel);
			}else {
				SetFrameTitel("  " + m_frame_titel);
			}
		}

	}

	/**
	 * Images wider than 800 px are scaled by 800/width; a 1600 px wide image gives a scale of 0.5
	 * and ends up 800 px wide. The image is embedded inline as base64, with the lower-case file
	 * suffix as the MIME subtype. If ImageIO cannot decode the file it returns null, and the
	 * resulting exception ends in the error dialog.
	 */
	public void OnBildEinfügen() {
		String img_file = FxFileHelper.GetOpenFileName(GetFXWindow(), "", "Bitte Bild auswählen",
				new String[] { "png", "jpg" });
		if (!img_file.isEmpty()) {
			try {
				BufferedImage image = ImageIO.read(new File(img_file));

				BufferedImage resizedimage = image;
				if (image.getWidth() > 800) {
					float scale = (float) 800 / image.getWidth();
					resizedimage = ImageHelper.ScaleImage(image, scale);
				}
				String suffix = FileHelper.GetSuffix(img_file).toLowerCase();
				String img_data = StringHelper.Format("<img src=\"data:image/%s;base64,", suffix)
						+ ImageHelper.ImgToBase64String(resizedimage, suffix) + "\">";
				m_webkit_helper.InsertAfterCursor(img_data);
				SetModified(true);
			} catch (Exception e) {
				FxMessageDialog.Error(e);
			}
		}
	}

	/**
	 * Replaces the selection with a cleaned version using both cleaners. OnFormatSchrift applies
	 * only the style cleaner and OnFormatAbsatz only the format cleaner; all three first remove
	 * useless spans.
	 */
	public void OnFormatAlle() {
		String html = m_webkit_helper.GetSelectedHtml();
		String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
		clean_html = HtmlStyleCleaner.Clean(clean_html);
		clean_html = HtmlFormatCleaner.Clean(clean_html);
		m_webkit_helper.InsertHtml(clean_html);
	}

	public void OnFormatSchrift() {
		String html = m_webkit_helper.GetSelectedHtml();
		String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
		clean_html = HtmlStyleCleaner.Clean(clean_html);
		m_webkit_helper.InsertHtml(clean_html);
	}

	public void OnFormatAbsatz() {
		String html = m_webkit_helper.GetSelectedHtml();
		String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
		clean_html = HtmlFormatCleaner.Clean(clean_html);
		m_webkit_helper.InsertHtml(clean_html);
	}

	/**
	 * Button1 is "Sichern" (save), Button2 is "Verwerfen" (discard), and "Zurück" leaves the
	 * window open.
	 */
	protected MessageInfo me_nachfrage_schließen() {
		final String hinweis = "Die E-Mail enthält nicht gesicherte Änderungen. [p:5]Sollen die Änderungen an dieser E-Mail gesichert oder verworfen werden?";
		return new MessageInfo("Ungesicherte Änderungen", hinweis, "Sichern", "Verwerfen", "Zurück", Modus.Frage).SetParent(GetFXWindow());
	}

	/**
	 * Choosing save closes the window only if the save succeeds, so cancelling the file chooser
	 * keeps the window open.
	 */
	public void OnMailSchliessen() {
		if (IsModified()) {
			Ergebnis ergebnis = FxMessageDialog.Do(me_nachfrage_schließen());
			if (ergebnis == Ergebnis.Button1) {
				if (OnMailSpeichern(false)) {
					OnClose();
				}
			} else if (ergebnis == Ergebnis.Button2) {
				OnClose();
			}
		} else {
			OnClose();
		}
	}

	/**
	 * Only clears the temp-file map. clearTempFiles deletes the files, so it has to run before
	 * OnClose to still find them.
	 */
	@Override
	public void OnClose() {
		super.OnClose();
		m_spellhelper.Exit();
		m_attachment_file_map.clear();
		m_is_closed = true;
	}

	public void clearTempFiles() {
		for (File tempFile : m_attachment_file_map.values()) {
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
		m_attachment_file_map.clear();
	}

	private void OnShow() {
		GetFXWindow().GetStage().toFront();
	}

	public void OnChange() {
		SetModified(true);
	}

	public void OnMailPrint() {
		PrintJobHelper helper = new PrintJobHelper(GetPrintContent(), this);
		helper.StartPrintDialog();
	}

	/**
	 * The header is built while the subject is blank; the subject is then restored, so m_message
	 * itself keeps it.
	 */
	private String GetPrintContent() {
		String subject = m_message.getSubject();
		m_message.setSubject("");

		String html_content = GetHtmlContent();
		String header = AsposeMailFunctions.GetHtmlHeader(m_message);
		m_message.setSubject(subject); // der Betreff bleibt in der Mail
		return MailHtmlHelperCore.GetMailHtml(header + html_content);
	}

	/**
	 * Read-only windows cannot edit, so their buffer is the content. Otherwise the live editor is
	 * the source.
	 */
	private String GetHtmlContent() {
		if (m_is_read_only) {
			return m_html_content.toString();
		}
		return m_webkit_helper.GetContentHtml();
	}

	@Override
	public void FreeDoc() {
		System.out.println("free");

	}

	@Override
	public void CloseDoc() {
		FxBasic.Run(this::OnClose);
	}

	@Override
	public void ShowDoc() {
		FxBasic.Run(this::OnShow);
	}

	@Override
	public void StartDoc() {
		Platform.runLater(() -> Show());
	}

	@Override
	public void ReadConfigSize() {
		super.ReadConfigSize();
		MailViewerPositionHelper.CheckLocationPos(this);
	}

	@Override
	public void ExportDoc(String file_path) {
		FxBasic.Run(() -> MailSpeichern(file_path, false));
	}

	@Override
	public boolean IsModified() {
		// A read-only mail never reports changes, whatever the two flags hold.
		if(m_is_read_only) return false;
		return m_is_modified || m_webkit_helper.IsModified();
	}

	@Override
	public boolean IsReadOnly() {
		return m_is_read_only;

	}

	/**
	 * Uses the synchronous variant, so the save notification is sent with
	 * SendObjectAndWaitForReturn.
	 */
	@Override
	public void SaveDoc() {
		FxBasic.Run(() -> OnMailSpeichern(true));
	}

	@Override
	public void InsertString(String text) {
		Platform.runLater(() -> m_webkit_helper.InsertPlain(text));
	}

	@Override
	public void PrintDoc() {
		FxBasic.Run(this::OnMailPrint);
	}

	@Override
	public void SetMailUid(ZenlatroUID uid) {
		m_mail_uid = uid;
	}

	/**
	 * Resets the window to a fresh, empty MailMessage with a cleared buffer and an unmodified
	 * state.
	 */
	public void TestSetHtml(String html) {
		m_html_content.setLength(0);
		m_message = new MailMessage();
		SetModified(false);
		m_ui.GetWebView().requestFocus();
	}

	/**
	 * Sets UTF-8 encodings and limits the title to 50 characters. It then adds one row per
	 * attachment, which marks the window modified; the SetModified calls at the end override that.
	 */
	@Override
	public void ReadMailMessage(MailMessage mailmessage) {
		m_html_content.setLength(0);
		m_message = mailmessage;
		m_message.setBodyEncoding(StandardCharsets.UTF_8);
		m_message.setSubjectEncoding(StandardCharsets.UTF_8);

		m_frame_titel = StringHelper.TextBegrenzen(m_message.getSubject(), 50);
		SetFrameTitel("  " + m_frame_titel);
		m_date = StringHelper.datum_ohne_zeit(m_message.getLocalDate());
		m_time = StringHelper.zeit_ohne_datum(m_message.getLocalDate());

		for (IGenericEnumerator<Attachment> enumerator = mailmessage.getAttachments().iterator(); enumerator
				.hasNext();) {
			Attachment attachment = enumerator.next();
			AddAttachment(attachment);
		}

		// An HTML body resets m_style and converts UTF emojis into the editor's emoji form. A
		// plain body is first turned into HTML and cleaned.
		if (m_message.isBodyHtml()) {
			String html = AsposeMailFunctionsCore.GetHtmlBrowserContent(m_message,false);
			String html_content_with_emojis = EmojiTransformer.UtfEmojiToFroalaEmoji(html);
			m_style = "";
			SetContent(html_content_with_emojis);
			LoadContent();
		} else {
			String text = m_message.getBody();
			String html_text = MailHtmlHelperCore.GetHtmlFromMailPlaintext(text);
			String text_with_emojis = EmojiTransformer.UtfEmojiToFroalaEmoji(html_text);

			SetContent(MailHtmlHelperCore.GetDecodedCleanContent(text_with_emojis));
			LoadContent();
		}
		SetModified(false);
		// Editable mails get focus, spell settings and text blocks. InitSprachEinstellung sets the
		// modified flag through OnChange, which is why the final block decides the actual state.
		if (!m_is_read_only) {
			m_ui.GetWebView().requestFocus();
			InitSprachEinstellung();
			ReadTextbaustein();
		} else {
			SetReadOnly(true);

		}
		// A mail that carries a message id has the id cleared and counts as changed until saved. A
		// mail without an id starts unmodified.
		if (!m_message.getMessageId().isEmpty()) {
			m_message.setMessageId("");
			SetModified(true);
		} else {
			SetModified(false);
		}
	}


	private Collection<MailAttachmentParam> ConvertAttachmentList(Collection<MailViewerAttachmentParam> viewer_param_list) {
		List<MailAttachmentParam> anlage_list = new LinkedList<MailAttachmentParam>();
		for (MailViewerAttachmentParam anhang_param : viewer_param_list) {
			MailAttachmentParam attachment = ConvertAttachment(anhang_param);
			anlage_list.add(attachment);
		}
		return anlage_list;
	}

	/**
	 * The content id comes from the Aspose attachment and ties the parameter to m_mail_uid; the
	 * temp file is taken from the view entry.
	 */
	private MailAttachmentParam ConvertAttachment(MailViewerAttachmentParam anhang_param) {
		String content_id = anhang_param.GetAttachment().getContentId();
		MailAttachmentParam attachment = new MailAttachmentParam(m_mail_uid, content_id);
		attachment.SetName(anhang_param.GetAttachment().getName());
		attachment.SetTempFile(anhang_param.m_temp_file);
		return attachment;
	}

	private void AddAttachment(Attachment attachment) {
		AddAttachment(attachment, ZenlatroUID.NullID());
	}

	/**
	 * Creates a hyperlink row, connects the click and preview callbacks, shows the attachment
	 * pane, records the entry and marks the mail modified.
	 */
	private void AddAttachment(Attachment attachment, ZenlatroUID doc_uid) {
		HyperlinkControl control = new HyperlinkControl(new Hyperlink());
		MailViewerAttachmentParam param = new MailViewerAttachmentParam(control, attachment);
		param.ConnectClicked(this, "OnMailAttachmentClicked()", HyperlinkControl.class);
		param.ConnectVorschauClicked(vorschauzip -> OnVorschau(vorschauzip));
		param.ConnectHtmlVorschauClicked(html -> OnHtmlVorschau(html));
		param.SetDocUID(doc_uid);
		m_ui.m_AnhangFlow.AddComponent(param.GetNode());
		SetVisible(m_ui.m_AnhangPane.GetComponent());
		m_attachment_param_list.add(param);
		SetModified(true);
	}

	/**
	 * The preview opens only if the preview file still exists.
	 */
	public void OnVorschau(Tuple<File, String> vorschau) {
		if (vorschau.m_first.exists())
			Platform.runLater(() -> ShowVorschauPane(vorschau));
	}

	/**
	 * Blank HTML shows no preview.
	 */
	public void OnHtmlVorschau(String html) {
		if (!html.isBlank())
			Platform.runLater(() -> ShowVorschauPane(html));
	}

	/**
	 * Together with SetInvisible, hiding collapses the region to height 0 so it takes no layout
	 * space, and showing restores the computed sizes.
	 */
	private void SetVisible(Region region) {
		if (!region.isVisible()) {
			region.setVisible(true);
			region.setMaxHeight(Region.USE_COMPUTED_SIZE);
			region.setMinHeight(Region.USE_COMPUTED_SIZE);
		}
	}

	private void SetInvisible(Region region) {
		if (region.isVisible()) {
			region.setVisible(false);
			region.setMaxHeight(0);
			region.setMinHeight(0);
		}
	}

	/**
	 * A context request on the attachment pane while the preview is showing returns to the editor.
	 */
	public void OnAddAnhangContext(Point2D pos) {
		if(!m_edit.get()) {
			ShowEditPane();
		}
	}

	public void OnAnhangEntfernen() {
		if (m_current_attachment != null) {
			RemoveAttachment(m_current_attachment);
			OnChange();
		}
	}

	/**
	 * Removes the entry from the UI, from the list and from m_message, after disconnecting its
	 * callbacks.
	 */
	private void RemoveAttachment(MailViewerAttachmentParam attachment_view) {
		attachment_view.DisconnectAll();
		m_ui.m_AnhangFlow.RemoveComponent(attachment_view.GetParentNode());
		m_attachment_param_list.remove(attachment_view);
		AsposeMailFunctions.RemoveAttachment(m_message, attachment_view.GetAttachment());

		if (attachment_view.IsValidDocUID()) {
			MailAttachmentParam attachment_param = new MailAttachmentParam(m_mail_uid, attachment_view.GetCID());
			attachment_param.SetDocUID(attachment_view.GetDocUID());
		}
	}

	/**
	 * A cancelled chooser gives a File for an empty path, which does not exist, so nothing is
	 * added.
	 */
	public void OnAnhangFileNeu() {
		File anhang_file = new File(FxFileHelper.GetOpenFileName(GetFXWindow(), "", "Anhang auswählen", ""));
		if (anhang_file.exists()) {
			try {
				Attachment attachment = AsposeMailFunctions.AddAttachment(m_message, anhang_file);
				AddAttachment(attachment);
				OnChange();
			} catch (Exception e) {
				FxMessageDialog.Error(e);
			}
		}
	}

	public void InitDropAnhang() {
		new DropControl().InitDropFileCopy(m_ui.m_AnhangPane.GetComponent(), this::OnDropAnhangFilelist);
	}

	/**
	 * The files are added to m_message off the FX thread by the supplier; the rows are then
	 * created through AddAttachmentList.
	 */
	public void OnDropAnhangFilelist(List<File> anhang_list) {
		new ZenlatroSupplierWrapper(() -> AddFileList(anhang_list)).ConnectFXFinished(this::AddAttachmentList).Start();
	}

	/**
	 * Stops at the first file that throws. Files before it are already in m_message when the
	 * exception is passed on instead of the list.
	 */
	public List<Attachment> AddFileList(List<File> anhang_list) throws Exception {
		List<Attachment> attachment_list = new LinkedList<>();
		for (File file : anhang_list) {
			Attachment attachment = AsposeMailFunctions.AddAttachment(m_message, file);
			attachment_list.add(attachment);
		}
		return attachment_list;
	}

	/**
	 * Receives either the supplier's attachment list or the Exception it threw.
	 */
	public void AddAttachmentList(Object param) {
		if (param instanceof Exception)
			FxMessageDialog.Error((Exception) param);
		else {
			@SuppressWarnings("unchecked")
			List<Attachment> attachmentList = (List<Attachment>) param;
			for (Attachment attachment : attachmentList) {
				AddAttachment(attachment);
			}
			OnChange();
		}
	}

	/**
	 * Open and export are always offered. Rename, content edit, PDF conversion and removal appear
	 * only for editable mails. Content edit is enabled only for names MailAttachmentHelper
	 * accepts, and PDF conversion is offered only for names not ending in "pdf" that
	 * DocConvertHelper can convert.
	 */
	public void OnMailAttachmentClicked(HyperlinkControl control) {
		if (control != null) {
			MailViewerAttachmentParam attachment = (MailViewerAttachmentParam) control.GetRefObject();
			m_current_attachment = attachment;
			PopmenuControl pop_control = new PopmenuControl();
			pop_control.AddMenuItem("Anhang öffnen", this, "OnAnhangOeffnen()");
			pop_control.AddMenuItem("Anhang exportieren ...", this, "OnAnhangSpeichern()");
			if(!m_is_read_only) {
				String name = m_current_attachment.GetName().toLowerCase();
				boolean can_edit = MailAttachmentHelper.CanEditFile(name);
				pop_control.AddSeparator();
				pop_control.AddMenuItem("Name bearbeiten ...", this, "OnAnhangNameBearbeiten()");
				pop_control.AddMenuItem("Inhalt bearbeiten ...", this, "OnAnhangInhaltBearbeiten()").SetEnabled(can_edit);

				if (!name.endsWith("pdf")) {
					if (DocConvertHelper.CanConvert(name,"name.pdf"))
						pop_control.AddMenuItem("Anhang in PDF wandeln", this, "OnAnhangPdf()");
				}

				pop_control.AddMenuItem("Anhang entfernen", this, "OnAnhangEntfernen()");
			}
			if (!m_is_read_only) {
				pop_control.AddSeparator();
				pop_control.AddMenuItem("Neuer Anhang von Filesystem", this, "OnAnhangFileNeu");
			}
			pop_control.ShowPopup(control);
		}
	}

	public void OnAnhangOeffnen() {
		if (m_current_attachment != null) {
			Attachment attachment = m_current_attachment.GetAttachment();
			if(AsposeMailFunctions.IsAttachedMailMessage(attachment))
				ZenlatroThreadPoolHelper.AddTask( () -> OpenMailAttachment(attachment));
			else 
				ZenlatroThreadPoolHelper.AddTask( () -> AsposeMailFunctions.OpenAttachment(attachment));
		}
	}

	/**
	 * Reuses an earlier exported temp file if it still exists. Otherwise the attachment is
	 * exported to a unique temp file and remembered. A blank suffix becomes ".eml" and a blank
	 * name becomes "Anhang", so an attachment named "Angebot" is opened as Angebot.eml.
	 */
	private void OpenMailAttachment(Attachment attachment) {
		if(m_attachment_file_map.containsKey(attachment)) {
			File tempfile = m_attachment_file_map.get(attachment);
			if(FileHelper.Exists(tempfile)) {
				MailViewerManager.GetManager().StartFile(tempfile);
				return;
			}
		}
		
		try {
			String name = FileHelper.GetPureFileName(attachment.getName());
			String suffix = FileHelper.GetSuffix(attachment.getName()).toLowerCase();
			
			suffix = suffix.isBlank() ? ".eml" : "." +suffix;
			name = name.isBlank() ? "Anhang" : name; 
		
			File file = FileHelper.GetUniqueTempFile(name,suffix);
			AsposeMailFunctions.ExportAttachment(attachment, file);
			MailViewerManager.GetManager().StartFile(file);
			m_attachment_file_map.put(attachment, file);
		} catch (Throwable e) {
			FxMessageDialog.Error(e);
		} 
	}

	MessageInfo me_warten() {
		return new MessageInfo("E-Mail Anhang bearbeiten",
				"Bitte klicken Sie auf Übernehmen, wenn Sie den E-Mail-Anhang bearbeitet und gespeichert haben."
						+ "[p:4]Bitte beachten Sie, dass Zenlatro das Bearbeitungsprogramm nicht schließen wird.",
				"Übernehmen", "Abbruch", Modus.Hinweis);
	}
	
	/**
	 * Exports the attachment to a unique temp file, removes the old attachment and adds the file
	 * under the new name. The row keeps its entry, which then points to the new Attachment. Empty
	 * or cancelled input changes nothing.
	 */
	public void OnAnhangNameBearbeiten() {
		if (m_current_attachment != null) {
			Attachment attachment = m_current_attachment.GetAttachment();
			TextInputDialog dialog = new TextInputDialog(attachment.getName());
			dialog.initOwner(GetFXWindow().GetStage());
			dialog.setTitle("Name bearbeiten");
			dialog.setHeaderText("Neuer Name des Anhangs");
			String filename = dialog.showAndWait().orElse("").trim();
			if (!filename.isEmpty()) {
				try {
					File temp_file = FileHelper.GetUniqueFile(Config.GetTempDir(), filename);
					AsposeMailFunctions.ExportAttachment(attachment, temp_file);
					AsposeMailFunctions.RemoveAttachment(m_message, attachment);
					m_current_attachment.SetEditedAttachment(AsposeMailFunctions.AddAttachment(m_message, temp_file, filename));
					SetModified(true);
				} catch (Exception e) {
					FxMessageDialog.Error(e);
				}
			}
		}
	}
	
	/**
	 * Writes the attachment to a temp file and opens it in the desktop application on a pool
	 * thread. It then blocks in a modal dialog. Only "Übernehmen" replaces the attachment with the
	 * temp file's current content, so the user has to save in the other program before confirming.
	 */
	public void OnAnhangInhaltBearbeiten() {
		if (m_current_attachment != null) {
			Attachment attachment = m_current_attachment.GetAttachment();
			String filename = attachment.getName();

			File temp_file;
			try {
				temp_file = FileHelper.GetUniqueFile(Config.GetTempDir(), filename);
			} catch (Exception e) {
				FxMessageDialog.Error(e);
				return;
			}

			try (FileOutputStream stream = new FileOutputStream(temp_file)) {
				attachment.save(stream);
			} catch (Exception e) {
				FxMessageDialog.Error(e);
				return;
			}
			
			ZenlatroThreadPoolHelper.AddTask( 
					() -> ExHelper.Execute(() -> ZenlatroDesktopHelper.Open(temp_file), 
							e -> FxMessageDialog.Error(e)));

			if(FxMessageDialog.Do(me_warten().SetParent(GetFXWindow())) == Ergebnis.Button1) {
				AsposeMailFunctions.RemoveAttachment(m_message, attachment);
				Attachment new_attachment = AsposeMailFunctions.AddAttachment(m_message, temp_file, filename);
				System.out.println(filename);
				m_current_attachment.SetEditedAttachment(new_attachment);
				SetModified(true);
			}
		}
	}

	/**
	 * Each step ends with an error dialog on failure. The attachment is replaced only after the
	 * conversion succeeds, under the name with a pdf suffix, so "brief.docx" becomes "brief.pdf".
	 */
	public void OnAnhangPdf() {
		if (m_current_attachment != null) {
			Attachment attachment = m_current_attachment.GetAttachment();
			String filename = attachment.getName();
			String pdf_filename = FileHelper.ChangeSuffix(filename, "pdf");

			File temp_file;
			File temp_pdf_file;
			try {
				temp_file = FileHelper.GetUniqueFile(Config.GetTempDir(), filename);
				temp_pdf_file = FileHelper.ChangeSuffix(temp_file, "pdf");
			} catch (Exception e) {
				FxMessageDialog.Error(e);
				return;
			}

			try (FileOutputStream stream = new FileOutputStream(temp_file)) {
				attachment.save(stream);
			} catch (Exception e) {
				FxMessageDialog.Error(e);
				return;
			}

			try (DocConvertHelper helper = new DocConvertHelper()) {
				helper.Convert(temp_file, temp_pdf_file);
			} catch (Exception e) {
				FxMessageDialog.Error(e);
				return;
			}

			AsposeMailFunctions.RemoveAttachment(m_message, attachment);
			Attachment new_attachment = AsposeMailFunctions.AddAttachment(m_message, temp_pdf_file, pdf_filename);
			m_current_attachment.SetEditedAttachment(new_attachment);
			SetModified(true);
		}
	}

	/**
	 * The name is passed through GetAllowedFilename, and its suffix is used as the chooser filter.
	 * A cancelled chooser writes nothing.
	 */
	public void OnAnhangSpeichern() {
		if (m_current_attachment != null) {
			Attachment attachment = m_current_attachment.GetAttachment();
			String filename = FileHelper.GetAllowedFilename(attachment.getName());
			String suffix = FileHelper.GetSuffix(filename);
			String export_file_name = FxFileHelper.GetSaveFileName(GetFXWindow(), filename, "Anhang speichern",
					suffix);
			if (!export_file_name.isEmpty()) {
				File export_file = new File(export_file_name);
				try (FileOutputStream stream = new FileOutputStream(export_file)) {
					attachment.save(stream);
				} catch (Exception e) {
					FxMessageDialog.Error(e);
				}
			}
		}
	}

	@Override
	public boolean IsClosed() {
		return m_is_closed;
	}

	@Override
	public void KontaktUebernehmen(XMailKontaktUebernehmenParam param) {
		//nix
	}

	@Override
	public void SetFilePath(String filepath) {
		m_filepath = filepath;
	}

	/**
	 * Only switches the menus. The editor's read-only mode is applied at the next LoadContent or
	 * ReloadContent.
	 */
	@Override
	public void SetReadOnly(boolean read_only) {
		m_is_read_only = read_only;
		m_ui.m_MenuBearbeiten.SetEnabled(!read_only);
		m_ui.m_SpeichernMenu.SetEnabled(!read_only);
		m_ui.m_SprachMenu.SetVisible(!read_only);
	}
	
	/**
	 * Binds the language items and applies German as the starting language, which marks the mail
	 * modified through OnChange.
	 */
	private void InitSprachEinstellung() {
		m_ui.m_SprachDE.ConnectClicked(() -> OnSetSpellChanged(SpellCheck.Lang.de_DE));
		m_ui.m_SprachEN.ConnectClicked(() -> OnSetSpellChanged(SpellCheck.Lang.en_GB));
		m_ui.m_SprachKeine.ConnectClicked(() -> OnSetSpellChanged(SpellCheck.Lang.NONE));
		OnSetSpellChanged(SpellCheck.Lang.de_DE);
	}

	private void OnSetSpellChanged(SpellCheck.Lang lang) {
		SetSpellChanged(lang);
		OnChange();
	}

	/**
	 * Exactly one language item is checked, and any language other than de_DE or en_GB checks
	 * "Keine". A valid language starts a spell check; otherwise the existing spell marks are
	 * cleared.
	 */
	private void SetSpellChanged(SpellCheck.Lang lang) {
		m_ui.m_SprachDE.SetChecked(lang == SpellCheck.Lang.de_DE);
		m_ui.m_SprachEN.SetChecked(lang == SpellCheck.Lang.en_GB);
		m_ui.m_SprachKeine.SetChecked(lang != SpellCheck.Lang.de_DE && lang != SpellCheck.Lang.en_GB);
		m_spellhelper.SetLang(lang);
		if (m_spellhelper.IsValidLanguage()) {
			m_webkit_helper.OnSpellCheck();
		} else {
			m_webkit_helper.ClearSpellMarks();
		}
	}


}
