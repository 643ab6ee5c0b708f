/*
 * Implements a JavaFX window that shows or edits one MailMessage. The body is rendered in a
 * WebView through m_webkit_helper, while the sender, recipients and attachments appear as
 * hyperlink controls held in parallel lists. ReadMailMessage fills those lists from the message,
 * then asks the client over request/response queue sessions for contact, attachment, security and
 * spell-language data, and applies the answers on the FX thread. Edits set modified flags that
 * drive the save menu and the '*' in the title. Saving writes an .eml file and then reports an
 * XMailSaveParam; sending saves first when the mail is modified, waits a configurable delay, then
 * sends an XMailSendenParam. Blocking queue calls run as ZenlatroThreadPoolHelper tasks and hand
 * results back through Platform.runLater, FxBasic.Run or ConnectFinished callbacks, and read-only
 * mode turns off most editing paths.
 */
package de.zenlatro.mailviewer.webkit;

import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;
import com.aspose.email.MailAddressCollection;
import com.aspose.email.MailMessage;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.helper.ZenlatroDesktopHelper;
import de.zenlatro.core.helper.ZenlatroRunnable;
import de.zenlatro.core.helper.ZenlatroSupplierWrapper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.AsposeMailFunctionsCore;
import de.zenlatro.core.helper.ClipboardHelper;
import de.zenlatro.core.helper.EmojiTransformer;
import de.zenlatro.core.helper.ExHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.HtmlFormatCleaner;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.HtmlStyleCleaner;
import de.zenlatro.core.helper.ImageHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.MailHtmlHelperCore;
import de.zenlatro.core.helper.PhoneCallHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.lambda.ThrowingRunnable;
import de.zenlatro.core.message.Ergebnis;
import de.zenlatro.core.message.MessageInfo;
import de.zenlatro.core.message.Modus;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.core.spell.PlenkEntferner;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.fx.animation.AnimationHelper;
import de.zenlatro.fx.control.DropControl;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.fx.control.MenuControl;
import de.zenlatro.fx.control.PopmenuControl;
import de.zenlatro.fx.control.PreviewControl;
import de.zenlatro.fx.control.TimerControl;
import de.zenlatro.fx.helper.ZenlatroFxRunnable;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.helper.FxClipboardHelper;
import de.zenlatro.fx.helper.FxFileHelper;
import de.zenlatro.fx.util.ImageCache;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.fx.widget.base.IWindowInterface;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.document.DocConvertHelper;
import de.zenlatro.jpa.helper.HtmlHelper;
import de.zenlatro.jpa.helper.ReceiptParam;
import de.zenlatro.jpa.helper.ZipPageableHelper;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.MailAttachmentHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAddParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAuswahlParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangShowParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailErstellenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailInformationParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktOeffnenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSaveParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSendenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailStartParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailTextPasteParam;
import de.zenlatro.jpa.jms.services.spell.SpellCheckHelper;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.MailAttachmentParam;
import de.zenlatro.mailviewer.AdresseKorrigierenDialog;
import de.zenlatro.mailviewer.DocAuswahlDialog;
import de.zenlatro.mailviewer.EinstellungLokal;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.mailviewer.KontaktNeuDialog;
import de.zenlatro.mailviewer.MailViewerAddressParam;
import de.zenlatro.mailviewer.MailViewerAttachmentParam;
import de.zenlatro.mailviewer.MailViewerPositionHelper;
import de.zenlatro.mailviewer.PrintJobHelper;
import de.zenlatro.mailviewer.helper.VorschauHelper;
import de.zenlatro.services.jms.mailviewer.MailViewerManager;

import java.awt.MouseInfo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.Interpolator;
import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.imageio.ImageIO;

/**
 * Implements IMailViewer so the window can be driven from outside. CloseDoc, ShowDoc, SaveDoc,
 * ExportDoc and PrintDoc wrap their work in FxBasic.Run, and StartDoc and InsertString use
 * Platform.runLater, before any control is touched.
 */
public class MailEditor extends WindowBase implements IMailViewer {
    /**
     * Holds every address control shown, including the sender entry added by SetMailAbsender. The
     * to, cc and bcc lists below hold the same objects split by header field, so removing an
     * address must touch all four lists, as RemoveMailAddressParam does.
     */
    List<MailViewerAddressParam> m_mailadress_param_list = new LinkedList<>();
    List<MailViewerAddressParam> m_mailadress_to_param_list = new LinkedList<>();
    List<MailViewerAddressParam> m_mailadress_cc_param_list = new LinkedList<>();
    List<MailViewerAddressParam> m_mailadress_bcc_param_list = new LinkedList<>();
    /**
     * Holds one entry per attachment link in the attachment flow pane, in insertion order. An
     * entry's doc UID tells whether it is already linked to a document (IsValidDocUID); lookups
     * fill in that UID later by Content-ID.
     */
    List<MailViewerAttachmentParam> m_attachment_param_list = new LinkedList<>();
    /**
     * Holds the own sender addresses reported by the contact lookup. AddEigeneMailAddress keeps
     * duplicates out by comparing with AsposeMailFunctions.Equals. The list feeds the
     * sender-change popup and the fallback sender choice when the loaded sender is not an own
     * address.
     */
    List<MailAddress> m_eigene_address_list = new LinkedList<>();
    private final Ui_MailEditor m_ui;
    private MailMessage m_message = null;
    /**
     * Holds the body HTML as prepared from the message or file. LoadContent renders it, and
     * GetHtmlContent returns it unchanged in read-only mode; in edit mode the live text is read
     * from the web view instead.
     */
    private final StringBuilder m_html_content = new StringBuilder();
    /**
     * m_is_modified covers body, subject, recipient, attachment and option changes and alone
     * drives the '*' in the title. m_is_absender_modified covers only sender changes. Either flag
     * enables the save menu, and IsModified also asks the web view for its own change state.
     */
    private boolean m_is_modified = false;
    private boolean m_is_absender_modified = false;
    /**
     * Identifies this mail in every request sent to the client. It stays NullID until SetMailUid
     * is called.
     */
    private ZenlatroUID m_mail_uid = ZenlatroUID.NullID();
    private boolean m_is_closed = false;
    /**
     * The address and attachment whose link was clicked last. Popup actions such as copy, delete,
     * open, rename or export work on these fields instead of receiving a parameter, so they must
     * be set by the click handler before the menu item runs.
     */
    private MailViewerAddressParam m_current_address = null;
    private MailViewerAttachmentParam m_current_attachment = null;
    /**
     * The sender entry. Object identity with this field separates the sender from the recipients
     * when the contact request is built and when its answer is applied.
     */
    private MailViewerAddressParam m_from_address = null;
    private String m_date = "";
    private String m_time = "";
    private String m_filepath = "";
    private boolean m_is_read_only = false;
    AnimationHelper m_senden_animation = null;
    PreviewControl m_preview_control = null;
    ZipPageableHelper m_pageable_helper = null;
    FroalaWebHelper m_webkit_helper;
    /**
     * Set once the attachment lookup answer has been applied. Only after that does SetSaveParam
     * attach the list of linked attachments to the save request.
     */
    private boolean m_attachment_param_info_is_valid = false;

    /**
     * Copies of the security menu check states, refreshed by ReadSignaturChecked,
     * ReadVerschluesselnChecked and ReadLesebestaetigungChecked. SetSaveParam and the toolbar
     * toggles read these fields, not the menus, so a menu change must go through one of those
     * methods.
     */
    private boolean m_signieren_checked = false;
    private boolean m_verschluesseln_checked = false;
    private boolean m_lesebestaetigung_checked = false;
    /**
     * Receipt status of a sent mail, loaded by SetMailUid in read-only mode and shown by
     * ReadReadOnlyLesebestaetigung; it stays null otherwise.
     */
    private ReceiptParam m_ausgang_receipt_status = null;
    /**
     * Set when a lookup reports that signing is configured, or when the debug override applies.
     * Without it the save request carries no sign or encrypt flags at all.
     */
    private boolean m_signieren_configured = false;
    /**
     * The subject cut to 50 characters. CheckSaveButton prefixes it with '* ' or two spaces, and
     * adds a suffix in read-only mode, to build the window title.
     */
    private String m_frame_titel = "";

    /**
     * Style text passed into the editor page frame. ReadMailMessage resets it to empty for HTML
     * mails.
     */
    private String m_style = "";
    /**
     * Text snippets last received from the client. The web-view snippet popup lists them in
     * received order; SetTextbaustein also builds the grouped menu from them.
     */
    private List<MailTextBausteinConfig.MailTextPaste> m_textbau_list = new LinkedList<>();

    /**
     * True while the editor page, not the preview, is shown. A right-click on the attachment pane
     * in preview mode only switches back to the editor instead of opening the menu.
     */
    private final AtomicBoolean m_edit = new AtomicBoolean(false);
    private final String m_last_vorschau_dok = "";

    private SpellCheckHelper m_spellhelper = null;
    /**
     * Temp files exported for attached mail messages, keyed by the Attachment object's identity
     * rather than by equals. This way each attachment is exported once and later opened from the
     * same file.
     */
    IdentityHashMap<Attachment, File> m_attachment_file_map = new IdentityHashMap<>();
    /**
     * Throttle for the clipboard check when the Edit menu opens. ChronoUnit.SECONDS.between counts
     * whole seconds and must exceed CHECK_PAUSE_SEC (3): reopening after 3.9 s keeps the previous
     * enable states, while reopening after 4 s checks the clipboard again and moves lastCheck
     * forward.
     */
    private Instant lastCheck = Instant.now();
    private final int CHECK_PAUSE_SEC = 3;
    /**
     * Format template for an external link-checker page. CheckLink replaces %s with the
     * URL-encoded link.
     */
    String LINK_CHECK_CALL = "https://nordvpn.com/de/link-checker/?url='%s'";
    /**
     * Local config key for the pause between saving and sending, in milliseconds;
     * GetSpeichernDelay reads it.
     */
    public static final String MAIL_SPEICHERN_SENDEN_DELAY = "MAIL_SPEICHERN_SENDEN_DELAY";

    /**
     * Builds a secondary window. The order of the init calls matters: InitWebView passes
     * m_spellhelper to the web helper and asserts it is set, so InitSpellHelper must run before
     * it. InitVorschau comes after InitWebView and finally queues the switch to the editor page.
     */
    public MailEditor() throws Exception {
        m_ui = new Ui_MailEditor();
        m_webkit_helper = new FroalaWebHelper();
        InitWindow(m_ui);
        InitDialog();
        InitSpellHelper();
        InitWebView();
        InitVorschau();
        InitCopyPasteMenuListener();
    }

    /**
     * Starts with German spell checking; ReadStartParam may switch the language later through
     * SetSpellChanged.
     */
    private void InitSpellHelper() {
        m_spellhelper = new SpellCheckHelper(SpellCheck.Lang.de_DE);
        m_spellhelper.Init();
    }

    /**
     * Sets up the preview page. The intersect callback returns false for ImageView and FlowPane
     * targets and true for anything else, and the context action opens the editor page again. The
     * zoom slider spans 200 to 1000, is restored from VorschauHelper and is applied once
     * explicitly through OnRatioChanged. The final runLater makes the editor page the first page
     * shown.
     */
    private void InitVorschau() {
        m_ui.m_VorschauPane
                .SetConsumeIntersect(true)
                .SetConsumeIntersectCall((panel, clicknode) -> !((clicknode instanceof ImageView) || (clicknode instanceof FlowPane)));
        m_ui.m_VorschauPane.ConnectContext(this, "OnShowEditPane()", Point2D.class);
        m_pageable_helper = new ZipPageableHelper();
        m_preview_control = new PreviewControl((ScrollPane) m_ui.m_ScrollPane.GetComponent());
        Platform.runLater(() -> m_preview_control.SetPageable(m_pageable_helper.GetEmptyPageable()));
        m_ui.m_VorschauSlider.SetRange(200, 1000);
        m_ui.m_VorschauSlider.ConnectSliderChanged(this, "OnRatioChanged", 1, 100);
        m_ui.m_VorschauSlider.SetValue(VorschauHelper.GetCurrentRange());
        OnRatioChanged(m_ui.m_VorschauSlider.GetValue());
        Platform.runLater(this::ShowEditPane);
    }

    /**
     * Slider callback. It applies the value as preview zoom and stores it in VorschauHelper, where
     * InitVorschau of a later window reads it back.
     */
    public void OnRatioChanged(Number ratio) {
        m_preview_control.SetRatio(ratio.doubleValue());
        VorschauHelper.SetCurrentRange(ratio);
    }

    /**
     * Same setup as the default constructor, but the window is built on a given primary stage.
     */
    public MailEditor(Stage stage) throws Exception {
        m_ui = new Ui_MailEditor();
        m_webkit_helper = new FroalaWebHelper();
        InitPrimaryWindow(m_ui, stage);
        InitDialog();
        InitSpellHelper();
        InitWebView();
        InitVorschau();
        InitCopyPasteMenuListener();
    }

    /**
     * The clipboard is read only when the Edit menu is about to show, and at most once per
     * throttle interval. Reading goes through FxClipboardHelper with a callback.
     */
    private void InitCopyPasteMenuListener() {
        m_ui.m_MenuBearbeiten.GetComponent().setOnShowing((event) -> {
            Instant now = Instant.now();
            if (ChronoUnit.SECONDS.between(lastCheck, now) > CHECK_PAUSE_SEC) {
                CheckCopyAndPasteMenu();
                lastCheck = now;
            }
        });
    }

    private void CheckCopyAndPasteMenu() {
        FxClipboardHelper.ReadClipboard(info -> CheckCopyAndPasteMenu(info));
    }

    /**
     * Maps clipboard content to the paste entries. With nothing usable the paste submenu is
     * disabled. Otherwise plain paste needs plain text or HTML, quote paste needs plain text, and
     * the formatted entry needs HTML or an image and is labelled 'Bild' for images. Cut and copy
     * follow the editor selection in both cases.
     */
    private void CheckCopyAndPasteMenu(ClipboardHelper.ClipInfo info) {
        boolean is_plain_text = info.isPlain();
        boolean is_html_text = info.isHtml() || info.isBasicHtml();
        boolean is_html_bild = info.isHtmlBild() || info.isImage();

        String html_einfüge_text = is_html_bild ? "Bild" : "Formatierter Text";
        if (!is_plain_text && !is_html_text && !is_html_bild) {
            m_ui.m_SubmenuEinfuegen.SetEnabled(false);
        } else {
            m_ui.m_SubmenuEinfuegen.SetEnabled(true);
            m_ui.m_EinfuegenPlainMenu.SetEnabled(is_plain_text || is_html_text);
            m_ui.m_EinfuegenZitat.SetEnabled(is_plain_text);
            m_ui.m_EinfuegenMenu.SetText(html_einfüge_text);
            m_ui.m_EinfuegenMenu.SetEnabled(is_html_text || is_html_bild);
        }
        boolean isSelectedText = m_webkit_helper.IsSelectedText();
        m_ui.m_AusschneidenMenu.SetEnabled( isSelectedText);
        m_ui.m_KopierenMenu.SetEnabled(isSelectedText);
    }


    /**
     * Wires menus and buttons to handlers, mostly by method-name strings given to ConnectClicked,
     * ConnectContext and ConnectTextEdited. Renaming a handler such as OnMailSpeichern therefore
     * needs the matching string changed too, because the compiler does not check these names.
     */
    private void InitDialog() {
        m_senden_animation = new AnimationHelper(m_ui.m_SendenImage.GetComponent());
        m_senden_animation.SetMoveInterpolator(Interpolator.SPLINE(0.8, 0.4, 0.3, 0.3));
        m_senden_animation.SetFadeInInterpolator(Interpolator.EASE_OUT);
        SetFrameTitel("Mail Viewer");
        m_ui.m_SchliessenMenu.ConnectClicked(this, "OnMailSchliessen()");
        m_ui.m_SpeichernMenu.ConnectClicked(this, "OnMailSpeichern()");
        m_ui.m_SpeichernUnterMenu.ConnectClicked(this, "OnMailSpeichernUnter()");
        m_ui.m_SendenButton.ConnectClicked(this, "OnMailSenden()");
        m_ui.m_SendenMenu.ConnectClicked(this, "OnMailSenden()");
        m_ui.m_MailAlsNeuMenu.ConnectClicked(this, "OnMailAlsNeu()");
        m_ui.m_MenuAnzeigenAkte.ConnectClicked(() -> OnEmailAkteZeigen());

        // The person and call menus start disabled; SetMailAddressenAnfrageErgebnis fills and
        // enables them once the contact lookup answers.
        m_ui.m_MenuAnzeigenPersonMenu.SetEnabled(false);
        m_ui.m_MenuAnrufen.SetEnabled(false);
        m_ui.m_KopierenMenu.ConnectClicked(this, "OnMenuCopy()");
        m_ui.m_AusschneidenMenu.ConnectClicked(this, "OnMenuCut()");
        m_ui.m_EinfuegenMenu.ConnectClicked(this, "OnMenuPaste()");
        m_ui.m_EinfuegenPlainMenu.ConnectClicked(this, "OnMenuPastePlain()");
        m_ui.m_EinfuegenZitat.ConnectClicked(this, "OnMenuPasteZitat()");

        m_ui.m_MenuConfig.ConnectClicked(() -> OnMailviewerConfig());
        if (Config.IsMac()) {
            m_ui.m_SpeichernMenu.GetComponent().setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
        } else {
            m_ui.m_SpeichernMenu.GetComponent().setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
        }
        // Any subject edit marks the mail modified.
        m_ui.m_SubjectEdit.ConnectTextEdited(this,"OnChange()");
        m_ui.m_PrintButton.ConnectClicked(this,"OnMailPrint()");

        m_ui.m_DruckenMenu.ConnectClicked(this,"OnMailPrint()");
        // The toolbar buttons toggle from the cached check fields, so those fields must match the
        // menus. The Set... methods update menu, field, icon and modified flag together.
        m_ui.m_LesebestaetigungButton.ConnectClicked(() -> SetLesebestätigung(!m_lesebestaetigung_checked));
        m_ui.m_SignButton.ConnectClicked(() -> SetSignieren(!m_signieren_checked));
        m_ui.m_EncryptButton.ConnectClicked(() -> SetVerschlüsseln(!m_verschluesseln_checked));
        m_ui.m_BildEinfuegenMenu.ConnectClicked(this,"OnBildEinfügen()");
        m_ui.m_LinkEinfuegenMenu.ConnectClicked(this,"OnLinkEinfuegen()");
        m_ui.m_FormatSchrift.ConnectClicked(this,"OnFormatSchrift()");
        m_ui.m_FormatAbsatz.ConnectClicked(this,"OnFormatAbsatz()");
        m_ui.m_FormatAlle.ConnectClicked(this,"OnFormatAlle()");

        m_ui.m_ToFlowPane.ConnectContext(this, "OnAddAddressContext()", Point2D.class);
        m_ui.m_CCFlowPane.ConnectContext(this, "OnAddAddressContext()", Point2D.class);
        m_ui.m_BCCFlowPane.ConnectContext(this, "OnAddAddressContext()", Point2D.class);
        m_ui.m_AnhangPane.ConnectContext(this, "OnAddAnhangContext()", Point2D.class);
        m_ui.m_AnhangPane.SetConsumeIntersect(true)
                .SetConsumeIntersectCall((panel, clicknode) -> (clicknode instanceof Button) || (clicknode instanceof Hyperlink) || (clicknode instanceof Text) || (clicknode instanceof HBox));

        // The CC and BCC rows start collapsed. SetInvisible also pins their heights to 0 so they
        // take no space, and adding a CC or BCC address shows the row again.
        SetInvisible((Region) m_ui.m_CCPanel.GetComponent());
        SetInvisible((Region) m_ui.m_BCCPanel.GetComponent());
        SetVisible((Region) m_ui.m_AnhangPane.GetComponent());
        // The window close button runs the same save-or-discard prompt as the close menu.
        GetFXWindow().ConnectExclusiveCloseButton(this, "OnMailSchliessen()");
        m_ui.m_SignierenMenu.ConnectClicked(() -> OnSignierenChanged());
        m_ui.m_EncryptMenu.ConnectClicked(() -> OnVerschluesselnChanged());
        m_ui.m_LesebestaetigungMenu.ConnectClicked(this, "OnLesebestaetigungChanged()");

        InitChangeMenuListener();

        InitDropAnhang();
        SetLocationName("MailViewer");
        // The content width follows 99% of the stage width, for example at most 990 px in a 1000
        // px wide window.
        m_ui.GetContentVBox()
                .maxWidthProperty()
                .bind(GetFXWindow().GetStage().widthProperty().multiply(0.99));
        GetFXWindow().GetStage().setMinWidth(600);
        GetFXWindow().GetStage().setMinHeight(400);
    }

    /**
     * Context callback of the preview pane; the click position is not used.
     */
    public void OnShowEditPane(Point2D pos) {
        ShowEditPane();
    }

    /**
     * Switches the stack to the editor page, records the mode in m_edit and closes any popup that
     * is still open.
     */
    public void ShowEditPane() {
        m_edit.set(true);
        PopmenuControl.CloseOldContextMenu();
        m_ui.m_Stack.ShowPage(m_ui.m_HtmlReader);
    }

    /**
     * Shows a file-based preview of an attachment. vorschau.m_first is the file that gets paged;
     * the String part is not read here.
     */
    public void ShowVorschauPane(Tuple<File, String> vorschau) {
        m_edit.set(false);
        PopmenuControl.CloseOldContextMenu();
        m_ui.m_Stack.ShowPage(m_ui.m_VorschauPane);
        m_preview_control.SetPageable(m_pageable_helper.GetPageable(vorschau.m_first));
    }

    /**
     * Shows an HTML preview by paging the given HTML string.
     */
    public void ShowVorschauPane(String html) {
        m_edit.set(false);
        PopmenuControl.CloseOldContextMenu();
        m_ui.m_Stack.ShowPage(m_ui.m_VorschauPane);
        m_preview_control.SetPageable(m_pageable_helper.GetHtmlPageable(html));
    }

    /**
     * Blocking lookup, up to 15 s, of sign and encrypt settings for the chosen sender. It is
     * called from a pool task and applies the answer through FxBasic.Run. The secure buttons are
     * refreshed after a failed lookup too, but not for a null address, because that case returns
     * early inside the try.
     */
    private void InitSicherheitMenu(MailAddress mail_address) {

        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                XMailInformationParam param = GetInfoParam(mail_address);
                if (param == null) {
                    return;
                }

                XMailInformationParam answer = (XMailInformationParam) session.SendObjectAndWaitForReturn(param, 15 * 1000);
                FxBasic.Run(() -> OnSicherheit(answer));
            }
        } catch (Exception e) {
            LogHelper.Error(e);
        }
        FxBasic.Run(this::UpdateSecureButtonState);
    }

    /**
     * Builds the information request for a sender address. A null address gives null, which
     * ReadStartParam passes on when the message has no sender.
     */
    private XMailInformationParam GetInfoParam(MailAddress mail_address) {
        if (mail_address == null) {
            return null;
        }
        return new XMailInformationParam(mail_address.getAddress()).SetMailUID(m_mail_uid);
    }

    /**
     * Applies the sign and encrypt information. Without a configured signature, and outside the
     * debug override, both menus are unchecked and disabled. Otherwise the reported states are
     * checked, encryption forces the sign check on, and m_signieren_configured is set. The
     * Read...Checked calls at the end copy the menu states into the fields and icons.
     */
    private void OnSicherheit(XMailInformationParam param) {
        if (param == null) {
            return;
        }

        // In debug mode, a local config value "DEBUG_SIGN" stored under the sender address makes
        // the window behave as if signing were configured.
        boolean DEBUG_IS_SIGN = false;
        if (LocalConfig.IsDebug()) {
            DEBUG_IS_SIGN = "DEBUG_SIGN".equals(LocalConfig.GetKey(param.GetAbsenderAdresse()));
        }
        if (!param.IsSignatureConfigured() && !DEBUG_IS_SIGN) {
            m_ui.m_SignierenMenu.SetEnabled(false);
            m_ui.m_EncryptMenu.SetEnabled(false);
            m_ui.m_EncryptMenu.SetChecked(false);
            m_ui.m_SignierenMenu.SetChecked(false);
        } else {
            m_ui.m_SignierenMenu.SetChecked(param.IsSignieren());
            m_ui.m_EncryptMenu.SetChecked(param.IsVerschluesseln());
            if (param.IsVerschluesseln()) {
                m_ui.m_SignierenMenu.SetChecked(true);
            }
            m_ui.m_SignierenMenu.SetEnabled(true);
            m_signieren_configured = true;
        }
        m_ui.m_LesebestaetigungMenu.SetChecked(param.IsAusgangReceiptRequest());
        UpdateSecureButtonState();
        ReadLesebestaetigungChecked();
        ReadSignaturChecked();
        ReadVerschluesselnChecked();
    }

    // für Mailviewer Listener
    public void InitChangeMenuListener() {
        // This runs from InitDialog inside the constructor, while m_is_read_only still holds its
        // default false, so the listener is registered. The listener checks the flag again each
        // time the menu opens.
        if (m_is_read_only) {
            return;
        }
        m_ui.GetMailMenu().setOnShowing((e) -> {
            if (!m_is_read_only) {
                m_ui.m_SpeichernMenu.SetEnabled(IsModified());
            }
        });
    }

    /**
     * Connects the editor callbacks to this window. Image insertion and the snippet popup are
     * wrapped in Platform.runLater; the other callbacks call their handlers directly.
     */
    private void InitWebView() throws Exception {
        assert m_ui != null : "m_ui darf nicht null sein!";
        assert m_webkit_helper != null : "m_webkit_helper darf nicht null sein!";
        assert m_spellhelper != null : "m_spellhelper darf nicht null sein!";

        m_webkit_helper.InitWebView(m_ui.GetWebView(), m_spellhelper);
        m_webkit_helper.SetImageInsertCall(() -> Platform.runLater(() -> OnBildEinfügen()));
        m_webkit_helper.SetTextbauPopupCall(() -> Platform.runLater(() -> OnTextbauPopup()));
        m_webkit_helper.SetAdvLinkCall(link -> OpenLink(link));
        m_webkit_helper.SetLinkCheckCall(link -> CheckLink(link));
        m_webkit_helper.SetLinkInfoCall(link -> InfoLink(link));
        m_webkit_helper.SetContextCall(() -> OnContextCall());
        m_webkit_helper.SetImageContextCallback((img) -> OnImageContextCall(img));
        m_webkit_helper.SetReadonlyLinkCall((link) -> OnLinkCall(link));
        m_webkit_helper.SetPasteCall(() -> OnMenuPaste());
        m_webkit_helper.SetCopyCall(() -> OnMenuCopy());
        m_webkit_helper.SetCutCall(() -> OnMenuCut());
        m_webkit_helper.SetSaveCall(()-> OnMailSpeichern());
    }

    /**
     * Context menu for a right-clicked image; img is the element's HTML.
     */
    private void OnImageContextCall(String img) {
        PopmenuControl popmenuControl = new PopmenuControl();
        popmenuControl.AddMenuItem("Bild kopieren", () -> OnBildCopy(img));
        popmenuControl.ShowPopup(m_ui.GetWebView());
    }

    /**
     * An inline base64 image is decoded and put on the clipboard as an image. When the tag has no
     * data URL or decoding gives null, the raw HTML string is copied instead, with an empty
     * plain-text part.
     */
    public void OnBildCopy(String img) {
        if (img.startsWith("<img") && img.contains("data:image/")) {
            BufferedImage image = MailHtmlHelperCore.GetImageFromBase64(img);
            if (image != null) {
                ClipboardHelper.CopyImageToClipboard(image);
                return;
            }
        }
        ClipboardHelper.CopyToClipboard("", img);
    }

    /**
     * Read-only windows get only a copy entry, disabled when no text is selected. Editable windows
     * read the clipboard first, so the Edit menu items copied into the popup have current enable
     * states.
     */
    private void OnContextCall() {
        if (m_is_read_only) {
            boolean isSelectedText = m_webkit_helper.IsSelectedText();
            PopmenuControl popmenuControl = new PopmenuControl();
            popmenuControl.AddMenuItem("Kopieren", () -> OnMenuCopy()).setDisable(!isSelectedText);
            popmenuControl.ShowPopup(m_ui.GetWebView());
        } else {
            FxClipboardHelper.ReadClipboard(info -> OnContextCall(info));
        }
    }

    /**
     * Builds the editor context menu from copies of the Edit menu items. When the cursor sits on a
     * spelling mark, a separator is inserted at index 3 and a 'Rechtschreibung' submenu at index
     * 4. A plenk error offers the word with spacing fixed, a caps error the capitalised word, and
     * any other error up to 10 suggestions plus ignore and remember.
     */
    public void OnContextCall(ClipboardHelper.ClipInfo info) {
        CheckCopyAndPasteMenu(info);
        PopmenuControl popmenuControl = new PopmenuControl();
        popmenuControl.AddItems(m_ui.m_MenuBearbeiten.copyMenuItems());
        FroalaWebHelper.WordError error = m_webkit_helper.GetWordError();
        if (error != null) {
            Menu rechtschreib_item = new Menu("Rechtschreibung");

            if (error.errorType.equals("plenk-error")) {
                String unplenk_words = PlenkEntferner.entfernePlenks(error.word);

                MenuItem leerzeichen_einfügen = new MenuItem("Leerzeichen einfügen");
                leerzeichen_einfügen.setOnAction((e) -> {
                    m_webkit_helper.Ersetzen(unplenk_words);
                });
                rechtschreib_item.getItems().add(leerzeichen_einfügen);
            } else if (error.errorType.equals("caps-error")) {
                String caps = StringHelper.AnfangGross(error.word);
                MenuItem caps_error = new MenuItem(caps);
                caps_error.setOnAction((e) -> {
                    m_webkit_helper.Ersetzen(caps);
                });
                rechtschreib_item.getItems().add(caps_error);
            } else {
                // At most 10 suggestions are requested. An empty list gives a disabled
                // placeholder, so the submenu is never empty.
                List<String> suggest_list = m_spellhelper.GetSortedSuggestion(error.word, 10);
                for (String suggest : suggest_list) {
                    MenuItem item = new MenuItem(suggest);
                    item.setOnAction((e) -> {
                        m_webkit_helper.Ersetzen(suggest);
                    });
                    rechtschreib_item.getItems().add(item);
                }

                if (suggest_list.isEmpty()) {
                    MenuItem kein_vorschlag = new MenuItem("Kein Vorschlag");
                    kein_vorschlag.setDisable(true);
                    rechtschreib_item.getItems().add(kein_vorschlag);
                }

                // Ignorieren and Merken hand the word back to the web helper, which keeps or
                // forgets it for later spell checks.
                MenuItem ignore = new MenuItem("Ignorieren");
                MenuItem merken = new MenuItem("Merken");
                merken.setOnAction((e) -> m_webkit_helper.Merken(error.word));
                ignore.setOnAction((e) -> m_webkit_helper.Ignorieren(error.word));
                rechtschreib_item.getItems().addAll(new SeparatorMenuItem(), ignore, merken);
            }
            popmenuControl.AddItem(3, new SeparatorMenuItem());
            popmenuControl.AddMenu(4, rechtschreib_item);
        }

        popmenuControl.ShowPopup(m_ui.GetWebView());
    }

    /**
     * Opens an external checker page for the link in the desktop browser, on a pool thread. The
     * link is URL-encoded in UTF-8 so characters such as '&' or '?' stay inside the substituted
     * value instead of splitting the query.
     */
    private void CheckLink(String link) {
        String url = StringHelper.Format(LINK_CHECK_CALL, URLEncoder.encode(link, StandardCharsets.UTF_8));
        ZenlatroThreadPoolHelper.AddTask(() -> ZenlatroDesktopHelper.Open(url), (ex) -> LogHelper.Error(ex));
    }

    /**
     * Popup for links in read-only mode: open in the browser or copy to the clipboard.
     */
    private void OnLinkCall(String link) {
        PopmenuControl popmenuControl = new PopmenuControl();
        popmenuControl.AddMenuItem("Link öffnen", () -> OpenLink(link));
        popmenuControl.AddMenuItem("Link kopieren", () -> CopyLink(link));

        popmenuControl.ShowPopup(m_ui.GetWebView());
    }

    /**
     * Shows the decoded link in a small popup at the mouse position, broken into lines by
     * StringHelper.Umbruch with width 50 and a newline separator. The mouse position is taken at
     * once, the popup appears 0.1 s later, and the next mouse click in the scene hides it.
     */
    private void InfoLink(String link) {
        link = HtmlHelperCore.DecodeLink(link);
        link = StringHelper.Umbruch(link, 50, "\n");
        WebView webView = m_ui.GetWebView();
        double mouseX = MouseInfo.getPointerInfo().getLocation().getX();
        double mouseY = MouseInfo.getPointerInfo().getLocation().getY();
        Popup popup = new Popup();
        Label label = new Label(link);
        label.setStyle("-fx-background-color: white; -fx-background-radius: 6px;"
                + "-fx-border-radius:6px; -fx-border-color: #f0f0f0; -fx-padding: 10px;"
                + "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.5), 12, 0, 2, 2);");

        popup.getContent().add(label);
        PauseTransition delay = new PauseTransition(Duration.seconds(0.1));
        delay.setOnFinished(e -> {
            popup.show(webView.getScene().getWindow(), mouseX, mouseY);
            webView.getScene().setOnMouseClicked(mouseEvent -> popup.hide());
        });
        delay.play();
    }

    /**
     * Opens the link with the desktop handler on a pool thread; failures are only logged.
     */
    private void OpenLink(String link) {
        ZenlatroThreadPoolHelper.AddTask(() -> ZenlatroDesktopHelper.Open(link),
                (ex) -> LogHelper.Error(ex));
    }

    /**
     * Copies the link text on a pool thread; failures are only logged.
     */
    private void CopyLink(String link) {
        ZenlatroThreadPoolHelper.AddTask(() -> ClipboardHelper.SetText(link),
                (ex) -> LogHelper.Error(ex));
    }

    /**
     * Flat popup version of the snippet menu, in received order, with inactive snippets disabled.
     * It opens at the current mouse position next to the web view.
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
     * Loads a user-chosen .eml into m_message on a pool task and renders its HTML body. Unlike
     * ReadMailMessage it fills no address or attachment controls. An empty file name from the
     * dialog loads nothing.
     */
    public void OnMailOeffnen() {
        m_html_content.setLength(0);
        String filename = FxFileHelper.GetOpenFileName(GetFXWindow(), "", "Bitte Mail auswählen", new String[]{
                "eml"});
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
     * Opens the local settings window; a failure is shown as an error dialog.
     */
    private void OnMailviewerConfig() {
        try {
            EinstellungLokal.StartNewInstance();
        } catch (Exception e) {
            FxMessageDialog.Error(e);
        }
    }


    // Lädt die Textbausteine neu.
    @Override
    public void ReloadTextbau() {
        ReadTextbaustein();
    }

    /**
     * Renders the current editor HTML again in a new frame, so edits survive. Unlike LoadContent,
     * it does not reset the web view's modified tracking.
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

    /**
     * Wraps m_html_content in the frame now and hands it to the web view on the FX thread. The web
     * view's modified tracking is reset before loading and the read-only state is passed in.
     */
    public void LoadContent() {
        try {
            String html = GetHtmlWithFroalaFrame();
            Platform.runLater(
                    () -> {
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
     * Picks the read-only or the editable page frame around the body, using the current style.
     */
    private String GetHtmlWithFroalaFrame(String html) throws Exception {
        if (m_is_read_only) {
            return FroalaMailHelper.GetEditMailReadOnlyHtmlFrame(html, m_style);
        }
        return FroalaMailHelper.GetEditMailHtmlFrame(html, m_style);
    }

    /**
     * Replaces the buffered body HTML; nothing is rendered until LoadContent runs.
     */
    private void SetContent(String content) {
        m_html_content.setLength(0);
        m_html_content.append(content);
    }

    public void OnMailSpeichern() {
        OnMailSpeichern(false);
    }

    /**
     * The first save asks for a path and keeps it in m_filepath, and later saves reuse it. A
     * cancelled dialog leaves an empty path, for which MailSpeichern returns false. OnMailSenden
     * and OnMailSchliessen use that return value to stop.
     */
    public boolean OnMailSpeichern(boolean sync) {
        if (m_filepath.isEmpty()) {
            m_filepath = FxFileHelper.GetSaveFileName(GetFXWindow(), "mail", "Bitte speichern Sie die Mail", new String[]{"eml"});
        }
        return MailSpeichern(m_filepath, sync);
    }

    /**
     * Saves a copy to a chosen path without changing m_filepath, so later plain saves still go to
     * the first file.
     */
    public void OnMailSpeichernUnter() {
        GetHtmlContent();
        try {
            String export_path = FxFileHelper.GetSaveFileName(GetFXWindow(), "mail",
                    "Bitte speichern Sie die Mail", new String[]{"eml"});
            if (!export_path.isEmpty()) {
                MailSpeichern(export_path,false);
            }
        } catch (Exception e) {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * Cleans the editor HTML: the outer div style, the cursor marker, and editor emoji turned back
     * into UTF emoji. It then writes a plain or HTML body depending on
     * AsposeMailFunctions.IsPlainTextSupport, saves the .eml and clears all modified state. The
     * save request then goes to the client, synchronously when sync is true, otherwise on a pool
     * task. Subject and encodings are set on m_message even when the path is empty and nothing is
     * written.
     */
    private boolean MailSpeichern(String path, boolean sync) {
        String html_content = GetHtmlContent();
        html_content = MailHtmlHelperCore.RemoveOuterDivStyleTag(html_content);
        html_content = MailHtmlHelperCore.RemoveCursorMarker(html_content);
        html_content = EmojiTransformer.FroalaEmojiToUtfEmoji(html_content);

        // Only the HTML body uses the full mail page built here; the plain-text branch gets the
        // unframed content.
        String html_frame_content =
                MailHtmlHelperCore.GetMailHtml(html_content);

        m_message.setSubject(m_ui.m_SubjectEdit.GetText());

        m_message.setBodyEncoding(StandardCharsets.UTF_8);
        m_message.setSubjectEncoding(StandardCharsets.UTF_8);

        try {
            if (!path.isEmpty()) {
                if (AsposeMailFunctions.IsPlainTextSupport()) {
                    AsposeMailFunctions.SetPlainBrowserContent(m_message, html_content);
                } else {
                    AsposeMailFunctions.SetHtmlBrowserContent(m_message, html_frame_content);
                }
                AsposeMailFunctions.SaveMessageToEml(m_message, new File(path));
                // The flags are cleared only after the file was written. A failed save throws into
                // the catch, so the '*' and the save menu stay.
                SetModified(false);
                SetAbsenderModified(false);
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

    /**
     * Copies the selected editor HTML through CopyToClipboard.
     */
    public void OnMenuCopy() {
        CopyToClipboard(m_webkit_helper.GetSelectedHtml());
    }

    /**
     * Like OnMenuCopy, but the web helper also removes the selection from the text.
     */
    public void OnMenuCut() {
        CopyToClipboard(m_webkit_helper.CutSelectedHtml());
    }

    // als Text, einfaches HTML auch als HTML, in die Zwischenablage
    private void CopyToClipboard(String clip) {
        // Runs on a pool thread. Both branches build the same plain text; only content that counts
        // as basic HTML is offered as HTML as well.
        ZenlatroThreadPoolHelper.AddTask(() -> {
            if (ClipboardHelper.IsBasicHtml(clip)) {
                String plain = HtmlHelper.GetPlainText(clip);
                plain = HtmlHelper.UnconvertHtmlTags(plain);
                ClipboardHelper.CopyToClipboard(plain, clip);
            } else {
                String plain = HtmlHelper.GetPlainText(clip);
                plain = HtmlHelper.UnconvertHtmlTags(plain);
                ClipboardHelper.SetText(plain);
            }
        });
    }

    /**
     * The clipboard is read with a callback, and the overload below decides the format.
     */
    public void OnMenuPaste() {
        FxClipboardHelper.ReadClipboard(info -> OnMenuPaste(info));
    }

    /**
     * Prefers HTML, then an image turned into an HTML img element, then plain text. A clipboard
     * with none of these inserts nothing.
     */
    public void OnMenuPaste(ClipboardHelper.ClipInfo info) {
        if (info.isHtml() || info.isBasicHtml()) {
            String clip = info.getHtml().trim();
            m_webkit_helper.InsertHtml(clip);
        } else if (info.isImage()) {
            String clip = info.getClipboardHtmlImageFromImage();
            m_webkit_helper.InsertHtml(clip);
        } else if (info.isPlain()) {
            String clip = info.getPlain();
            m_webkit_helper.InsertPlain(clip);
        }
    }

    public void OnMenuPastePlain() {
        FxClipboardHelper.ReadClipboard(info -> OnMenuPastePlain(info));
    }

    /**
     * Inserts only the plain-text form; HTML without plain text inserts nothing.
     */
    public void OnMenuPastePlain(ClipboardHelper.ClipInfo info) {
        if (info.isPlain()) {
            String clip = info.getPlain();
            m_webkit_helper.InsertPlain(clip);
        }
    }

    public void OnMenuPasteZitat() {
        FxClipboardHelper.ReadClipboard(info -> OnMenuPasteZitat(info));
    }

    /**
     * Needs plain text on the clipboard, but inserts the HTML form as a quote when one is there,
     * through getHtmlOrPlain.
     */
    public void OnMenuPasteZitat(ClipboardHelper.ClipInfo info) {
        if (info.isPlain()) {
            String clip = info.getHtmlOrPlain();
            m_webkit_helper.InsertZitat(clip);
        }
    }


    /**
     * Reports the saved state to the client. Security flags are sent only when signing is
     * configured, while the receipt request and spell language are always sent; the list of linked
     * attachments is added once the attachment lookup was applied. Synchronous mode waits up to 3
     * s for the answer. Errors are only logged, so a failed report does not undo the file save.
     */
    private void SetSaveParam(boolean synchron) {
        XMailSaveParam saveParam = new XMailSaveParam(m_mail_uid);
        if (m_signieren_configured) {
            saveParam.SetEncrypted(m_verschluesseln_checked);
            saveParam.SetSigned(m_signieren_checked);
        }
        saveParam.SetAusgangReceiptRequest(m_lesebestaetigung_checked);
        saveParam.SetSpellCheckLanguage(m_spellhelper.GetLang());

        if (m_attachment_param_info_is_valid) {
            XMailAnhangAddParam attachment_param =
                    new XMailAnhangAddParam(m_mail_uid);
            attachment_param.SetAttachmentInfoFromMailToAkte();
            attachment_param.AddAttachmentList(GetVorhandeneAttachmentList());
            saveParam.SetAnhangAddParam(attachment_param);
        }

        try (XSessionHelper session =
                     XSessionHelper.GetQueueSession(
                             MessageParam.QueueZenlatroClient(),
                             MessageParam.QueueZenlatroClientResponse())) {
            if (synchron) {
                session.SendObjectAndWaitForReturn(saveParam, 3000);
            } else {
                session.SendObjectWithoutWait(saveParam, 3000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
        }
    }

    /**
     * Callback that marks the mail modified.
     */
    public void OnModified() {
        SetModified(true);
    }

    /**
     * Callback that marks the sender changed.
     */
    public void OnAbsenderModified() {
        SetAbsenderModified(true);
    }

    public void SetAbsenderModified(boolean modified) {
        m_is_absender_modified = modified;
        CheckSaveButton();
    }

    /**
     * Clearing the flag also makes the web helper remember its current content hash, which becomes
     * the new reference for its own modified check.
     */
    public void SetModified(boolean modified) {
        m_is_modified = modified;
        CheckSaveButton();
        if (!modified) {
            m_webkit_helper.RememberModifiedHash();
        }
    }

    /**
     * The save menu follows either flag, but the '*' in the title follows m_is_modified only, and
     * read-only windows get a suffix instead. Example: after only a sender change, save is enabled
     * while the title stays "  Subject".
     */
    private void CheckSaveButton() {
        boolean modified = m_is_modified || m_is_absender_modified;
        m_ui.m_SpeichernMenu.SetEnabled(modified);
        if (m_is_read_only) {
            SetFrameTitel("  " + m_frame_titel + " (schreibgeschützt)");
        } else if (m_is_modified) {
            SetFrameTitel("* " + m_frame_titel);
        } else {
            SetFrameTitel("  " + m_frame_titel);
        }
    }

    /**
     * The configured pause cannot go below 2000 ms: a value of 1500 gives 2000, 5000 gives 5000,
     * and a missing key gives 3000.
     */
    private int GetSpeichernDelay() {
        if (LocalConfig.IsKey(MAIL_SPEICHERN_SENDEN_DELAY)) {
            return Math.max(2000, LocalConfig.GetInt(MAIL_SPEICHERN_SENDEN_DELAY));
        }
        return 3000;
    }

    /**
     * An unmodified mail is animated and sent at once. A modified one is first saved
     * synchronously, and the method stops if that fails, for example when the path dialog is
     * cancelled. Then the send button is disabled, a wait hint shown and the send started after
     * the configured pause.
     */
    public void OnMailSenden() {
        if (IsModified()) {
            if (!OnMailSpeichern(true)) {
                return;
            }
            AnimateSenden();
            m_ui.m_SendenButton.SetEnabled(false);
            ShowWartenDialog(GetSpeichernDelay());
            // TimerControl with count 1 fires once, after the same pause the wait hint is shown
            // for.
            new TimerControl(GetSpeichernDelay(),1).ConnectTimer(() -> MailSendenIntern()).Start();
        } else {
            AnimateSenden();
            MailSendenIntern();
        }
    }

    /**
     * Queues the hint dialog as a ZenlatroFxRunnable on the pool and shows it for time_msek
     * milliseconds.
     */
    private void ShowWartenDialog(int time_msek) {
        MessageInfo warten = new MessageInfo("Bitte warten", "Änderungen werden vor dem Versand der E-Mail gespeichert.", "", Modus.Hinweis);
        ZenlatroFxRunnable<Void> runner = new ZenlatroFxRunnable<Void>() {
            @Override
            public void run() {
                FxMessageDialog.Do(warten, time_msek);
            }
        };
        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    private void MailSendenIntern() {
        OnMailSendenUebernehmen();
    }

    /**
     * Moves the send icon by (100, -45) over 600 ms and fades it out over 1000 ms, then hides the
     * send button after 1 s. A failed send resets the animation and shows the button again.
     */
    private void AnimateSenden() {
        m_senden_animation.MoveToOffset(100, -45, 0, 600)
                .FadeOut(1000);
        new TimerControl(1000, 1).ConnectTimer(() -> m_ui.m_SendenButton.SetVisible(false)).Start();
    }

    /**
     * Asks the client to create a new mail from this one. The sender is the first own address in
     * the address list, and no sender is set when there is none. The request runs on the pool, and
     * a failure text is shown in a dialog.
     */
    public void OnMailAlsNeu() {
        XMailErstellenParam param = new XMailErstellenParam(m_mail_uid, StringHelper.GetText(m_message.getSubject()));
        param.SetMailAlsNeu();
        for (MailViewerAddressParam from_address : m_mailadress_param_list) {
            if (from_address.IsEigeneAddress()) {
                param.SetFrom(from_address.GetMailAddress().getAddress());
                break;
            }
        }
        ZenlatroFxRunnable<XMailErstellenParam> runner = new ZenlatroFxRunnable<XMailErstellenParam>() {
            @Override
            public void run() {
                XMailErstellenParam result = MailErstellen(param);
                if (!result.IsSuccess()) {
                    FxMessageDialog.Do(me_mail_als_neu_nicht_möglich("Mail weiterleiten", result.GetErrorText()));
                }
            }
        };
        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    public void OnLinkEinfuegen() {
        m_webkit_helper.InsertLinkDialog();
    }

    /**
     * Inserts a PNG or JPG at the cursor as a base64 data URL. Images wider than 800 px are scaled
     * by 800 / width: a 1600x1200 picture gets scale 0.5 and becomes 800x600, while narrower ones
     * keep their size. The lower-cased file suffix becomes the MIME subtype, so photo.JPG gives
     * data:image/jpg. Read or encode errors end in an error dialog.
     */
    public void OnBildEinfügen() {
        String img_file = FxFileHelper.GetOpenFileName(GetFXWindow(), "", "Bitte Bild auswählen", new String[]{"png", "jpg"});
        if (!img_file.isEmpty()) {
            try {
                BufferedImage image = ImageIO.read(new File(img_file));
                BufferedImage resizedimage = image;
                if (image.getWidth() > 800) {
                    float scale = 800F / (float) image.getWidth();
                    resizedimage = ImageHelper.ScaleImage(image, scale);
                }
                String suffix = FileHelper.GetSuffix(img_file).toLowerCase();
                String img_data =
                        StringHelper.Format("<img src=\"data:image/%s;base64,", suffix) + ImageHelper.ImgToBase64String(resizedimage, suffix) + "\">";
                m_webkit_helper.InsertAfterCursor(img_data);
                SetModified(true);
            } catch (Exception e) {
                FxMessageDialog.Error(e);
            }
        }
    }

    /**
     * Runs RemoveUselessSpan, HtmlStyleCleaner and HtmlFormatCleaner over the selection and
     * replaces it, or over the whole body when nothing is selected. OnFormatSchrift and
     * OnFormatAbsatz follow the same path with only the style cleaner or only the format cleaner.
     */
    public void OnFormatAlle() {
        if (m_webkit_helper.IsSelectedText()) {
            String html = m_webkit_helper.GetSelectedHtml();
            String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
            clean_html = HtmlStyleCleaner.Clean(clean_html);
            clean_html = HtmlFormatCleaner.Clean(clean_html);
            m_webkit_helper.InsertHtml(clean_html);
        } else {
            String html = m_webkit_helper.GetContentHtml();
            String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
            clean_html = HtmlStyleCleaner.Clean(clean_html);
            clean_html = HtmlFormatCleaner.Clean(clean_html);
            m_webkit_helper.SetHtml(clean_html);
        }
    }

    /**
     * Selection or whole body, cleaned with RemoveUselessSpan and HtmlStyleCleaner only.
     */
    public void OnFormatSchrift() {
        if (m_webkit_helper.IsSelectedText()) {
            String html = m_webkit_helper.GetSelectedHtml();
            String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
            clean_html = HtmlStyleCleaner.Clean(clean_html);
            m_webkit_helper.InsertHtml(clean_html);
        } else {
            String html = m_webkit_helper.GetContentHtml();
            String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
            clean_html = HtmlStyleCleaner.Clean(clean_html);
            m_webkit_helper.SetHtml(clean_html);
        }
    }

    /**
     * Selection or whole body, cleaned with RemoveUselessSpan and HtmlFormatCleaner only.
     */
    public void OnFormatAbsatz() {
        if (m_webkit_helper.IsSelectedText()) {
            String html = m_webkit_helper.GetSelectedHtml();
            String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
            clean_html = HtmlFormatCleaner.Clean(clean_html);
            m_webkit_helper.InsertHtml(clean_html);
        } else {
            String html = m_webkit_helper.GetContentHtml();
            String clean_html = MailHtmlHelperCore.RemoveUselessSpan(html);
            clean_html = HtmlFormatCleaner.Clean(clean_html);
            m_webkit_helper.SetHtml(clean_html);
        }
    }


    /**
     * Three-button question. Button1 means save, Button2 discard; any other answer, such as back,
     * leaves the window open.
     */
    protected MessageInfo me_nachfrage_schließen() {
        String hinweis =
                "Die E-Mail enthält nicht gesicherte Änderungen. [p:5]Sollen die Änderungen an dieser E-Mail gesichert oder verworfen werden?";
        return new MessageInfo(
                "Ungesicherte Änderungen",
                hinweis,
                "Sichern",
                "Verwerfen",
                "Zurück",
                Modus.Frage).SetParent(GetFXWindow());
    }

    /**
     * Closes directly when nothing is modified. After 'Sichern' it closes only if the save
     * succeeded, so a cancelled path dialog keeps the window and its changes.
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
     * Marks the window closed for IsClosed and shuts down the spell helper. The temp-file map is
     * emptied here, so clearTempFiles has to run before this call for those files to be deleted.
     */
    @Override
    public void OnClose() {
        super.OnClose();
        m_spellhelper.Exit();
        m_attachment_file_map.clear();
        m_is_closed = true;
    }

    /**
     * Deletes each exported temp file that still exists, then empties the map, so opening an
     * attached mail afterwards exports it again.
     */
    public void clearTempFiles() {
        // Durchläuft alle Dateien in der IdentityHashMap und löscht sie
        for (File tempFile : m_attachment_file_map.values()) {
            if (tempFile.exists()) { // Sicherstellen, dass die Datei existiert
                tempFile.delete(); // Löscht die Datei
            }
        }

        // Map nach dem Löschen der Dateien leeren
        m_attachment_file_map.clear();
    }

    /**
     * Brings the stage to the front and clears the subject selection.
     */
    private void OnShow() {
        GetFXWindow().GetStage().toFront();
        m_ui.m_SubjectEdit.Deselect();
    }

    public void OnChange() {
        SetModified(true);
    }

    /**
     * Prints the header-plus-body HTML through PrintJobHelper's dialog.
     */
    public void OnMailPrint() {
        PrintJobHelper helper = new PrintJobHelper(GetPrintContent(),this);
        helper.StartPrintDialog();
    }

    /**
     * Copies the current subject into m_message first, so the printed header matches the edit
     * field, and puts the header above the body.
     */
    private String GetPrintContent() {
        m_message.setSubject(m_ui.m_SubjectEdit.GetText());
        String html_content = GetHtmlContent();
        String header = AsposeMailFunctions.GetHtmlHeader(m_message);
        return MailHtmlHelperCore.GetMailHtml(header + html_content);
    }

    /**
     * In edit mode the live HTML is read from the web view.
     */
    private String GetHtmlContent() {
        if (m_is_read_only) {
            // bei ReadOnly werden keine Änderungen vorgenommen!
            return m_html_content.toString();
        } else {
            return m_webkit_helper.GetContentHtml();
        }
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
        Platform.runLater(this::Show);
    }

    @Override
    public void ReadConfigSize() {
        super.ReadConfigSize();
        MailViewerPositionHelper.CheckLocationPos(this);
    }

    /**
     * Exports through the normal save path. That also clears the modified flags and sends an
     * asynchronous save request, but leaves m_filepath unchanged.
     */
    @Override
    public void ExportDoc(String file_path) {
        FxBasic.Run(() -> MailSpeichern(file_path, false));
    }

    /**
     * Read-only windows never report changes. Otherwise any of the two flags or the web view's own
     * change check counts.
     */
    @Override
    public boolean IsModified() {
        if (m_is_read_only) {
            return false;
        }
        return m_is_modified || m_is_absender_modified || m_webkit_helper.IsModified();
    }

    @Override
    public boolean IsReadOnly() {
        return m_is_read_only;
    }

    /**
     * External saves use the synchronous variant, so the client's answer has arrived before
     * OnMailSpeichern returns. A first save still opens the path dialog.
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

    /**
     * In read-only mode this blocks up to 6 s for the stored security and receipt state, shows the
     * sign and encrypt buttons to match, and keeps the receipt status for
     * ReadReadOnlyLesebestaetigung. SetReadOnly(true) must therefore come before this call for the
     * lookup to happen.
     */
    @Override
    public void SetMailUid(ZenlatroUID uid) {
        m_mail_uid = uid;
        if (m_is_read_only) {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                XMailInformationParam param = new XMailInformationParam(m_mail_uid);
                param = (XMailInformationParam) session.SendObjectAndWaitForReturn(param, 6 * 1000);
                if (param != null) {
                    m_ui.m_EncryptButton.SetVisible(param.IsVerschluesseln());
                    m_ui.m_SignButton.SetVisible(param.IsSignieren());
                    m_ausgang_receipt_status = param.GetAusgangReceiptStatus();
                }
            } catch (Exception e) {
                LogHelper.Error(e);
            }
        }
    }

    /**
     * Resets to an empty MailMessage with cleared body buffer and modified flags, and focuses the
     * web view.
     */
    public void TestSetHtml(String html) {
        // nur für Testzwecke
        m_html_content.setLength(0);
        m_message = new MailMessage();

        SetModified(false);
        SetAbsenderModified(false);
        m_ui.GetWebView().requestFocus();
    }

    /**
     * Main entry for showing a message. It creates the sender entry (an empty address when the
     * mail has none) and fills the To, CC and BCC controls without key checks, plus the attachment
     * links. The body becomes editor HTML: an HTML body is cleaned and taken out of its table
     * frame, plain text is converted to HTML, and both get editor emoji. ReadStartParam then
     * fetches contact, attachment and security data on a pool task.
     */
    @Override
    public void ReadMailMessage(MailMessage mailmessage) {
        m_html_content.setLength(0);
        m_message = mailmessage;
        MailAddress from_or_sender = AsposeMailFunctions.GetFromOrSender(m_message);
        SetMailAbsender(from_or_sender != null ? from_or_sender : new MailAddress("", ""));

        m_ui.m_SubjectEdit.SetText(StringHelper.GetText(m_message.getSubject()));
        m_frame_titel = StringHelper.TextBegrenzen(m_message.getSubject(), 50);
        SetFrameTitel("  " + m_frame_titel);

        m_date = StringHelper.datum_ohne_zeit(m_message.getLocalDate());
        m_time = StringHelper.zeit_ohne_datum(m_message.getLocalDate());

        // Loading passes false so no public-key check starts per address; the start request covers
        // all addresses at once.
        MailAddressCollection address_to_list = m_message.getTo();
        for (MailAddress mailAddress : address_to_list) {
            AddToAddress(mailAddress, false);
        }

        MailAddressCollection address_cc_list = m_message.getCC();
        for (MailAddress mailAddress : address_cc_list) {
            AddCCAddress(mailAddress, false);
        }

        MailAddressCollection address_bcc_list = m_message.getBcc();
        for (MailAddress mailAddress : address_bcc_list) {
            AddBCCAddress(mailAddress, false);
        }

        // AddAttachment marks the mail modified for each attachment; the SetModified calls below
        // reset that.
        for (Attachment attachment : mailmessage.getAttachments()) {
            AddAttachment(attachment);
        }

        if (m_message.isBodyHtml()) {
            String html = AsposeMailFunctionsCore.GetHtmlBrowserContent(m_message, true);
            String html_content = MailHtmlHelperCore.GetCleanHtmlContent(html);
            String html_content_without_table =
                    MailHtmlHelperCore.GetContentWithoutTableFrame(html_content);
            String html_content_with_emojis = EmojiTransformer.UtfEmojiToFroalaEmoji(html_content_without_table);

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
        ReadStartParam();
        // Clears the snippet menu; the ReadStartParam task fills it again through
        // ReadTextbaustein.
        m_ui.m_SubmenuTextbaustein.ClearItemsAndDisconnect();
        CheckToList();

        SetModified(false);

        if (!m_is_read_only) {
            m_ui.GetWebView().requestFocus();
        } else {
            SetReadOnly(true);
        }
        // Clearing the ID is recorded as a modification, while read-only mails and mails without
        // an ID end unmodified. The start-parameter answer later sets m_is_modified back to false
        // directly, not through SetModified.
        if (!m_is_read_only && !m_message.getMessageId().isEmpty()) {
            // Sonst bekommt diese Mail die gleiche MessageID wie die ursprüngliche Mail
            m_message.setMessageId("");
            SetModified(true);
        } else {
            SetModified(false);
        }
    }

    /**
     * Fetches snippets on a pool task with a 10 s wait. A null answer is ignored, an Exception
     * answer is shown as an error, and a snippet list is applied on the FX thread.
     */
    private void ReadTextbaustein() {
        ZenlatroRunnable textbaustein_runner = new ZenlatroRunnable() {
            @Override
            public void run() {
                try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                    XMailTextPasteParam param = new XMailTextPasteParam(m_mail_uid);
                    Object return_param = session.SendObjectAndWaitForReturn(param, 10000);
                    if (return_param == null) {
                        return;
                    }
                    if (return_param instanceof Exception ex) {
                        FxMessageDialog.Error(ex);
                    } else if (return_param instanceof XMailTextPasteParam text_param) {
                        Platform.runLater(() -> {
                            SetTextbaustein(text_param.getBausteinList());
                        });
                    }
                } catch (Exception e) {
                    FxMessageDialog.Error(e);
                }
            }
        };
        ZenlatroThreadPoolHelper.AddTask(textbaustein_runner);
    }

    /**
     * Groups snippets by category, sorts the categories by key and each group with
     * MailTextPasteComparator. The empty category goes straight into the snippet submenu, and
     * every other category gets its own submenu. Example: categories "" and "Gruß" give top-level
     * entries plus one "Gruß" submenu. Only the grouped copies are sorted, so m_textbau_list keeps
     * the received order.
     */
    private void SetTextbaustein(List<MailTextBausteinConfig.MailTextPaste> pasteList) {
        m_ui.m_SubmenuTextbaustein.ClearItemsAndDisconnect();
        m_textbau_list = pasteList;

        LinkedHashMap<String, List<MailTextBausteinConfig.MailTextPaste>> kategorie_map =
                new LinkedHashMap<>();

        for (MailTextBausteinConfig.MailTextPaste paste : pasteList) {
            String kategorie = paste.getPaste_kategorie();
            if (!kategorie_map.containsKey(kategorie)) {
                kategorie_map.put(kategorie, new LinkedList<>());
            }
            kategorie_map.get(kategorie).add(paste);
        }

        ListHelper.SortLinkedMapByKey(kategorie_map);

        for (String kategorie : kategorie_map.keySet()) {
            if (kategorie.isEmpty()) {
                List<MailTextBausteinConfig.MailTextPaste> menu_list =
                        kategorie_map.get(kategorie);
                Collections.sort(menu_list, new MailTextBausteinConfig.MailTextPasteComparator());
                for (MailTextBausteinConfig.MailTextPaste paste : menu_list) {
                    m_ui.m_SubmenuTextbaustein.Append(paste.getPaste_name(),
                                    () ->
                                            OnPasteTextbau(paste.getPaste_text(), paste.getPaste_textpos()))
                            .SetEnabled(paste.isActive());
                }
            } else {
                MenuControl submenu = m_ui.m_SubmenuTextbaustein.AppendSubMenu(kategorie);
                List<MailTextBausteinConfig.MailTextPaste> menu_list =
                        kategorie_map.get(kategorie);
                Collections.sort(menu_list, new MailTextBausteinConfig.MailTextPasteComparator());
                for (MailTextBausteinConfig.MailTextPaste paste : menu_list) {
                    submenu.Append(paste.getPaste_name(),
                                    () ->
                                            OnPasteTextbau(paste.getPaste_text(), paste.getPaste_textpos()))
                            .SetEnabled(paste.isActive());
                }
            }
        }
    }

    /**
     * STARTPOS and ENDPOS move the cursor before inserting; any other position inserts at the
     * current cursor.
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
     * Bundles the attachment, contact and sender-information requests into one XMailStartParam,
     * sent on a pool task with a 6 s wait. The answer is applied on the FX thread in a fixed
     * order: attachments, security, contacts (which may replace a foreign sender and check keys),
     * spell language, read-only lock, secure buttons. After that m_is_modified is assigned false
     * directly. Snippets are fetched afterwards on the same task, even when the request failed.
     */
    private void ReadStartParam() {
        MailAddress from_or_sender = AsposeMailFunctions.GetFromOrSender(m_message);
        XMailStartParam startParam =
                new XMailStartParam(
                        GetMailAnhangAnfrage(),
                        GetMailAddressenAnfrage(),
                        GetInfoParam(from_or_sender));

        System.out.println("start param: "+startParam.get_lang());

        ZenlatroRunnable startparam_runner = new ZenlatroRunnable() {
            @Override
            public void run() {
                try (XSessionHelper session = XSessionHelper.GetQueueSession(
                        MessageParam.QueueZenlatroClient(),MessageParam.QueueZenlatroClientResponse())) {
                    Object value = session.SendObjectAndWaitForReturn(startParam, 6000);
                    if (value instanceof Exception ex) {
                        FxMessageDialog.Error(ex);
                    } else if (value instanceof XMailStartParam start_param){
                        Platform.runLater(() -> {
                            OnAttachmentAnfrage(start_param.get_anhang_anfrage());
                            OnSicherheit(start_param.get_information());
                            OnMailadresseAnfrage(start_param.get_kontakt_anfrage());
                            SetSpellChanged(start_param.get_lang());
                            OnCheckReadOnlyParams();
                            UpdateSecureButtonState();
                            m_is_modified = false;
                        });
                    }
                } catch (Exception e) {
                    FxMessageDialog.Error(e);
                }
                // Textbausteine danach holen
                ReadTextbaustein();
            }
        };

        ZenlatroThreadPoolHelper.AddTask(startparam_runner);
    }

    /**
     * In read-only mode, locks the security, receipt and save menus and enables 'Mail als neu'.
     * The sign and encrypt buttons lose their hover and pressed images and become info buttons: a
     * click shows a tooltip about the fixed state at offset (15, 10) from the button.
     */
    private void OnCheckReadOnlyParams() {
        if (m_is_read_only) {
            m_ui.m_SignierenMenu.SetEnabled(false);
            m_ui.m_EncryptMenu.SetEnabled(false);

            m_ui.m_LesebestaetigungMenu.SetEnabled(false);

            m_ui.m_SpeichernMenu.SetEnabled(false);
            m_ui.m_MailAlsNeuMenu.SetEnabled(true);
            String sigtitel = m_ui.m_SignierenMenu.IsChecked() ? "Mail ist signiert und" : "Mail ist nicht signiert und";
            String crypttitel = m_ui.m_EncryptMenu.IsChecked() ? "Mail ist verschlüsselt und" : "Mail ist nicht veschlüsselt und";
            Tooltip sig_tooltip = new Tooltip(sigtitel+"\nkann nicht mehr geändert werden.");
            sig_tooltip.setAutoHide(true);
            m_ui.m_SignButton.GetComponent().setTooltip(sig_tooltip);
            m_ui.m_SignButton.SetHooverImage((Image) null);
            m_ui.m_SignButton.SetPressedImage((Image) null);
            m_ui.m_SignButton.ConnectClicked(() -> {
                Point2D sig_point = m_ui.m_SignButton.GetComponent().localToScreen(15, 10);
                sig_tooltip.show(m_ui.m_SignButton.GetComponent(), sig_point.getX(), sig_point.getY());
            });
            Tooltip encrypt_tooltip = new Tooltip(crypttitel+"\nkann nicht mehr geändert werden.");
            encrypt_tooltip.setAutoHide(true);
            m_ui.m_EncryptButton.GetComponent().setTooltip(encrypt_tooltip);
            m_ui.m_EncryptButton.SetHooverImage((Image) null);
            m_ui.m_EncryptButton.SetPressedImage((Image) null);
            m_ui.m_EncryptButton.ConnectClicked(()-> {
                Point2D encrypt_point = m_ui.m_EncryptButton.GetComponent().localToScreen(15, 10);
                encrypt_tooltip.show(m_ui.m_EncryptButton.GetComponent(), encrypt_point.getX(), encrypt_point.getY());
            });
            ReadReadOnlyLesebestaetigung();
        }
    }

    /**
     * Blocking contact lookup for all current addresses with a 6 s limit. It returns null on
     * error, and OnPublicKeyCheck ignores null.
     */
    public XMailKontaktAnfrageParam ReadMailAccounts() {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                XMailKontaktAnfrageParam param = GetMailAddressenAnfrage();
                return (XMailKontaktAnfrageParam) session.SendObjectAndWaitForReturn(param, 6 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            return null;
        }
    }

    /**
     * Blocking attachment lookup with a 6 s limit; errors are logged and give null.
     */
    private XMailAnhangAnfrageParam ReadAttachments() {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                XMailAnhangAnfrageParam param = GetMailAnhangAnfrage();
                return (XMailAnhangAnfrageParam) session.SendObjectAndWaitForReturn(param, 6 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            return null;
        }
    }

    /**
     * Blocking attachment add request with a 10 s limit. Errors give null, which OnAttachmentAdd
     * and OnAttachmentImport ignore.
     */
    private XMailAnhangAddParam SaveAttachments(XMailAnhangAddParam param) {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                return (XMailAnhangAddParam) session.SendObjectAndWaitForReturn(param, 10 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            return null;
        }
    }

    /**
     * Sends the show request without waiting, on a session that has no response queue.
     */
    private void ShowAttachments(XMailAnhangShowParam param) {
        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient())) {
            session.SendObjectWithoutWait(param, 2 * 1000);
        } catch (Exception e) {
            LogHelper.Error(e);
        }
    }

    /**
     * Sends the contact take-over without waiting; errors are only logged.
     */
    private void SaveKontakt(XMailKontaktUebernehmenParam param) {
        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient())) {
            session.SendObjectWithoutWait(param, 6 * 1000);
        } catch (Exception e) {
            LogHelper.Error(e);
        }
    }

    /**
     * On failure returns a new param built from NullID and false instead of null.
     */
    public XMailKontaktOeffnenParam OpenPerson(XMailKontaktOeffnenParam param) {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                return (XMailKontaktOeffnenParam) session.SendObjectAndWaitForReturn(param, 6 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            return new XMailKontaktOeffnenParam(ZenlatroUID.NullID(), false);
        }
    }

    /**
     * Returns the reply, or on an exception the request itself with the error text set, so the
     * caller can read IsSuccess and GetErrorText.
     */
    public XMailErstellenParam MailErstellen(XMailErstellenParam param) {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                return (XMailErstellenParam) session.SendObjectAndWaitForReturn(param, 12 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            param.SetError(e.getLocalizedMessage());
        }
        return param;
    }

    /**
     * Splits the address list into the sender, found by identity with m_from_address, and the
     * recipients, both in list order.
     */
    private XMailKontaktAnfrageParam GetMailAddressenAnfrage() {
        XMailKontaktAnfrageParam anfrage = new XMailKontaktAnfrageParam();
        for (MailViewerAddressParam mail_address_param : m_mailadress_param_list) {
            if (mail_address_param == m_from_address) { // ist definitiv der Sender!
                anfrage.AddMailSenderAddress(mail_address_param.GetMailAddress());
            } else {
                anfrage.AddMailEmpfängerAddress(mail_address_param.GetMailAddress());
            }
        }
        return anfrage;
    }

    private XMailAnhangAnfrageParam GetMailAnhangAnfrage() {
        return new XMailAnhangAnfrageParam(m_mail_uid, false);
    }

    /**
     * Converts each viewer entry with ConvertAttachment, keeping the order.
     */
    private Collection<MailAttachmentParam> ConvertAttachmentList(
            Collection<MailViewerAttachmentParam> viewer_param_list) {
        List<MailAttachmentParam> anlage_list = new LinkedList<>();
        for (MailViewerAttachmentParam anhang_param : viewer_param_list) {
            MailAttachmentParam attachment = ConvertAttachment(anhang_param);
            anlage_list.add(attachment);
        }
        return anlage_list;
    }

    /**
     * Keys the attachment by its Content-ID and passes on the temp file in m_temp_file. That file
     * has to be exported first with ExportTempFile, as the take-over handlers do.
     */
    private MailAttachmentParam ConvertAttachment(MailViewerAttachmentParam anhang_param) {
        String content_id = anhang_param.GetAttachment().getContentId();
        MailAttachmentParam attachment = new MailAttachmentParam(m_mail_uid, content_id);
        attachment.SetName(anhang_param.GetAttachment().getName());
        attachment.SetTempFile(anhang_param.m_temp_file);
        return attachment;
    }

    /**
     * Applies the contact answer. Each recipient is matched to a known contact, the person and
     * call menus are rebuilt from recipients and senders, and the sender is matched. In edit mode
     * the own-address list is refreshed: with no own address sending is disabled with a warning,
     * and with a foreign sender the first own address replaces it and the user is told. Public
     * keys are checked last.
     */
    private void SetMailAddressenAnfrageErgebnis(XMailKontaktAnfrageParam param) {
        HashMap<String, XMailKontaktAnfrageParam.XMailAddress> to_displayname_address_map =
                XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetEmpfängerMailAddressList(), true);
        HashMap<String, XMailKontaktAnfrageParam.XMailAddress> to_name_address_map =
                XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetEmpfängerMailAddressList(), false);
        for (MailViewerAddressParam mail_address_param : m_mailadress_param_list) {
            if (mail_address_param != m_from_address) {
                CheckMailViewerAddressParam(to_displayname_address_map, to_name_address_map, mail_address_param);
            }
        }

        boolean is_empfänger = false;
        boolean is_phone = false;
        m_ui.m_MenuAnzeigenPersonMenu.ClearItemsAndDisconnect();
        m_ui.m_MenuAnrufen.ClearItemsAndDisconnect();
        List<XMailKontaktAnfrageParam.XMailAddress> address_list = new LinkedList<>(param.GetEmpfängerMailAddressList());
        address_list.addAll(param.GetSenderMailAddressList());
        // A person entry is added for each address with a valid UID, and a call submenu for each
        // address with phone numbers. The map value picks the 'Mobil' (true) or 'Festnetz' (false)
        // prefix.
        for (XMailKontaktAnfrageParam.XMailAddress adress : address_list) {
            if (adress.GetAddressUID().IsValid()) {
                m_ui.m_MenuAnzeigenPersonMenu.Append(adress.get_real_name(), () -> OnAdressPersonOeffnen(adress.GetAddressUID()));
                is_empfänger = true;
            }

            Map<String, Boolean> phones = adress.GetPhones(3);
            if (phones.size() > 0) {
                is_phone = true;
                MenuControl sub_item = m_ui.m_MenuAnrufen.AppendSubMenu(adress.get_real_name());
                for (String phone : phones.keySet()) {
                    boolean mobil = phones.get(phone);
                    String prefix = mobil ? "Mobil: " : "Festnetz: ";
                    sub_item.Append(prefix + phone, () -> CallPhone(phone));
                }
            }
        }
        m_ui.m_MenuAnzeigenPersonMenu.SetEnabled(is_empfänger);
        m_ui.m_MenuAnrufen.SetEnabled(is_phone);

        HashMap<String, XMailKontaktAnfrageParam.XMailAddress> from_displayname_address_map =
                XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetSenderMailAddressList(), true);
        HashMap<String, XMailKontaktAnfrageParam.XMailAddress> from_name_address_map =
                XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetSenderMailAddressList(), false);
        CheckMailViewerAddressParam(from_displayname_address_map, from_name_address_map, m_from_address);
        // Own-address handling and the key check apply to editable windows only.
        if (!m_is_read_only) {
            m_eigene_address_list.clear();
            for (XMailKontaktAnfrageParam.XMailAddress address : param.GetSenderMailAddressList()) {
                if (address.IsEigene()) {
                    MailAddress mail_address = new MailAddress(address.GetMailAddress(), "");
                    AddEigeneMailAddress(mail_address);
                }
            }

            if (m_eigene_address_list.isEmpty()) {
                FxMessageDialog.Do(me_keine_absenderaddresse());
                m_ui.m_SendenButton.SetEnabled(false);
                m_ui.m_SendenMenu.SetEnabled(false);
            } else if (!m_from_address.IsEigeneAddress()) {
                MailAddress address = ListHelper.GetFirstElement(m_eigene_address_list);
                String alte_adresse = m_from_address.GetMailAddress().getAddress();
                OnEigeneAbsenderAuswahl(address);
                FxMessageDialog.Do(me_falsche_absenderaddresse(alte_adresse, address.getAddress()));
            }
            CheckPublicKey(param);
        }
    }

    private void CallPhone(String phone) {
        ZenlatroThreadPoolHelper.AddTask(() -> PhoneCallHelper.Call(phone), (e) -> FxMessageDialog.Error(e));
    }

    /**
     * Encryption is offered only when every recipient was matched and has a public key.
     * recipient_count adds up the To, CC and BCC entries; if the answer lists a different number,
     * say 2 for 3 entries, encryption is unchecked and disabled. Missing keys also disable it,
     * with an error naming those recipients when encryption was on. A change of the encrypt check
     * marks the mail modified.
     */
    private void CheckPublicKey(XMailKontaktAnfrageParam param) {
        boolean was_verschluesseln_checked = m_ui.m_EncryptMenu.IsChecked();
        int recipient_count = m_mailadress_to_param_list.size() + m_mailadress_cc_param_list.size() + m_mailadress_bcc_param_list.size();
        List<String> recipients_without_public_key = new LinkedList<>();
        List<XMailKontaktAnfrageParam.XMailAddress> recipients = param.GetEmpfängerMailAddressList();
        for (XMailKontaktAnfrageParam.XMailAddress address : recipients) {
            // In debug mode, a local config value "DEBUG_PUBLIC_KEY" stored under a recipient
            // address counts as a present public key.
            boolean DEBUG_IS_PUBLIC_KEY = false;
            if (LocalConfig.IsDebug()) {
                DEBUG_IS_PUBLIC_KEY = "DEBUG_PUBLIC_KEY".equals(LocalConfig.GetKey(address.GetMailAddress()));
            }
            if (!address.is_public_key_present() && !DEBUG_IS_PUBLIC_KEY) {
                recipients_without_public_key.add(address.get_real_name());
            }
        }

        if (recipients.isEmpty() || recipients.size() != recipient_count) {
            m_ui.m_EncryptMenu.SetChecked(false);
            m_ui.m_EncryptMenu.SetEnabled(false);
        } else if (!recipients_without_public_key.isEmpty()) {
            if (m_verschluesseln_checked) {
                String error_message = "Die Nachricht kann nicht verschlüsselt übertragen werden, da für die folgenden Empfänger kein Public Key vorhanden ist: [p:5]";
                for (String name : recipients_without_public_key) {
                    error_message += name + "[p:5]";
                }
                error_message += "Wenn Sie die Nachricht versenden, wird sie unverschlüsselt übertragen!";
                FxMessageDialog.Error("Verschlüsselung nicht möglich", error_message, GetFXWindow());
            }
            m_ui.m_EncryptMenu.SetChecked(false);
            m_ui.m_EncryptMenu.SetEnabled(false);
        } else {
            m_ui.m_EncryptMenu.SetEnabled(true);
        }
        ReadVerschluesselnChecked();
        if (was_verschluesseln_checked != m_ui.m_EncryptMenu.IsChecked()) {
            OnChange();
        }
        UpdateSecureButtonState();
    }

    /**
     * The buttons mirror the enable state of their menu entries, so this must be called after menu
     * enable states change.
     */
    private void UpdateSecureButtonState() {
        m_ui.m_EncryptButton.SetEnabled(m_ui.m_EncryptMenu.IsEnabled());
        m_ui.m_SignButton.SetEnabled(m_ui.m_SignierenMenu.IsEnabled());
    }

    /**
     * Matches an address first by its display-plus-address text, then by the bare address, both
     * case-insensitively through ListHelper.ContainsIgnoreCase; the map lookup then uses the
     * lower-cased text. A match copies the UID, the own flag and the real name, a null lookup
     * result leaves the entry as it was, and no match at all clears the previous assignment.
     */
    private void CheckMailViewerAddressParam(
            HashMap<String, XMailKontaktAnfrageParam.XMailAddress> displayname_address_map,
            HashMap<String, XMailKontaktAnfrageParam.XMailAddress> name_address_map,
            MailViewerAddressParam mail_address_param) {
        String display_addresse = AsposeMailFunctions.GetMailAddressDisplayAndName(mail_address_param.GetMailAddress());
        String addresse = AsposeMailFunctions.GetAddress(mail_address_param.GetMailAddress());
        if (ListHelper.ContainsIgnoreCase(displayname_address_map.keySet(), display_addresse)) {
            XMailKontaktAnfrageParam.XMailAddress x_param = displayname_address_map.get(display_addresse.toLowerCase());
            if (x_param != null) {
                mail_address_param.SetAddressUID(x_param.GetAddressUID());
                mail_address_param.SetEigeneAddress(x_param.IsEigene());
                mail_address_param.SetDisplayName(x_param.GetRealName());
            }
        } else if (ListHelper.ContainsIgnoreCase(name_address_map.keySet(), addresse)) {
            XMailKontaktAnfrageParam.XMailAddress x_param = name_address_map.get(addresse.toLowerCase());
            if (x_param != null) {
                mail_address_param.SetAddressUID(x_param.GetAddressUID());
                mail_address_param.SetEigeneAddress(x_param.IsEigene());
                mail_address_param.SetDisplayName(x_param.GetRealName());
            }
        } else {
            mail_address_param.ResetZuordnung();
        }
    }

    /**
     * Message shown when the loaded sender was replaced by an own address; both addresses are put
     * into the text.
     */
    protected MessageInfo me_falsche_absenderaddresse(String alte_addresse, String neue_addresse) {
        String hinweis =
                StringHelper.Format(
                        "Die in der E-Mail als Absender eingetragene E-Mailadresse [color:#9d444c][b]%s[/b][/color] ist in Zenlatro nicht konfiguriert."
                                + "[p:5]Es wird die Absenderadresse [color:#395e83][b]%s[/b][/color] verwendet.",
                        alte_addresse,
                        neue_addresse);
        return new MessageInfo(
                "Eigene Mailkonten", hinweis, "OK", Modus.Hinweis).SetParent(GetFXWindow());
    }

    /**
     * Warning shown when no own mail accounts exist, in which case sending is disabled.
     */
    protected MessageInfo me_keine_absenderaddresse() {
        String hinweis =
                "In Zenlatro sind derzeit keine E-Mail-Konten konfiguriert. Die E-Mail kann nicht versendet werden";
        return new MessageInfo("Eigene E-Mail-Konten", hinweis, "OK", Modus.Warnung).SetParent(GetFXWindow());
    }

    /**
     * Adds the address unless an equal one, by AsposeMailFunctions.Equals, is already listed.
     */
    private void AddEigeneMailAddress(MailAddress mail_address) {
        for (MailAddress ref_address : m_eigene_address_list) {
            if (AsposeMailFunctions.Equals(ref_address, mail_address)) {
                return;
            }
        }
        m_eigene_address_list.add(mail_address);
    }

    /**
     * Applies a contact that was taken over. Each entry whose lower-cased address equals the
     * transmitted address gets the UID and name and is marked not own. Only the local side is
     * lower-cased, so the transmitted address has to be lower case to match. The window comes to
     * the front only when the param belongs to this mail.
     */
    private void SetMailAddressenAnfrageErgebnis(XMailKontaktUebernehmenParam param) {
        String übermittelte_adresse = param.GetAddress();
        for (MailViewerAddressParam mail_address_param : m_mailadress_param_list) {
            String addresse =
                    AsposeMailFunctions.GetAddress(mail_address_param.GetMailAddress()).toLowerCase();
            if (übermittelte_adresse.equals(addresse)) {
                mail_address_param.SetAddressUID(param.GetAddressUID());
                mail_address_param.SetEigeneAddress(false);
                mail_address_param.SetDisplayName(param.GetDisplayName());
            }
        }
        if (m_mail_uid.equals(param.GetMailUID())) {
            OnShow();
        }
    }

    /**
     * Assigns document UIDs by Content-ID to attachments that are not linked yet; linked ones keep
     * theirs. Setting m_attachment_param_info_is_valid lets SetSaveParam report the linked list.
     */
    private void SetMailAnhangAnfrageErgebnis(XMailAnhangAnfrageParam param) {
        HashMap<String, MailAttachmentParam> result_map = param.GetCIDParamMap();
        for (MailViewerAttachmentParam mail_attachment_param : m_attachment_param_list) {
            if (mail_attachment_param.IsValidDocUID()) {
                continue;
            }
            String cid = mail_attachment_param.GetCID();
            if (result_map.containsKey(cid)) {
                MailAttachmentParam x_param = result_map.get(cid);
                mail_attachment_param.SetDocUID(x_param.GetDocUID());
            }
        }
        m_attachment_param_info_is_valid = true;
    }

    /**
     * Same Content-ID matching for an add answer, without touching the validity flag.
     */
    private void SetMailAnhangAddErgebnis(XMailAnhangAddParam param) {
        HashMap<String, MailAttachmentParam> result_map = param.GetCIDParamMap();
        for (MailViewerAttachmentParam mail_attachment_param : m_attachment_param_list) {
            if (mail_attachment_param.IsValidDocUID()) {
                continue;
            }
            String cid = mail_attachment_param.GetCID();
            if (result_map.containsKey(cid)) {
                MailAttachmentParam x_param = result_map.get(cid);
                mail_attachment_param.SetDocUID(x_param.GetDocUID());
            }
        }
    }

    /**
     * These On... wrappers are the targets of ConnectFinished callbacks and FX-thread runs, and
     * they drop the null answers of failed or timed-out requests.
     */
    public void OnMailadresseAnfrage(XMailKontaktAnfrageParam param) {
        if (param != null) {
            SetMailAddressenAnfrageErgebnis(param);
        }
    }

    public void OnPublicKeyCheck(XMailKontaktAnfrageParam param) {
        if (param != null) {
            CheckPublicKey(param);
        }
    }

    public void OnAttachmentAnfrage(XMailAnhangAnfrageParam param) {
        if (param != null) {
            SetMailAnhangAnfrageErgebnis(param);
        }
    }

    public void OnAttachmentAdd(XMailAnhangAddParam param) {
        if (param != null) {
            SetMailAnhangAddErgebnis(param);
        }
    }

    /**
     * The sender uses the fixed header link and is also added to m_mailadress_param_list, so
     * contact lookups include it.
     */
    private void SetMailAbsender(MailAddress address) {
        MailViewerAddressParam param = new MailViewerAddressParam(m_ui.m_AbsenderLink, address);
        param.ConnectClicked(this, "OnMailEigeneClicked()", HyperlinkControl.class);
        m_mailadress_param_list.add(param);
        m_from_address = param;
    }

    private MailViewerAddressParam GetMailAbsender() {
        return m_from_address;
    }

    /**
     * Adds a chosen contact to the message's To header and to the UI, starts a key check and keeps
     * the contact's UID on the new entry. The CC and BCC variants below do the same for their
     * headers.
     */
    private void AddToAddress(XMailKontaktUebernehmenParam kontakt_param) {
        MailAddress address = new MailAddress(kontakt_param.GetAddress(), kontakt_param.GetDisplayName());
        m_message.getTo().addItem(address);
        MailViewerAddressParam view_param = AddToAddress(address, true);
        view_param.SetAddressUID(kontakt_param.GetAddressUID());
    }

    private void AddCCAddress(XMailKontaktUebernehmenParam kontakt_param) {
        MailAddress address = new MailAddress(kontakt_param.GetAddress(), kontakt_param.GetDisplayName());
        m_message.getCC().addItem(address);
        MailViewerAddressParam view_param = AddCCAddress(address, true);
        view_param.SetAddressUID(kontakt_param.GetAddressUID());
    }

    private void AddBCCAddress(XMailKontaktUebernehmenParam kontakt_param) {
        MailAddress address = new MailAddress(kontakt_param.GetAddress(), kontakt_param.GetDisplayName());
        m_message.getBcc().addItem(address);
        MailViewerAddressParam view_param = AddBCCAddress(address, true);
        view_param.SetAddressUID(kontakt_param.GetAddressUID());
    }

    /**
     * To entries use the wbracket images and re-evaluate the send state through CheckToList; the
     * CC and BCC variants use the bracket images and unhide their row instead.
     * check_public_key_present is false while loading and true for user additions, which start an
     * asynchronous key check.
     */
    private MailViewerAddressParam AddToAddress(MailAddress address, boolean check_public_key_present) {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAddressParam param = new MailViewerAddressParam(control, address);
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);
        m_ui.m_ToFlowPane.AddComponent(param.GetHyperlinkControl());
        control.SetImage(ImageCache.GetPngImage("wbracket_12_close.png"));
        control.SetHooverImage(ImageCache.GetPngImage("wbracket_12_bottom.png"));
        control.SetPressedImage(ImageCache.GetPngImage("wbracket_12_bottom.png"));
        m_mailadress_param_list.add(param);
        m_mailadress_to_param_list.add(param);
        CheckToList();
        if (check_public_key_present) {
            CheckPublicKeyForRecipients();
        }
        return param;
    }

    private MailViewerAddressParam AddCCAddress(MailAddress address, boolean check_public_key_present) {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAddressParam param = new MailViewerAddressParam(control, address);
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);
        m_ui.m_CCFlowPane.AddComponent(param.GetHyperlinkControl());
        control.SetImage(ImageCache.GetPngImage("bracket_12_close.png"));
        control.SetHooverImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        control.SetPressedImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        SetVisible((HBox) m_ui.m_CCPanel.GetComponent());
        m_mailadress_param_list.add(param);
        m_mailadress_cc_param_list.add(param);
        if (check_public_key_present) {
            CheckPublicKeyForRecipients();
        }
        return param;
    }

    private MailViewerAddressParam AddBCCAddress(MailAddress address, boolean check_public_key_present) {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAddressParam param = new MailViewerAddressParam(control, address);
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);
        m_ui.m_BCCFlowPane.AddComponent(param.GetHyperlinkControl());
        control.SetImage(ImageCache.GetPngImage("bracket_12_close.png"));
        control.SetHooverImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        control.SetPressedImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        SetVisible((HBox) m_ui.m_BCCPanel.GetComponent());
        m_mailadress_param_list.add(param);
        m_mailadress_bcc_param_list.add(param);
        if (check_public_key_present) {
            CheckPublicKeyForRecipients();
        }
        return param;
    }

    /**
     * Adds an attachment that is not linked to a document yet (NullID).
     */
    private void AddAttachment(Attachment attachment) {
        AddAttachment(attachment, ZenlatroUID.NullID());
    }

    /**
     * Creates the attachment link with click, preview and HTML-preview callbacks, shows the
     * attachment pane and marks the mail modified.
     */
    private void AddAttachment(Attachment attachment, ZenlatroUID doc_uid) {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAttachmentParam param = new MailViewerAttachmentParam(control, attachment);
        param.ConnectClicked(this, "OnMailAttachmentClicked()", HyperlinkControl.class);
        param.ConnectVorschauClicked(vorschauzip -> OnVorschau(vorschauzip));
        param.ConnectHtmlVorschauClicked(html -> OnHtmlVorschau(html));

        param.SetDocUID(doc_uid);
        m_ui.m_AnhangFlow.AddComponent(param.GetNode());
        SetVisible((Pane) m_ui.m_AnhangPane.GetComponent());
        m_attachment_param_list.add(param);
        SetModified(true);
    }

    /**
     * Only an existing preview file is shown; the page switch runs on the FX thread.
     */
    public void OnVorschau(Tuple<File, String> vorschau) {
        if (vorschau.m_first.exists()) {
            Platform.runLater(() -> ShowVorschauPane(vorschau));
        }
    }

    /**
     * Blank HTML is ignored.
     */
    public void OnHtmlVorschau(String html) {
        if(!html.isBlank()) {
            Platform.runLater(() -> ShowVorschauPane(html));
        }
    }

    /**
     * Returns a copy of the attachment list without linked entries. Filtering the copy lets the
     * iterator remove items without changing m_attachment_param_list.
     */
    public List<MailViewerAttachmentParam> GetAnhangOhneZuordnungList() {
        List<MailViewerAttachmentParam> ohne_list = new LinkedList<>(m_attachment_param_list);
        Iterator<MailViewerAttachmentParam> param_it = ohne_list.iterator();
        while (param_it.hasNext()) {
            MailViewerAttachmentParam param = param_it.next();
            if (param.IsValidDocUID()) {
                param_it.remove();
            }
        }
        return ohne_list;
    }

    /**
     * -1 is Region.USE_COMPUTED_SIZE and restores the normal height after SetInvisible pinned it
     * to 0. The visibility check turns repeated calls into no-ops.
     */
    private void SetVisible(Region region) {
        if (!region.isVisible()) {
            region.setVisible(true);
            region.setMaxHeight(-1);
            region.setMinHeight(-1);
        }
    }

    /**
     * Hides the region and pins its heights to 0 so it takes no layout space; already hidden
     * regions are left alone.
     */
    private void SetInvisible(Region region) {
        if (region.isVisible()) {
            region.setVisible(false);
            region.setMaxHeight(0);
            region.setMinHeight(0);
        }
    }

    /**
     * Offers adding a To, CC or BCC recipient; read-only windows get no menu.
     */
    public void OnAddAddressContext(Point2D pos) {
        if (!m_is_read_only) {
            PopmenuControl pop_control = new PopmenuControl();
            pop_control.AddMenuItem("An hinzufügen", this, "OnAddressTo()");
            pop_control.AddMenuItem("CC hinzufügen", this, "OnAddressCc()");
            pop_control.AddMenuItem("BCC hinzufügen", this, "OnAddressBcc()");
            pop_control.ShowPopup(m_ui.m_ToFlowPane, pos.getX(), pos.getY());
        }
    }

    /**
     * Starts the contact dialog with To preselected, the same as OnAddressTo.
     */
    public void OnAddressNeu() {
        StartKontaktDialog(KontaktNeuDialog.FLAG_TO);
    }

    public void OnAddressTo() {
        StartKontaktDialog(KontaktNeuDialog.FLAG_TO);
    }

    public void OnAddressBcc() {
        StartKontaktDialog(KontaktNeuDialog.FLAG_BCC);
    }

    public void OnAddressCc() {
        StartKontaktDialog(KontaktNeuDialog.FLAG_CC);
    }

    /**
     * Opens the contact dialog with the given field preselected. The field chosen in the dialog
     * (BCC, else CC, else To) decides where the address goes. Each accepted contact marks the mail
     * modified.
     */
    private void StartKontaktDialog(int flag) {
        try {
            KontaktNeuDialog neu_dialog = new KontaktNeuDialog(flag);
            if (neu_dialog.Exec(GetFXWindow()) == IWindowInterface.ReturnCode.ok) {
                XMailKontaktUebernehmenParam kontakt_param = neu_dialog.GetKontaktParam();
                if (neu_dialog.IsBCC()) {
                    AddBCCAddress(kontakt_param);
                } else if (neu_dialog.IsCC()) {
                    AddCCAddress(kontakt_param);
                } else {
                    AddToAddress(kontakt_param);
                }
                OnChange();
            }
            neu_dialog.FreeAll();
        } catch (Exception e) {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * The entry does not record its header field, so the address is removed from To, CC and BCC,
     * then from the UI and lists, and a key check follows.
     */
    public void OnAddressLöschen() {
        if (m_current_address != null) {
            m_message.getTo().removeItem(m_current_address.GetMailAddress());
            m_message.getCC().removeItem(m_current_address.GetMailAddress());
            m_message.getBcc().removeItem(m_current_address.GetMailAddress());
            RemoveMailAddressParam(m_current_address);
            OnChange();
            CheckPublicKeyForRecipients();
        }
    }

    /**
     * In preview mode the first right-click only brings back the editor page.
     */
    public void OnAddAnhangContext(Point2D pos) {
        if (!m_edit.get()) {
            ShowEditPane();
            return;
        }
        if (!m_is_read_only) {
            PopmenuControl pop_control = new PopmenuControl();
            pop_control.AddMenuItem("Neuer Anhang aus Akte", this, "OnAnhangAkteNeu");
            pop_control.AddMenuItem("Neuer Anhang von Filesystem", this, "OnAnhangFileNeu");
            pop_control.ShowPopup(m_ui.m_AnhangPane, pos.getX(), pos.getY());
        }
    }

    /**
     * Fetches the selectable documents on the pool with a 5 s wait; on completion the answer goes
     * to OnMailDocAuswahl.
     */
    public void OnAnhangAkteNeu() {
        ZenlatroFxRunnable<XMailAnhangAuswahlParam> mail_doc_auswahl_runner = new ZenlatroFxRunnable<XMailAnhangAuswahlParam>() {
            @Override
            public void run() {
                XMailAnhangAuswahlParam anfrage = new XMailAnhangAuswahlParam(m_mail_uid, false);
                XMailAnhangAuswahlParam result = ReadMailDocAuswahl(anfrage);
                EmitFinished(result);
            }
        };
        mail_doc_auswahl_runner.ConnectFinished(this, "OnMailDocAuswahl()", XMailAnhangAuswahlParam.class);
        ZenlatroThreadPoolHelper.AddTask(mail_doc_auswahl_runner);
    }

    private XMailAnhangAuswahlParam ReadMailDocAuswahl(XMailAnhangAuswahlParam anfrage) {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                return (XMailAnhangAuswahlParam) session.SendObjectAndWaitForReturn(anfrage, 5 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            return null;
        }
    }

    /**
     * Drops documents already attached, compared by UID, and opens the selection dialog only when
     * something is left.
     */
    public void OnMailDocAuswahl(XMailAnhangAuswahlParam param) {
        if (param != null) {
            List<ZenlatroUID> vorhandene_uid_list = GetVorhandeneAttachmentUIDList();
            HashMap<ZenlatroUID, XMailAnhangAuswahlParam.AuswahlDokument> uid_map =
                    param.GetUidAnhangMap();
            List<XMailAnhangAuswahlParam.AuswahlDokument> nicht_vorhanden_list = new LinkedList<>();
            for (ZenlatroUID uid : uid_map.keySet()) {
                XMailAnhangAuswahlParam.AuswahlDokument auswahl = uid_map.get(uid);
                if (!vorhandene_uid_list.contains(uid)) {
                    nicht_vorhanden_list.add(auswahl);
                }
            }
            if (!nicht_vorhanden_list.isEmpty()) {
                OnMailDocAuswahl(nicht_vorhanden_list);
            }
        }
    }

    /**
     * Shows the remaining documents and takes over the selection after ok; errors go to a dialog.
     */
    private void OnMailDocAuswahl(List<XMailAnhangAuswahlParam.AuswahlDokument> nicht_vorhanden_list) {
        try {
            DocAuswahlDialog dialog = new DocAuswahlDialog();
            dialog.SetDokAuswahlList(nicht_vorhanden_list);
            if (dialog.Exec(GetFXWindow()) == IWindowInterface.ReturnCode.ok) {
                AusgewählteDokumenteÜbernehmen(dialog.GetAuswahlList());
            }
        } catch (Exception e) {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * UIDs of attachments that are already linked to documents.
     */
    private List<ZenlatroUID> GetVorhandeneAttachmentUIDList() {
        List<ZenlatroUID> uid_list = new LinkedList<>();
        for (MailViewerAttachmentParam attachment_param : m_attachment_param_list) {
            if (attachment_param.GetDocUID().IsValid()) {
                uid_list.add(attachment_param.GetDocUID());
            }
        }
        return uid_list;
    }

    /**
     * Builds Content-ID/UID pairs for the linked attachments, which SetSaveParam reports.
     */
    private List<MailAttachmentParam> GetVorhandeneAttachmentList() {
        List<MailAttachmentParam> param_list = new LinkedList<>();
        for (MailViewerAttachmentParam view_param : m_attachment_param_list) {
            if (view_param.GetDocUID().IsValid()) {
                MailAttachmentParam attachment_param = new MailAttachmentParam(m_mail_uid, view_param.GetCID());
                attachment_param.SetDocUID(view_param.GetDocUID());
                param_list.add(attachment_param);
            }
        }
        return param_list;
    }

    /**
     * Requests the chosen documents as attachments, each named "Bezeichnung.suffix", so "Vertrag"
     * with "pdf" gives "Vertrag.pdf". The answer's temp files are attached in OnAttachmentImport;
     * an empty selection sends nothing.
     */
    private void AusgewählteDokumenteÜbernehmen(List<XMailAnhangAuswahlParam.AuswahlDokument> auswahl_list) {
        if (auswahl_list.isEmpty()) {
            return;
        }
        XMailAnhangAddParam param = new XMailAnhangAddParam(m_mail_uid);
        param.SetDocFromAkteToMail();
        for (XMailAnhangAuswahlParam.AuswahlDokument auswahl : auswahl_list) {
            MailAttachmentParam attachment_param = new MailAttachmentParam(m_mail_uid, "");
            attachment_param.SetDocUID(auswahl.GetDocUID());
            attachment_param.SetName(auswahl.GetBezeichnung() + "." + auswahl.GetSuffix());
            param.AddAttachment(attachment_param);
        }
        ZenlatroFxRunnable<XMailAnhangAddParam> attachment_runner = new ZenlatroFxRunnable<XMailAnhangAddParam>() {
            @Override
            public void run() {
                XMailAnhangAddParam result = SaveAttachments(param);
                EmitFinished(result);
            }
        };
        attachment_runner.ConnectFinished(this, "OnAttachmentImport()", XMailAnhangAddParam.class);
        ZenlatroThreadPoolHelper.AddTask(attachment_runner);
    }

    public void OnAttachmentImport(XMailAnhangAddParam param) {
        if (param != null) {
            AnhangAusAkteÜbernehmen(param);
        }
    }

    /**
     * Adds each returned temp file to the message under its name and links the new entry to its
     * document UID.
     */
    private void AnhangAusAkteÜbernehmen(XMailAnhangAddParam param) {
        for (MailAttachmentParam attach_param : param.GetAttachmentList()) {
            String name_in_mail = attach_param.GetName();
            Attachment attachment = AsposeMailFunctions.AddAttachment(m_message, attach_param.GetTempFile(),
                    name_in_mail);
            AddAttachment(attachment, attach_param.GetDocUID());
        }
    }

    public void OnAnhangEntfernen() {
        if (m_current_attachment != null) {
            RemoveAttachment(m_current_attachment);
            OnChange();
        }
    }

    /**
     * Disconnects the entry's handlers and removes its node, list entry and the attachment in the
     * message.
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
     * A cancelled dialog gives a File for an empty name, which does not exist, so nothing is
     * added.
     */
    public void OnAnhangFileNeu() {
        File anhang_file =
                new File(
                        FxFileHelper.GetOpenFileName(
                                GetFXWindow(), "", "Anhang auswählen", new String[]{""}));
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

    /**
     * Dropped files on the attachment pane go to OnDropAnhangFilelist.
     */
    public void InitDropAnhang() {
        new DropControl().InitDropFileCopy(m_ui.m_AnhangPane.GetComponent(), this::OnDropAnhangFilelist);
    }

    /**
     * The files are added to the message by ZenlatroSupplierWrapper, and AddAttachmentList then
     * receives either the list or the thrown Exception through ConnectFXFinished.
     */
    public void OnDropAnhangFilelist(List<File> anhang_list) {
        new ZenlatroSupplierWrapper(() -> AddFileList(anhang_list))
                .ConnectFXFinished(this::AddAttachmentList)
                .Start();
    }


    /**
     * Adds each file to m_message in order and returns the new attachments; the first failing file
     * stops the loop with its exception.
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
     * Receives either an Exception, shown as an error, or the attachment list, which becomes links
     * and marks the mail modified.
     */
    public void AddAttachmentList(Object param) {
        if (param instanceof Exception) {
            FxMessageDialog.Error((Exception) param);
        } else {
            List<Attachment> attachmentList = (List<Attachment>) param;
            for (Attachment attachment : attachmentList) {
                AddAttachment(attachment);
            }
            OnChange();
        }
    }

    /**
     * Sender popup: shows the display name or the address and offers copying. In edit mode it
     * lists own addresses other than the current one as sender choices, when there are several or
     * when the only one differs from a foreign sender. Example: own accounts A and B with A as
     * sender show only "-> B".
     */
    public void OnMailEigeneClicked(HyperlinkControl control) {
        if (control != null) {
            m_current_address = (MailViewerAddressParam) control.GetRefObject();
            PopmenuControl pop_control = new PopmenuControl();
            String address_name = m_current_address.GetMailAddress().getAddress();
            String display_name = m_current_address.GetMailAddress().getDisplayName();
            if (display_name.isEmpty()) {
                pop_control.AddHinweisItem(1, address_name);
            } else {
                pop_control.AddHinweisItem(1, display_name);
            }

            pop_control.AddMenuItem("Mailadresse kopieren", this, "OnAddressKopieren()");

            if (!m_is_read_only) {
                if (m_eigene_address_list.size() > 1
                        || ((m_eigene_address_list.size() == 1) && !m_from_address.IsEigeneAddress())) {
                    MailAddress current_address = m_current_address.GetMailAddress();
                    pop_control.AddSeparator();
                    pop_control.AddHinweisItem(1, "Absenderadresse ändern:");
                    for (MailAddress address : m_eigene_address_list) {
                        if (!AsposeMailFunctions.Equals(current_address, address)) {
                            String anzeige_name = AsposeMailFunctions.GetMailAddressDisplayOrName(address);
                            pop_control.AddMenuItem(
                                    "-> " + anzeige_name, this, "OnEigeneAbsenderAuswahl()", address);
                        }
                    }
                }
            }
            pop_control.ShowPopup(control);
        }
    }

    /**
     * Sets sender, From and a single Reply-To to the chosen address. A pool task then loads its
     * security settings and starts a key check. Marking only the sender as changed enables save
     * without adding the '*'.
     */
    public void OnEigeneAbsenderAuswahl(Object param) {
        if (param instanceof MailAddress) {
            MailAddress address = (MailAddress) param;
            m_from_address.SetMailAddress(address);
            m_from_address.SetEigeneAddress(true);

            m_message.getReplyToList().clear();
            m_message.getReplyToList().addItem(address);
            m_message.setSender(address);
            m_message.setFrom(address);

            ZenlatroThreadPoolHelper.AddTask(() -> { // wartet bis zu 15 s auf den Client, danach die Public Keys
                InitSicherheitMenu(address);
                CheckPublicKeyForRecipients();
            });
            OnAbsenderModified();
        }
    }

    /**
     * Recipient popup: address and name labels, copy, then take-over for unknown contacts or open
     * for known ones, never for own addresses. Removal is offered for anything but the sender in
     * edit mode, and the fix entry appears only for addresses flagged invalid.
     */
    public void OnMailAddressClicked(HyperlinkControl control) {
        if (control != null) {
            MailViewerAddressParam param = (MailViewerAddressParam) control.GetRefObject();
            m_current_address = param;
            PopmenuControl pop_control = new PopmenuControl();
            String address = param.GetMailAddress().getAddress();
            String display_name = param.GetMailAddress().getDisplayName();
            if (display_name.isEmpty()) {
                pop_control.AddLabelItem(address, Color.color(0.1, 0.1, 0.1),
                        Color.color(0.8, 0.8, 0.8));
            } else {
                pop_control.AddLabelItem(address, Color.color(0.1, 0.1,
                                0.1), Color.color(0.8, 0.8, 0.8));
                pop_control.AddLabelItem(display_name, Color.color(0.5, 0.1, 0.1),
                        Color.color(0.8, 0.8, 0.8));
            }
            pop_control.AddSeparator();
            pop_control.AddMenuItem("Kontakt kopieren", this, "OnAddressKopieren()");
            if (!param.IsEigeneAddress()) {
                if (!param.IsValidUID()) {
                    pop_control.AddSeparator();
                    pop_control.AddMenuItem("Kontakt übernehmen ...", this, "OnAddressUebernehmen()");
                } else {
                    pop_control.AddSeparator();
                    pop_control.AddMenuItem("Person öffnen", this, "OnAddressPersonOeffnen()");
                }
            }

            if (!m_from_address.equals(m_current_address) && !m_is_read_only) {
                pop_control.AddMenuItem("Kontakt entfernen ...", this, "OnAddressLöschen()");
            }
            if (!m_is_read_only) {
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Kontakt hinzufügen ...", this, "OnAddressNeu()");
                if(param.IsInvalid()) {
                    pop_control.AddSeparator();
                    pop_control.AddMenuItem("Adressformat korrigieren", this, "OnFixAddress()", param);
                }
            }
            pop_control.ShowPopup(control);
        }
    }

    /**
     * Uses the JavaFX system clipboard, which has to be used on the FX thread; popup actions are
     * called there.
     */
    public void OnAddressKopieren() {
        if (m_current_address != null) {
            String mailaddresse = m_current_address.GetMailAddress().getAddress();
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(mailaddresse);
            clipboard.setContent(content);
        }
    }

    /**
     * Sends the take-over request without waiting.
     */
    public void OnAddressUebernehmen() {
        if (m_current_address != null) {
            XMailKontaktUebernehmenParam param =
                    new XMailKontaktUebernehmenParam(
                            m_mail_uid,
                            m_current_address.GetMailAddress().getAddress(),
                            m_current_address.GetMailAddress().getDisplayName());
            ZenlatroThreadPoolHelper.AddTask(() -> SaveKontakt(param));
        }
    }

    /**
     * Error text for a failed send; the server text is turned into plain text first.
     */
    protected static MessageInfo me_mail_senden_nicht_möglich(String error) {
        String hinweis =
                StringHelper.Format("Das Senden der Mail war nicht möglich: [p:5]%s", HtmlHelper.GetPlainText(error));
        return new MessageInfo(
                "Senden fehlgeschlagen", hinweis, "OK", Modus.Warnung);
    }

    /**
     * Sends the send request with the checksum of the saved file and waits up to 15 s on a pool
     * task. On failure it resets the animation, shows the button again after 1 s and reports the
     * error; on success it closes the window.
     */
    public void OnMailSendenUebernehmen() {
        XMailSendenParam param = new XMailSendenParam(m_mail_uid, FileHelper.GetCheckSum(new File(m_filepath)));

        ZenlatroFxRunnable<XMailSendenParam> runner = new ZenlatroFxRunnable<XMailSendenParam>() {
            @Override
            public void run() {
                XMailSendenParam result = MailSenden(param);
                if (!result.IsSuccess()) {
                    FxBasic.Run(() -> m_senden_animation.Reset());
                    new TimerControl(1000, 1).ConnectTimer(() -> m_ui.m_SendenButton.SetVisible(true)).Start();
                    FxMessageDialog.Do(me_mail_senden_nicht_möglich(result.GetErrorText()));
                } else {
                    FxBasic.Run(() -> OnClose());
                }
            }
        };
        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * On an exception returns the request with the error text set, so the caller can read
     * IsSuccess.
     */
    private XMailSendenParam MailSenden(XMailSendenParam param) {
        try {
            try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse())) {
                return (XMailSendenParam) session.SendObjectAndWaitForReturn(param, 15 * 1000);
            }
        } catch (Exception e) {
            LogHelper.Error(e);
            param.SetError(e.getLocalizedMessage());
        }
        return param;
    }

    protected MessageInfo me_person_oeffnen_nicht_möglich() {
        String hinweis = "Das Öffnen der Person in Zenlatro war nicht möglich";
        return new MessageInfo(
                "Person öffnen", hinweis, "OK", Modus.Warnung).SetParent(GetFXWindow());
    }

    /**
     * Only entries with a valid contact UID can be opened.
     */
    public void OnAddressPersonOeffnen() {
        if (m_current_address != null && m_current_address.IsValidUID()) {
            OnAdressPersonOeffnen(m_current_address.GetAddressUID());
        }
    }

    /**
     * Asks the client to open the person on a pool task and shows a warning when the result is not
     * a success.
     */
    private void OnAdressPersonOeffnen(ZenlatroUID addressUID) {
        XMailKontaktOeffnenParam param = new XMailKontaktOeffnenParam(addressUID);
        ZenlatroFxRunnable<XMailKontaktOeffnenParam> runner = new ZenlatroFxRunnable<XMailKontaktOeffnenParam>() {
            @Override
            public void run() {
                XMailKontaktOeffnenParam result = OpenPerson(param);
                if (!result.IsSuccess()) {
                    FxMessageDialog.Do(me_person_oeffnen_nicht_möglich());
                }
            }
        };
        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    protected MessageInfo me_kein_absender() {
        String hinweis =
                "Eine Antwort an den Absender ist nicht möglich, weil dieser E-Mail kein Absender zugeordnet ist. ";
        return new MessageInfo(
                "Kein Absender", hinweis, "Abbruch", Modus.Warnung).SetParent(GetFXWindow());
    }

    protected MessageInfo me_mail_als_neu_nicht_möglich(String titel, String error) {
        String hinweis =
                StringHelper.Format("Die E-Mail konnte aus folgendem Grund nicht erstellt werden:[p:3][color:#303090]%s[/color]", error);
        return new MessageInfo(titel, hinweis, "OK", Modus.Warnung).SetParent(GetFXWindow());
    }

    /**
     * Attachment popup. Open and export are always offered. In edit mode it adds rename, content
     * editing (only for types MailAttachmentHelper allows), PDF conversion (only for non-PDF names
     * DocConvertHelper can convert) and removal. Unlinked attachments get a take-over entry, plus
     * an 'all' entry when more than one is unlinked; linked ones get a show entry.
     */
    public void OnMailAttachmentClicked(HyperlinkControl control) {
        if (control != null) {
            MailViewerAttachmentParam attachment = (MailViewerAttachmentParam) control.GetRefObject();
            m_current_attachment = attachment;
            PopmenuControl pop_control = new PopmenuControl();
            pop_control.AddMenuItem("Anhang öffnen", this, "OnAnhangOeffnen()");
            pop_control.AddMenuItem("Anhang exportieren ...", this, "OnAnhangSpeichern()");
            if (!m_is_read_only) {
                String name = m_current_attachment.GetName().toLowerCase();
                boolean can_edit = MailAttachmentHelper.CanEditFile(name);
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Name bearbeiten ...", this, "OnAnhangNameBearbeiten()");
                pop_control.AddMenuItem("Inhalt bearbeiten ...", this, "OnAnhangInhaltBearbeiten()").SetEnabled(can_edit);

                // Convertibility is probed against a fixed target name, "name.pdf".
                if (!name.endsWith("pdf") && DocConvertHelper.CanConvert(name, "name.pdf")) {
                    pop_control.AddMenuItem("Anhang in PDF wandeln", this, "OnAnhangPdf()");
                }
                pop_control.AddMenuItem("Anhang entfernen", this, "OnAnhangEntfernen()");
            }
            if (!attachment.IsValidDocUID()) {
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Anhang in Akte übernehmen", this, "OnAnhangAkteUebernehmen()");
                int ohne_size = GetAnhangOhneZuordnungList().size();
                if (ohne_size > 1) {
                    pop_control.AddMenuItem("Alle Anhänge in Akte übernehmen", this, "OnAlleAnhangAkteUebernehmen()");
                }
            } else {
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Anhang in Akte zeigen", this, "OnAnhangAkteZeigen()");
            }
            if (!m_is_read_only) {
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Neuer Anhang aus Akte", this, "OnAnhangAkteNeu");
                pop_control.AddMenuItem("Neuer Anhang von Filesystem", this, "OnAnhangFileNeu");
            }
            pop_control.ShowPopup(control);
        }
    }

    /**
     * Attached mails open through MailViewerManager from a temp .eml; other attachments open
     * through AsposeMailFunctions.OpenAttachment. Both run on the pool.
     */
    public void OnAnhangOeffnen() {
        if (m_current_attachment != null) {
            Attachment attachment = m_current_attachment.GetAttachment();
            if (AsposeMailFunctions.IsAttachedMailMessage(attachment)) {
                ZenlatroThreadPoolHelper.AddTask(()-> OpenMailAttachment(attachment));
            } else {
                ZenlatroThreadPoolHelper.AddTask(() -> AsposeMailFunctions.OpenAttachment(attachment));
            }
        }
    }

    /**
     * Reuses the earlier export when its file still exists. Otherwise exports to a unique temp
     * file named after the attachment: a missing suffix becomes ".eml" and a blank name "Anhang",
     * so an attachment called "Rechnung" is opened from a file like Rechnung.eml. The file is
     * recorded only after a successful start.
     */
    private void OpenMailAttachment(Attachment attachment) {
        if (m_attachment_file_map.containsKey(attachment)) {
            File tempfile = m_attachment_file_map.get(attachment);
            if (FileHelper.Exists(tempfile)) {
                MailViewerManager.GetManager().StartFile(tempfile);
                return;
            }
        }
        try {
            String name = FileHelper.GetPureFileName(attachment.getName());
            String suffix = FileHelper.GetSuffix(attachment.getName()).toLowerCase();
            suffix = suffix.isBlank() ? ".eml" : "." + suffix;
            name = name.isBlank() ? "Anhang" : name;
            File file = FileHelper.GetUniqueTempFile(name, suffix);
            AsposeMailFunctions.ExportAttachment(attachment, file);
            MailViewerManager.GetManager().StartFile(file);
            m_attachment_file_map.put(attachment, file);
        } catch (Throwable exc) {
            FxMessageDialog.Error(exc);
        }
    }


    /**
     * Modal hint for editing attachment content; Button1 means take over the edited file.
     */
    MessageInfo me_warten() {
        return new MessageInfo("E-Mail Anhang bearbeiten",
                "Bitte klicken Sie auf Übernehmen, wenn Sie den E-Mail-Anhang bearbeitet und gespeichert haben." +
                        "[p:4]Bitte beachten Sie, dass Zenlatro das Bearbeitungsprogramm nicht schließen wird.",
                "Übernehmen",
                "Abbruch",
                Modus.Hinweis);
    }

    /**
     * Renames by exporting to a unique temp file with the new name and adding that file back. A
     * blank or cancelled input does nothing. The viewer entry keeps its place and gets the new
     * Attachment through SetEditedAttachment.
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
     * Saves the attachment to a unique temp file, opens it with the desktop application on the
     * pool, and waits in a modal dialog. After 'Übernehmen' the edited file replaces the
     * attachment; 'Abbruch' keeps the original.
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
            } catch (Exception ex) {
                FxMessageDialog.Error(ex);
                return;
            }
            ZenlatroThreadPoolHelper.AddTask(() -> ExHelper.Execute((ThrowingRunnable) () -> ZenlatroDesktopHelper.Open(temp_file), FxMessageDialog::Error));
            if (FxMessageDialog.Do(me_warten().SetParent(GetFXWindow())) == Ergebnis.Button1) {
                AsposeMailFunctions.RemoveAttachment(m_message, attachment);
                Attachment new_attachment = AsposeMailFunctions.AddAttachment(m_message, temp_file, filename);
                System.out.println(filename);
                m_current_attachment.SetEditedAttachment(new_attachment);
                SetModified(true);
            }
        }
    }

    /**
     * Converts through a temp copy: "Brief.docx" is saved to a unique temp file, converted to the
     * same path with suffix pdf, and attached as "Brief.pdf" in place of the original. A failure
     * before the swap returns with the message unchanged.
     */
    public void OnAnhangPdf() {
        if (m_current_attachment != null) {
            Attachment attachment = m_current_attachment.GetAttachment();
            String filename = attachment.getName();
            String pdf_filename = FileHelper.ChangeSuffix(filename, "pdf");
            File temp_file = null;
            File temp_pdf_file = null;
            try {
                temp_file = FileHelper.GetUniqueFile(Config.GetTempDir(), filename);
                temp_pdf_file = FileHelper.ChangeSuffix(temp_file, "pdf");
            } catch (Exception e) {
                FxMessageDialog.Error(e);
                return;
            }
            try (FileOutputStream stream = new FileOutputStream(temp_file)) {
                attachment.save(stream);
            } catch (Exception ex) {
                FxMessageDialog.Error(ex);
                return;
            }
            try (DocConvertHelper helper = new DocConvertHelper()) {
                helper.Convert(temp_file, temp_pdf_file);
            } catch (Exception ex) {
                FxMessageDialog.Error(ex);
                return;
            }
            AsposeMailFunctions.RemoveAttachment(m_message, attachment);
            Attachment new_attachment = AsposeMailFunctions.AddAttachment(m_message, temp_pdf_file, pdf_filename);
            m_current_attachment.SetEditedAttachment(new_attachment);
            SetModified(true);
        }
    }

    /**
     * Suggests an allowed file name version of the attachment name and filters the save dialog by
     * its suffix.
     */
    public void OnAnhangSpeichern() {
        if (m_current_attachment != null) {
            Attachment attachment = m_current_attachment.GetAttachment();
            String filename = FileHelper.GetAllowedFilename(attachment.getName());
            String suffix = FileHelper.GetSuffix(filename);
            String export_file_name =
                    FxFileHelper.GetSaveFileName(
                            GetFXWindow(),
                            filename,
                            "Anhang speichern",
                            new String[]{suffix});
            if (!export_file_name.isEmpty()) {
                File export_file = new File(export_file_name);
                try (FileOutputStream stream = new FileOutputStream(export_file)) {
                    attachment.save(stream);
                } catch (Exception ex) {
                    FxMessageDialog.Error(ex);
                }
            }
        }
    }

    /**
     * Exports the clicked attachment to its temp file first, because ConvertAttachment passes that
     * file on, then requests the take-over.
     */
    public void OnAnhangAkteUebernehmen() {
        if (m_current_attachment != null) {
            try {
                m_current_attachment.ExportTempFile();
                List<MailViewerAttachmentParam> viewer_param_list = ListHelper.GetList(m_current_attachment);
                AnhangListUebernehmen(ConvertAttachmentList(viewer_param_list));
            } catch (FileNotFoundException e) {
                FxMessageDialog.Error(e);
            }
        }
    }

    /**
     * Uses the mail UID as document UID, so the mail itself is shown.
     */
    public void OnEmailAkteZeigen() {
        try {
            MailAttachmentParam attachment = new MailAttachmentParam(m_mail_uid, "");
            attachment.SetDocUID(m_mail_uid);
            attachment.SetShowInZenlatro();
            AnhangZeigen(attachment);
        } catch (Exception e) {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * Shows the linked document of the clicked attachment through the client.
     */
    public void OnAnhangAkteZeigen() {
        if (m_current_attachment != null) {
            try {
                MailAttachmentParam attachment = ConvertAttachment(m_current_attachment);
                attachment.SetDocUID(m_current_attachment.GetDocUID());
                attachment.SetShowInZenlatro();
                AnhangZeigen(attachment);
            } catch (Exception e) {
                FxMessageDialog.Error(e);
            }
        }
    }

    /**
     * Exports every unlinked attachment first; the first export failure stops before any request
     * is sent.
     */
    public void OnAlleAnhangAkteUebernehmen() {
        try {
            List<MailViewerAttachmentParam> ohne_list = GetAnhangOhneZuordnungList();
            for (MailViewerAttachmentParam viewer_param : ohne_list) {
                viewer_param.ExportTempFile();
            }
            AnhangListUebernehmen(ConvertAttachmentList(ohne_list));
        } catch (FileNotFoundException e) {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * An empty list sends nothing; the document UIDs in the answer are applied by OnAttachmentAdd.
     */
    public void AnhangListUebernehmen(Collection<MailAttachmentParam> anhang_list) {
        if (anhang_list.isEmpty()) {
            return;
        }
        XMailAnhangAddParam param = new XMailAnhangAddParam(m_mail_uid);
        param.AddAttachmentList(anhang_list);

        ZenlatroFxRunnable<XMailAnhangAddParam> attachment_runner = new ZenlatroFxRunnable<XMailAnhangAddParam>() {
            @Override
            public void run() {
                XMailAnhangAddParam result = SaveAttachments(param);
                EmitFinished(result);
            }
        };
        attachment_runner.ConnectFinished(this, "OnAttachmentAdd()", XMailAnhangAddParam.class);
        ZenlatroThreadPoolHelper.AddTask(attachment_runner);
    }

    /**
     * Sends the show request on a pool task; null input does nothing.
     */
    public void AnhangZeigen(MailAttachmentParam anhang) {
        if (anhang == null) {
            return;
        }
        XMailAnhangShowParam param = new XMailAnhangShowParam(m_mail_uid, anhang);
        ZenlatroFxRunnable<Object> attachment_runner = new ZenlatroFxRunnable<Object>() {
            @Override
            public void run() {
                ShowAttachments(param);
            }
        };
        ZenlatroThreadPoolHelper.AddTask(attachment_runner);
    }

    /**
     * Removes the control from every pane and list, because the entry does not say where it lives.
     * CC and BCC rows that became empty collapse, then the send state and key check are refreshed.
     */
    private void RemoveMailAddressParam(MailViewerAddressParam param) {
        m_ui.m_ToFlowPane.RemoveComponent(param.GetHyperlinkControl());
        m_ui.m_CCFlowPane.RemoveComponent(param.GetHyperlinkControl());
        m_ui.m_BCCFlowPane.RemoveComponent(param.GetHyperlinkControl());
        m_mailadress_param_list.remove(param);
        m_mailadress_to_param_list.remove(param);
        m_mailadress_cc_param_list.remove(param);
        m_mailadress_bcc_param_list.remove(param);
        param.ClearAll();
        if (m_mailadress_cc_param_list.isEmpty()) {
            SetInvisible((HBox) m_ui.m_CCPanel.GetComponent());
        } else {
            SetVisible((HBox) m_ui.m_CCPanel.GetComponent());
        }
        if (m_mailadress_bcc_param_list.isEmpty()) {
            SetInvisible((HBox) m_ui.m_BCCPanel.GetComponent());
        } else {
            SetVisible((HBox) m_ui.m_BCCPanel.GetComponent());
        }
        CheckToList();
        CheckPublicKeyForRecipients();
    }

    /**
     * Sending needs at least one To recipient; CC or BCC alone keep it disabled. Read-only windows
     * are left alone.
     */
    private void CheckToList() {
        if (m_is_read_only) {
            return;
        }
        if (m_mailadress_to_param_list.isEmpty()) {
            m_ui.m_SendenButton.SetEnabled(false);
            m_ui.m_SendenMenu.SetEnabled(false);
        } else {
            m_ui.m_SendenButton.SetEnabled(true);
            m_ui.m_SendenMenu.SetEnabled(true);
        }
    }

    @Override
    public boolean IsClosed() {
        return m_is_closed;
    }

    /**
     * Applies the take-over result on the FX thread.
     */
    @Override
    public void KontaktUebernehmen(XMailKontaktUebernehmenParam param) {
        FxBasic.Run(() -> SetMailAddressenAnfrageErgebnis(param));
    }

    /**
     * A path ending in .mailzip, in any case, disables 'Mail als neu'.
     */
    @Override
    public void SetFilePath(String filepath) {
        m_filepath = filepath;
        CheckMailzipFormat();
    }

    private void CheckMailzipFormat() {
        if (m_filepath.toLowerCase().endsWith(".mailzip")) {
            m_ui.m_MailAlsNeuMenu.SetEnabled(false);
        }
    }

    /**
     * Switches the edit controls but does not reload the editor; LoadContent or ReloadContent
     * picks the read-only frame. Each editable call wires the language entries again and selects
     * German, which counts as a change.
     */
    @Override
    public void SetReadOnly(boolean read_only) {
        m_is_read_only = read_only;
        m_ui.m_MenuBearbeiten.SetEnabled(!read_only);
        m_ui.m_SignierenMenu.SetChecked(!read_only);
        m_ui.m_SendenButton.SetEnabled(!read_only);
        m_ui.m_SpeichernMenu.SetEnabled(!read_only);
        m_ui.m_SprachMenu.SetVisible(!read_only);
        InitSprachEinstellung();
    }

    private void InitSprachEinstellung() {
        if (!m_is_read_only) {
            SpellCheck.Lang current_lang = SpellCheck.Lang.de_DE;
            m_ui.m_SprachDE.ConnectClicked(() -> OnSetSpellChanged(SpellCheck.Lang.de_DE));
            m_ui.m_SprachEN.ConnectClicked(() -> OnSetSpellChanged(SpellCheck.Lang.en_GB));
            m_ui.m_SprachKeine.ConnectClicked(() -> OnSetSpellChanged(SpellCheck.Lang.NONE));
            OnSetSpellChanged(current_lang);
        }
    }

    /**
     * A user's language choice is applied and marks the mail modified.
     */
    private void OnSetSpellChanged(SpellCheck.Lang lang) {
        SetSpellChanged(lang);
        OnChange();
    }

    /**
     * Checks exactly one language entry, where anything other than de_DE or en_GB selects 'Keine'.
     * Then the text is checked again when the helper accepts the language, or the marks are
     * cleared.
     */
    private void SetSpellChanged(SpellCheck.Lang lang) {
        m_ui.m_SprachDE.SetChecked(false);
        m_ui.m_SprachEN.SetChecked(false);
        m_ui.m_SprachKeine.SetChecked(false);
        switch (lang) {
            case de_DE -> {
                m_ui.m_SprachDE.SetChecked(true);
            }
            case en_GB -> {
                m_ui.m_SprachEN.SetChecked(true);
            }
            default -> {
                m_ui.m_SprachKeine.SetChecked(true);
            }
        }
        m_spellhelper.SetLang(lang);
        if (m_spellhelper.IsValidLanguage()) {
            m_webkit_helper.OnSpellCheck();
        } else {
            m_webkit_helper.ClearSpellMarks();
        }
    }

    /**
     * 'Mail als neu' is enabled exactly when editing is disabled, the reverse of all other
     * controls here.
     */
    public void SetEditControlsDisabled(boolean disabled) {
        m_ui.m_SubjectEdit.SetEnabled(!disabled);
        m_ui.m_SendenMenu.SetEnabled(!disabled);
        m_ui.m_SendenButton.SetEnabled(!disabled);
        m_ui.m_MenuBearbeiten.SetEnabled(!disabled);
        m_ui.m_MailAlsNeuMenu.SetEnabled(disabled);
        m_ui.m_BildEinfuegenMenu.SetEnabled(!disabled);
        m_ui.m_SubmenuFormat.SetEnabled(!disabled);
        m_ui.m_EinfuegenMenu.SetEnabled(!disabled);
        m_ui.m_EinfuegenZitat.SetEnabled(!disabled);
        m_ui.m_AusschneidenMenu.SetEnabled(!disabled);
        m_ui.m_LinkEinfuegenMenu.SetEnabled(!disabled);
        m_ui.m_MenuSicherheit.SetEnabled(!disabled);

    }

    /**
     * Toolbar entry points: each sets the menu check, copies it into the field and icon, and marks
     * the mail modified.
     */
    public void SetSignieren(boolean signieren) {
        m_ui.m_SignierenMenu.SetChecked(signieren);
        OnSignierenChanged();
        OnChange();
    }

    public void SetVerschlüsseln(boolean verschluesseln) {
        m_ui.m_EncryptMenu.SetChecked(verschluesseln);
        OnVerschluesselnChanged();
        OnChange();
    }

    public void SetLesebestätigung(boolean lesebestätigung) {
        m_ui.m_LesebestaetigungMenu.SetChecked(lesebestätigung);
        ReadLesebestaetigungChecked();
        OnChange();
    }
    public void OnSignierenChanged() {
        ReadSignaturChecked();
        OnChange();
    }

    /**
     * Copies the sign check into the field and switches the feather icon.
     */
    private void ReadSignaturChecked() {
        m_signieren_checked = m_ui.m_SignierenMenu.IsChecked();
        ZenlatroIcon icon = m_signieren_checked ? Ui_MailEditor.FEDER_SELECT_ICON : Ui_MailEditor.FEDER_REGULAR_ICON;
        m_ui.m_SignButton.SetImage(icon);
    }

    public void OnVerschluesselnChanged() {
        ReadVerschluesselnChecked();
        OnChange();
    }

    /**
     * Encryption implies signing: turning it on calls SetSignieren(true), which also marks the
     * mail modified.
     */
    private void ReadVerschluesselnChecked() {
        m_verschluesseln_checked = m_ui.m_EncryptMenu.IsChecked();
        ZenlatroIcon icon = m_verschluesseln_checked ? Ui_MailEditor.KEY_SELECT_ICON : Ui_MailEditor.KEY_REGULAR_ICON;
        m_ui.m_EncryptButton.SetImage(icon);
        if (m_verschluesseln_checked) {
            SetSignieren(true);
        }
    }

    public void OnLesebestaetigungChanged() {
        ReadLesebestaetigungChecked();
        OnChange();
    }

    /**
     * Read-only windows keep the receipt display built by ReadReadOnlyLesebestaetigung.
     */
    private void ReadLesebestaetigungChecked() {
        if (m_is_read_only) {
            return;
        }
        m_lesebestaetigung_checked = m_ui.m_LesebestaetigungMenu.IsChecked();
        ZenlatroIcon icon =
                m_lesebestaetigung_checked ? Ui_MailEditor.LESE_SELECT_EDIT_CHECK_ICON : Ui_MailEditor.LESE_REGULAR_ICON;
        m_ui.m_LesebestaetigungButton.SetImage(icon);
    }

    /**
     * Builds the receipt tooltip. An empty map gives a grey 'Keine Versandinfo' row. Otherwise
     * there is a title (singular for one entry) and one row per recipient, green when received and
     * orange when pending. Icons are 16 px in column 0, and the title row uses an empty image so
     * the labels line up.
     */
    public Node CreateGridBox(Map<String, Boolean> zugestellt_map) {
        Image orange = ImageCache.GetImage(Ui_MailEditor.KREIS_ORANGE);
        Image green = ImageCache.GetImage(Ui_MailEditor.KREIS_GREEN);
        Image grey = ImageCache.GetImage(Ui_MailEditor.KREIS_GREY);

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(5);
        gridPane.setPadding(new Insets(10));

        if(zugestellt_map.isEmpty()) {
            ImageView greyImageView = new ImageView(grey);
            greyImageView.setFitWidth(16);
            greyImageView.setFitHeight(16);

            Label noSendLabel = new Label("Keine Versandinfo");
            noSendLabel.setStyle("-fx-text-fill: #acabab;");

            gridPane.add(greyImageView, 0, 0); // Keine Versandinfo mit Grau-Icon
            gridPane.add(noSendLabel, 1, 0);
        } else {
            int row = 0;

            Label titelLabel = new Label(zugestellt_map.size() == 1 ? "Lesebestätigung:" : "Lesebestätigungen:");
            titelLabel.setStyle("-fx-text-fill: #4a4a4a;-fx-font-weight: bold;-fx-margin: 0 0 5px 0;");

            ImageView emptyImage = new ImageView();
            emptyImage.setFitWidth(16);
            emptyImage.setFitHeight(16);

            gridPane.add(emptyImage, 0, row);
            gridPane.add(titelLabel, 1, row);
            row++;

            for (Map.Entry<String, Boolean> entry : zugestellt_map.entrySet()) {
                String key = entry.getKey();
                Boolean value = entry.getValue();

                ImageView imageView;
                if (value) {
                    imageView = new ImageView(green);
                } else {
                    imageView = new ImageView(orange);
                }
                imageView.setFitWidth(16);
                imageView.setFitHeight(16);

                Label textLabel = new Label(key);
                textLabel.setStyle("-fx-text-fill: #4a4a4a;");
                gridPane.add(imageView, 0, row);
                gridPane.add(textLabel, 1, row);
                row++;
            }
        }

        return gridPane;
    }

    /**
     * Chooses the receipt icon. Not requested gives the disabled icon, and requested with no
     * status gives orange. Otherwise all received gives green, some received green and orange,
     * none orange. Example: {a=true, b=false} has some_true but not all_true, so green and orange.
     * The empty check comes first because allMatch is true for an empty map.
     */
    private void ReadReadOnlyLesebestaetigung() {
        if (!m_is_read_only) {
            return;
        }

        ZenlatroIcon icon = Ui_MailEditor.LESE_DISABLED_ICON;
        m_lesebestaetigung_checked = m_ui.m_LesebestaetigungMenu.IsChecked();
        if (m_lesebestaetigung_checked) {
            Map<String, Boolean> zugestellt_map = new HashMap<>();
            if (m_ausgang_receipt_status != null) {
                zugestellt_map = m_ausgang_receipt_status.GetReceiptsReceivedMap();
            }
            Node gridBox = CreateGridBox(zugestellt_map);
            Tooltip lese_tooltip = new Tooltip();
            lese_tooltip.setGraphic(gridBox);
            lese_tooltip.setAutoHide(true);
            m_ui.m_LesebestaetigungButton.GetComponent().setTooltip(lese_tooltip);
            m_ui.m_LesebestaetigungButton.ConnectClicked(() -> {
                Point2D lese_point = m_ui.m_LesebestaetigungButton.GetComponent().localToScreen(15, 10);
                lese_tooltip.show(m_ui.m_LesebestaetigungButton.GetComponent(), lese_point.getX(), lese_point.getY());
            });

            boolean all_true = zugestellt_map.values().stream().allMatch(b -> b);
            boolean some_true = zugestellt_map.values().stream().anyMatch(b -> b);
            if (zugestellt_map.isEmpty()) {
                icon = Ui_MailEditor.LESE_SELECT_NOEDIT_ORANGE_ICON;
                m_ui.m_LesebestaetigungButton.SetHooverImage((Image) null);
                m_ui.m_LesebestaetigungButton.SetPressedImage((Image) null);
            }

            else if (all_true) {
                icon = Ui_MailEditor.LESE_SELECT_NOEDIT_GREEN_ICON;
            }
            else if (some_true) {
                icon = Ui_MailEditor.LESE_SELECT_NOEDIT_GREEN_ORANGE_ICON;
            }
            else {
                icon = Ui_MailEditor.LESE_SELECT_NOEDIT_ORANGE_ICON;
            }
        } else {
            Tooltip lese_tooltip = new Tooltip("Keine Lesebestätigung angefordert.");
            lese_tooltip.setAutoHide(true);
            m_ui.m_LesebestaetigungButton.GetComponent().setTooltip(lese_tooltip);

            m_ui.m_LesebestaetigungButton.ConnectClicked(() -> {
                Point2D lese_point = m_ui.m_LesebestaetigungButton.GetComponent().localToScreen(15, 10);
                lese_tooltip.show(m_ui.m_LesebestaetigungButton.GetComponent(), lese_point.getX(), lese_point.getY());
            });
        }
        m_ui.m_LesebestaetigungButton.SetImage(icon);
    }

    /**
     * Runs the contact lookup on the pool and passes the answer to OnPublicKeyCheck on completion.
     */
    private void CheckPublicKeyForRecipients() {
        ZenlatroFxRunnable<XMailKontaktAnfrageParam> mailadress_runner = new ZenlatroFxRunnable<XMailKontaktAnfrageParam>() {
            @Override
            public void run() {
                XMailKontaktAnfrageParam param = ReadMailAccounts();
                EmitFinished(param);
            }
        };
        mailadress_runner.ConnectFinished(this, "OnPublicKeyCheck()", XMailKontaktAnfrageParam.class);
        ZenlatroThreadPoolHelper.AddTask(mailadress_runner);

    }

    /**
     * Offers a corrected form from AsposeMailFunctions.FixEmailAddress, editable in a dialog. The
     * header field is read before the removal, because OnAddressLöschen takes the address out of
     * all three headers; that call needs m_current_address, which is set just before. The fixed
     * address is added back to its old field; an address in none of the fields is only removed.
     * Errors are only logged.
     */
    public void OnFixAddress(Object param) {
        try {
            MailViewerAddressParam address_param = (MailViewerAddressParam) param;
            String adresse = address_param.GetMailAddress().toString();
            String korrektur_vorschlag = AsposeMailFunctions.FixEmailAddress(adresse);
            AdresseKorrigierenDialog dialog = new AdresseKorrigierenDialog(adresse, korrektur_vorschlag);
            boolean is_to = m_message.getTo().containsItem(address_param.GetMailAddress());
            boolean is_cc = m_message.getCC().containsItem(address_param.GetMailAddress());
            boolean is_bcc = m_message.getBcc().containsItem(address_param.GetMailAddress());
            if (dialog.Exec(GetFXWindow()) == IWindowInterface.ReturnCode.ok) {
                MailAddress fixed_address = new MailAddress(dialog.GetKorrigierteAdresse());
                XMailKontaktUebernehmenParam fixed_param = new XMailKontaktUebernehmenParam(address_param.GetAddressUID(),
                        fixed_address.getAddress(),
                        fixed_address.getDisplayName());
                m_current_address= address_param;
                OnAddressLöschen();
                if(is_to) {
                    AddToAddress(fixed_param);
                } else if (is_cc) {
                    AddCCAddress(fixed_param);
                } else if (is_bcc) {
                    AddBCCAddress(fixed_param);
                }
            }
        } catch (Exception e) {
            LogHelper.Error("Fehler beim Korrigieren der Adresse", e);
        }
    }
}
