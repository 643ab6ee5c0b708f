/*
 * Shows one received mail read-only in a JavaFX window. ReadMailMessage fills the header links,
 * the attachment links and m_html_content from an Aspose MailMessage; OnMailOeffnen does the same
 * for the body only, from a local .eml file. LoadContent then renders that buffer through
 * m_webkit_helper, filtered by the image and plain-view menu flags. When the mail has a valid UID,
 * one combined queue request fetches contact, attachment and status data, and the answer fills
 * address UIDs, the person and call menus, attachment doc UIDs and the read-receipt and security
 * panels. Reply, forward, read-receipt, contact and attachment actions build parameter objects and
 * send them to the queue on pool threads, showing warnings on failure.
 */
package de.zenlatro.mailviewer.webkit;

import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;
import com.aspose.email.MailAddressCollection;
import com.aspose.email.MailMessage;
import com.aspose.email.system.collections.generic.IGenericEnumerator;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroDesktopHelper;
import de.zenlatro.core.helper.ZenlatroRunnable;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.AsposeMailFunctionsCore;
import de.zenlatro.core.helper.ClipboardHelper;
import de.zenlatro.core.helper.EmojiTransformer;
import de.zenlatro.core.helper.ExHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.ImageHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.MailHtmlHelperCore;
import de.zenlatro.core.helper.PhoneCallHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.message.MessageInfo;
import de.zenlatro.core.message.Modus;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.fx.control.MenuControl;
import de.zenlatro.fx.control.PopmenuControl;
import de.zenlatro.fx.control.PreviewControl;
import de.zenlatro.fx.helper.ZenlatroFxRunnable;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.helper.FxFileHelper;
import de.zenlatro.fx.util.ImageCache;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.fx.widget.base.FxHelper;
import de.zenlatro.fx.widget.base.IWindowInterface;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.helper.HtmlHelper;
import de.zenlatro.jpa.helper.ReceiptParam;
import de.zenlatro.jpa.helper.ZipPageableHelper;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAbsenderParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAddParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangShowParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailErstellenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailInformationParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam.XMailAddress;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktOeffnenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSaveParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailStartParam;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.MailAttachmentParam;
import de.zenlatro.mailviewer.EinstellungLokal;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.mailviewer.KontaktNeuDialog;
import de.zenlatro.mailviewer.MailViewerAddressParam;
import de.zenlatro.mailviewer.MailViewerAttachmentParam;
import de.zenlatro.mailviewer.MailViewerHelper;
import de.zenlatro.mailviewer.MailViewerPositionHelper;
import de.zenlatro.mailviewer.PrintJobHelper;
import de.zenlatro.mailviewer.helper.VorschauHelper;
import de.zenlatro.services.jms.mailviewer.MailViewerManager;

import java.awt.MouseInfo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

/**
 * Implements IMailViewer so outside callers can close, show, print or export the viewer and hand
 * it contact results. The viewer always reports itself as read-only.
 */
public class MailReader extends WindowBase implements IMailViewer
{
    /**
     * Every address shown in the header: the sender first, if there is one, then all To, CC and
     * BCC entries in that order. It drives the contact request, the matching of server results and
     * the choice of an own address as From.
     */
    List<MailViewerAddressParam>        m_mailadress_param_list        = new LinkedList<>();
    /**
     * To recipients only; reply-to-all copies each of them into the To list of the new mail.
     */
    List<MailViewerAddressParam>        m_mailadress_to_param_list     = new LinkedList<>();
    /**
     * CC recipients only; reply-to-all copies those not marked as own addresses into the CC list
     * of the new mail.
     */
    List<MailViewerAddressParam>        m_mailadress_cc_param_list     = new LinkedList<>();
    /**
     * One entry per mail attachment, in mail order. Each starts with a null doc UID and gets a
     * real one once a server answer reports a document for its CID.
     */
    List<MailViewerAttachmentParam>     m_attachment_param_list        = new LinkedList<>();

    Ui_MailReader                       m_ui                           = new Ui_MailReader();

    /**
     * The mail being shown. It is set by ReadMailMessage or OnMailOeffnen and read for the
     * subject, the print header and export, so those actions expect a mail to be loaded first.
     */
    private MailMessage                 m_message                      = null;
    /**
     * Body HTML before the image and plain-view filters. LoadContent re-filters it on every menu
     * change, while printing and full quoting use it unfiltered.
     */
    private final StringBuilder         m_html_content                 = new StringBuilder();
    private final boolean               m_is_modified                  = false;

    /**
     * Stays the null ID for mails without a server record. Every server action checks IsValid and
     * returns early, or returns a fallback result, while it is invalid.
     */
    private ZenlatroUID                  m_mail_uid                     = ZenlatroUID.NullID();
    private boolean                     m_is_closed                    = false;

    /**
     * Extra style handed to the frame builder together with the content; ReadMailMessage resets it
     * to empty for HTML mails.
     */
    private String                      m_style                        = "";
    /**
     * Address whose link was clicked last; the copy, take-over and open-person popup actions work
     * on this entry.
     */
    private MailViewerAddressParam      m_current_param                = null;
    /**
     * Attachment whose link was clicked last; the open, save and archive popup actions work on
     * this entry.
     */
    private MailViewerAttachmentParam   m_current_attachment           = null;
    /**
     * The sender entry, also held in m_mailadress_param_list. It is compared by identity (==) to
     * tell the sender apart from recipients when requests are built and answers are matched.
     */
    private MailViewerAddressParam      m_from_address                 = null;
    /**
     * Date and time texts of the mail, set once in ReadMailMessage and reused in the reply and
     * forward intro lines.
     */
    private String                      m_date                         = "";
    private String                      m_time                         = "";
    /**
     * Set once external images are allowed for this mail, either by the server status or by the
     * user. It makes sure the permission is sent to the server only the first time.
     */
    private boolean                     m_mail_allows_external_images  = false;

    /**
     * Preview page parts: the control draws a pageable into the scroll pane, and the helper builds
     * pageables from attachment files or from HTML.
     */
    PreviewControl                      m_preview_control              = null;
    ZipPageableHelper                   m_pageable_helper              = null;
    /**
     * Wraps the WebView. It loads the framed content, reports the selection and forwards link,
     * context, image and copy events to the callbacks set in InitWebView.
     */
    FroalaWebHelper                     m_webkit_helper                = new FroalaWebHelper();
    /**
     * Temp files written for nested mail attachments, keyed by object identity rather than equals,
     * so reopening the very same Attachment object reuses its file. clearTempFiles deletes them on
     * close.
     */
    IdentityHashMap<Attachment, File>   m_attachment_file_map          = new IdentityHashMap<>();

    /**
     * Format string for the link-check action. Its %s receives the link, URL-encoded as UTF-8, and
     * the resulting address is handed to the desktop to open.
     */
    String LINK_CHECK_CALL =  "https://nordvpn.com/de/link-checker/?url='%s'";

    /**
     * Builds the viewer in its own window. The steps match the Stage constructor except that
     * InitWindow is used instead of InitPrimaryWindow.
     */
    public MailReader() throws Exception
    {
        InitWindow(m_ui);

        InitDialog();
        InitWebView();

        InitVorschau();

        InitMailMenuListener();
    }

    /**
     * Ist keiner UID zugeordnet.
     * Die Funktion kann genutzt werden, um externe Mail darzustellen
     */
    public void InitNoMailUID()
    {
        // Puts the viewer into no-record mode; the UID is reset to the null ID so every server
        // guard below blocks.
        m_mail_uid = ZenlatroUID.NullID();
        // Reply, reply-all and forward need the server record, so their menus are disabled and
        // their toolbar buttons hidden; the read-receipt buttons and the person and call menus
        // follow.
        m_ui.m_MailAntwortParent.SetEnabled(false);
        m_ui.m_MailWeiterleitenParent.SetEnabled(false);
        m_ui.m_MailAntwortAlleParent.SetEnabled(false);
        m_ui.m_Weiter.SetVisible(false);
        m_ui.m_Antwort.SetVisible(false);
        m_ui.m_AntwortAlle.SetVisible(false);

        m_ui.m_LesebestaetigungSenden.SetEnabled(false);
        m_ui.m_LesebestaetigungIgnorieren.SetEnabled(false);

        m_ui.m_MenuAnzeigen.SetEnabled(false);
        m_ui.m_MenuAnrufen.SetEnabled(false);

        // A grey background and the title mark the window as showing a mail without a record.
        GetFXWindow().SetStyle("-fx-background-color: #D2D2D7;");
        SetFrameTitel("Externe Mail - Keine Zuordnung zu Zenlatro");
    }

    /**
     * Reagiert den Aufruf des Mail-Menü
     */
    public void InitMailMenuListener()
    {
        // The selection is read each time the mail menu opens, so the two quote-the-selection
        // reply items are enabled only while text is selected in the view.
        m_ui.GetMailMenu().setOnShowing(e ->
        {
            boolean is_selected = m_webkit_helper.IsSelectedText();

            m_ui.m_MenuAntwortAuswahl        .SetEnabled(is_selected);
            m_ui.m_MenuAntwortAlleAuswahl    .SetEnabled(is_selected);
        });
    }

    /**
     * Init Vorschau
     */
    private void InitVorschau()
    {
        m_ui.m_VorschauPane.SetConsumeIntersect(true)
                .SetConsumeIntersectCall((p, n) -> !(n instanceof ImageView) && !(n instanceof FlowPane));

        // A context request on the preview pane calls OnShowEditPane(Point2D), which switches the
        // stack back to the mail page.
        m_ui.m_VorschauPane.ConnectContext(this, "OnShowEditPane()", Point2D.class);

        m_pageable_helper = new ZipPageableHelper();

        m_preview_control = new PreviewControl((ScrollPane) m_ui.m_ScrollPane.GetComponent());

        // The empty pageable is set later on the FX thread, so the preview page starts blank.
        Platform.runLater(() -> m_preview_control.SetPageable(m_pageable_helper.GetEmptyPageable()));

        // The slider spans 200 to 1000 and starts at the value last stored in VorschauHelper.
        m_ui.m_VorschauSlider.SetRange(200, 1000);
        m_ui.m_VorschauSlider.ConnectSliderChanged(this, "OnRatioChanged", 1, 100);
        m_ui.m_VorschauSlider.SetValue(VorschauHelper.GetCurrentRange());

        // Applied once by hand, so the preview ratio matches the slider before any change event
        // has fired.
        OnRatioChanged(m_ui.m_VorschauSlider.GetValue());

        // The mail page is shown first; the preview page appears only through the attachment
        // preview callbacks.
        Platform.runLater(() -> ShowEditPane());
    }

    public void OnRatioChanged(Number ratio)
    {
        // Each change is also stored in VorschauHelper, so the next viewer's slider starts at the
        // same value.
        m_preview_control.SetRatio(ratio.doubleValue());
        VorschauHelper.SetCurrentRange(ratio);
    }

    /**
     * Same setup as the no-argument constructor, but the UI is placed into the given stage through
     * InitPrimaryWindow.
     */
    public MailReader(Stage stage) throws Exception
    {
        InitPrimaryWindow(m_ui, stage);
        InitDialog();
        InitWebView();

        InitVorschau();

        InitMailMenuListener();
    }

    private void InitDialog()
    {
        SetFrameTitel("E-Mail-Viewer");

        m_ui.m_SchliessenMenu.ConnectClicked(this, "OnMailSchliessen()");

        m_ui.m_Print.ConnectClicked(this, "OnMailPrint()");
        m_ui.m_DruckenMenu.ConnectClicked(this, "OnMailPrint()");

        // Images are on by default. External images start off until the menu, the cloud
        // placeholder or the server status turns them on.
        m_ui.m_MenuBilder.SetChecked(true);
        m_ui.m_MenuBilder.ConnectClicked(() -> OnBilderAnzeigen());
        m_ui.m_MenuExtBilder.ConnectClicked(() -> OnExterneBilderAnzeigen());
        m_ui.m_MenuEinfachAnsicht.ConnectClicked(() -> OnEinfacheAnsicht());

        // Menu items fix the quote mode. The toolbar buttons below use DYNAMIC, which quotes the
        // selection or, when nothing is selected, the whole body.
        m_ui.m_MenuAntwort.ConnectClicked(() -> OnMailAntwort(AntwortZitat.ALL));
        m_ui.m_MenuAntwortAuswahl.ConnectClicked(() -> OnMailAntwort(AntwortZitat.SELECTION));
        m_ui.m_MenuAntwortOhne.ConnectClicked(() -> OnMailAntwort(AntwortZitat.NONE));

        m_ui.m_MenuAntwortAlle.ConnectClicked(() -> OnMailAntwortAlle(AntwortZitat.ALL));
        m_ui.m_MenuAntwortAlleAuswahl.ConnectClicked(() -> OnMailAntwortAlle(AntwortZitat.SELECTION));
        m_ui.m_MenuAntwortAlleOhne.ConnectClicked(() -> OnMailAntwortAlle(AntwortZitat.NONE));

        // Forward items pair a quote mode with an attachment mode. Inline items quote the whole
        // body, EML items attach the mail itself, and each with/without pair decides whether
        // attachments go along. The two single items shown for mails without attachments always
        // pass ALL.
        m_ui.m_MenuWeiterleitenInlineMit.ConnectClicked(() -> OnMailWeiter(AntwortZitat.ALL, AnhangZitat.ALL));
        m_ui.m_MenuWeiterleitenInlineOhne.ConnectClicked(() -> OnMailWeiter(AntwortZitat.ALL, AnhangZitat.NONE));

        m_ui.m_MenuWeiterleitenEmlMit.ConnectClicked(() -> OnMailWeiter(AntwortZitat.EML, AnhangZitat.ALL));
        m_ui.m_MenuWeiterrleitenEmlOhne.ConnectClicked(() -> OnMailWeiter(AntwortZitat.EML, AnhangZitat.NONE));
        m_ui.m_MenuWeiterleitenInline.ConnectClicked(() -> OnMailWeiter(AntwortZitat.ALL, AnhangZitat.ALL));
        m_ui.m_MenuWeiterleitenEml.ConnectClicked(() -> OnMailWeiter(AntwortZitat.EML, AnhangZitat.ALL));

        // The person and call menus stay disabled until the contact answer fills them.
        m_ui.m_MenuAnzeigenPersonMenu.SetEnabled(false);
        m_ui.m_MenuAnrufen.SetEnabled(false);
        m_ui.m_MenuAnzeigenAkte.ConnectClicked(() -> OnEmailAkteZeigen());

        m_ui.m_Antwort.ConnectClicked(() -> OnMailAntwort(AntwortZitat.DYNAMIC));
        m_ui.m_AntwortAlle.ConnectClicked(() -> OnMailAntwortAlle(AntwortZitat.DYNAMIC));
        m_ui.m_Weiter.ConnectClicked(() -> OnMailWeiter(AntwortZitat.DYNAMIC, AnhangZitat.ALL));

        m_ui.m_MenuConfig.ConnectClicked(() -> OnMailviewerConfig());
        m_ui.m_LesebestaetigungSenden.ConnectClicked(this, "OnMailLesebestaetigung()");
        m_ui.m_LesebestaetigungIgnorieren.ConnectClicked(this, "OnKeineLesebestaetigung()");

        // Optional panels start collapsed. SetInvisible also zeroes their heights, so they take no
        // room until an address, an attachment or a server status shows them.
        SetInvisible((Region) m_ui.m_LesebestaetigungPanel.GetComponent());
        SetInvisible((Region) m_ui.m_CCPanel.GetComponent());
        SetInvisible((Region) m_ui.m_BCCPanel.GetComponent());
        SetInvisible((Region) m_ui.m_AnhangPane.GetComponent());

        m_ui.m_SignLabel.SetVisible(false);
        m_ui.m_EncryptLabel.SetVisible(false);

        GetFXWindow().ConnectExclusiveCloseButton(this, "OnClose()");
        GetFXWindow().ConnectExclusiveCloseButton(this, "OnMailSchliessen()");

        FxHelper.SetIcon(this, "mail64.png");
        SetLocationName("MailViewer");
        // The content box is bound to 99% of the stage width, and the stage cannot be made
        // narrower than 600.
        m_ui.GetContentVBox().maxWidthProperty().bind(GetFXWindow().GetStage().widthProperty().multiply(0.99));
        GetFXWindow().GetStage().setMinWidth(600);
    }

    private void OnMailviewerConfig()
    {
        try
        {
            // Opens the local settings; a failure shows an error dialog instead of propagating
            // into the menu handler.
            EinstellungLokal.StartNewInstance();
        }
        catch(Exception e)
        {
            FxMessageDialog.Error(e);
        }
    }

    private void InitWebView() throws Exception
    {
        // Connects the view's callbacks. Link clicks in read-only mode open a link popup,
        // link-check and link-info requests get their own handlers, and right clicks, cloud
        // placeholder clicks, image context requests and copy requests go to the handlers below.
        m_webkit_helper.InitWebView(m_ui.GetWebView(), null);

        m_webkit_helper.SetReadonlyLinkCall(link -> OnLinkCall(link));
        m_webkit_helper.SetLinkCheckCall(link -> CheckLink(link));
        m_webkit_helper.SetLinkInfoCall(link -> InfoLink(link));

        m_webkit_helper.SetContextCall(() -> OnContextCall());
        m_webkit_helper.SetExtImgClickCheckCall(() -> OnWolkeClicked());

        m_webkit_helper.SetImageContextCallback(img -> OnImageContextCall(img));
        m_webkit_helper.SetCopyCall(() -> OnMenuCopy());
    }

    private void OnImageContextCall(String img)
    {
        // An image string containing data-wolke is treated as the external-image placeholder, so
        // it offers reloading instead of copying.
        if (!img.contains("data-wolke"))
        {
            PopmenuControl popmenuControl = new PopmenuControl();
            popmenuControl.AddMenuItem("Bild kopieren", ()-> OnBildCopy(img));
            popmenuControl.ShowPopup(m_ui.GetWebView());
        }
        else
        {
            OnWolkeClicked();
        }
    }

    private void OnWolkeClicked()
    {
        // Nothing is offered when external images are already on.
        boolean is_ext_img = m_ui.m_MenuExtBilder.IsChecked();

        if (!is_ext_img)
        {
            PopmenuControl popmenuControl = new PopmenuControl();
            popmenuControl.AddMenuItem("Externe Bilder nachladen", () -> OnContextExterneBilderNachladen());
            popmenuControl.ShowPopup(m_ui.GetWebView());
        }
    }

    private void OnContextExterneBilderNachladen()
    {
        // The menu is checked first because OnExterneBilderAnzeigen acts only on the checked
        // state.
        m_ui.m_MenuExtBilder.SetChecked(true);
        OnExterneBilderAnzeigen();
    }

    /**
     * Aufruf wenn auf die Seite die rechte Maustaste gedrückt wird.
     */
    private void OnContextCall()
    {
        // The copy entry stays visible but is disabled when nothing is selected.
        boolean isSelectedText = m_webkit_helper.IsSelectedText();
        PopmenuControl popmenuControl = new PopmenuControl();
        popmenuControl.AddMenuItem("Kopieren", ()-> OnMenuCopy()).setDisable(!isSelectedText);
        popmenuControl.ShowPopup(m_ui.GetWebView());
    }

    private void OnLinkCall(String link)
    {
        // Both choices act on the link string as the view reported it; opening and copying then
        // run on pool threads.
        PopmenuControl popmenuControl = new PopmenuControl();
        popmenuControl.AddMenuItem("Link öffnen", ()-> OpenLink(link));
        popmenuControl.AddMenuItem("Link kopieren", ()-> CopyLink(link));
        popmenuControl.ShowPopup(m_ui.GetWebView());
    }

    /**
     * Kopieren
     */
    public void OnMenuCopy()
    {
        // The selection is read here on the calling thread; only the conversion and the clipboard
        // write go to the pool.
        String clip = m_webkit_helper.GetSelectedHtml();

        ZenlatroThreadPoolHelper.AddTask(() ->
        {
            // Both branches copy the same plain text. When the selection counts as basic HTML, the
            // HTML is stored alongside as rich content; otherwise only the plain text is placed.
            if (ClipboardHelper.IsBasicHtml(clip))
            {
                String plain = HtmlHelper.GetPlainText(clip);
                plain = HtmlHelper.UnconvertHtmlTags(plain);

                ClipboardHelper.CopyToClipboard(plain, clip);
            }
            else
            {
                String plain = HtmlHelper.GetPlainText(clip);
                plain = HtmlHelper.UnconvertHtmlTags(plain);

                ClipboardHelper.SetText(plain);
            }

        });
    }

    /**
     * Bild in die Zwischenablage
     */
    public void OnBildCopy(String img)
    {
        Platform.runLater(() ->
        {
            // Only an img tag carrying a data:image URI is decoded to a bitmap. If decoding yields
            // null, or the string is anything else, the markup itself is placed as HTML with empty
            // plain text.
            if (img.startsWith("<img") && img.contains("data:image/"))
            {
                BufferedImage image = MailHtmlHelperCore.GetImageFromBase64(img);

                if (image != null)
                {
                    ClipboardHelper.CopyImageToClipboard(image);
                    return;
                }
            }
            ClipboardHelper.CopyToClipboard("", img);
        });
    }

    /**
     * Linkadresse als Tooltip anzeigen
     * @param link
     */
    private void InfoLink(String link)
    {
        // The link is decoded and wrapped at 50 characters with newlines, so a long URL fits into
        // the tooltip label as several short lines.
        link = HtmlHelperCore.DecodeLink(link);
        link = StringHelper.Umbruch(link, 50, "\n");

        WebView webView = m_ui.GetWebView();
        // Pointer position in screen coordinates, taken now, so the popup appears where the mouse
        // was when the info was requested.
        double mouseX = MouseInfo.getPointerInfo().getLocation().getX();
        double mouseY = MouseInfo.getPointerInfo().getLocation().getY();

        Popup popup = new Popup();
        Label label = new Label(link);
        label.setStyle("-fx-background-color: white; -fx-background-radius: 6px;-fx-border-radius:6px; -fx-border-color: #f0f0f0; -fx-padding: 10px;-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.5), 12, 0, 2, 2);");
        popup.getContent().add(label);
        popup.setAutoHide(true);

        // The popup is shown after 0.1 seconds. It hides on focus loss through auto-hide or on the
        // next click in the scene, whose click handler is replaced by this one.
        PauseTransition delay = new PauseTransition(Duration.seconds(0.1));
        delay.setOnFinished(event ->
        {
            popup.show(webView.getScene().getWindow(), mouseX, mouseY);
            webView.getScene().setOnMouseClicked(e -> popup.hide());
        });
        delay.play();
    }

    /**
     * Link prüfen
     * @param link
     */
    private void CheckLink(String link)
    {
        // The link is URL-encoded as UTF-8 before it goes into the format string; for example a
        // space becomes + and a colon %3A. Opening runs in the pool and errors are only logged.
        String url = StringHelper.Format(LINK_CHECK_CALL, URLEncoder.encode(link, StandardCharsets.UTF_8));
        ZenlatroThreadPoolHelper.AddTask(() -> ZenlatroDesktopHelper.Open(url), ex -> LogHelper.Error(ex));
    }

    /**
     * Link öffnen
     * @param link
     */
    private void OpenLink(String link)
    {
        // The desktop opens the link on a pool thread; errors are only logged, not shown.
        ZenlatroThreadPoolHelper.AddTask(() -> ZenlatroDesktopHelper.Open(link), ex -> LogHelper.Error(ex));
    }

    /**
     * Link kopieren
     * @param link
     */
    private void CopyLink(String link)
    {
        // Only plain text is placed, on a pool thread; errors are logged.
        ZenlatroThreadPoolHelper.AddTask(() -> ClipboardHelper.SetText(link), ex -> LogHelper.Error(ex));
    }

    /**
     * Öffnet einen Dateiauswahldialog zur Auswahl einer Mail-Datei.
     */
    public void OnMailOeffnen()
    {
        // The buffer is cleared before the dialog, so even a cancelled choice leaves an empty body
        // for later reloads.
        m_html_content.setLength(0);
        String filename = FxFileHelper.GetOpenFileName(GetFXWindow(), "", "Bitte Mail auswählen", new String[] { "eml" });

        // An empty name means the dialog was cancelled.
        if (!filename.isEmpty())
        {
            ZenlatroFxRunnable<Object> runner = new ZenlatroFxRunnable<Object>()
            {
                @Override
                public void run()
                {
                    // Loading and rendering the chosen .eml run on a pool thread. This path only
                    // fills the body: it builds no header links, no attachment links and sends no
                    // server request.
                    m_message = MailMessage.load(filename);

                    SetContent(AsposeMailFunctions.GetHtmlBrowserContent(m_message));

                    LoadContent();
                }
            };

            ZenlatroThreadPoolHelper.AddTask(runner);
        }
    }

    @Override
    public void ReloadContent()
    {
        LoadContent();
    }

    @Override
    public void ReloadTextbau()
    {
    }

    /**
     * Lädt Inhalt
     */
    public void LoadContent()
    {
        try
        {
            // The HTML is built on the calling thread from the current menu flags; only loading
            // into the view is deferred to the FX thread. Errors while building show an error
            // dialog.
            String html = GetHtmlWithFroalaFrame();

            Platform.runLater(() ->
            {
                // Read-only is set again before every load.
                m_webkit_helper.SetReadOnly(true);
                m_webkit_helper.LoadContent(html);
            });
        }
        catch(Exception e)
        {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * Bereinigt Mailcontent und gibt FroalaFrame
     * @return
     */
    private String GetHtmlWithFroalaFrame() throws Exception
    {
        // Plain view wins over both image flags. Otherwise, with images unchecked every img tag is
        // removed, and with images checked but external images unchecked, external sources become
        // the cloud placeholder. Example: images on and external off gives placeholders; both on
        // passes the content unchanged.
        boolean bilder_anzeigen = m_ui.m_MenuBilder.IsChecked();
        boolean externe_bilder_anzeigen = m_ui.m_MenuExtBilder.IsChecked();
        boolean einfache_ansicht = m_ui.m_MenuEinfachAnsicht.IsChecked();

        String html_content = m_html_content.toString();

        if (einfache_ansicht)
        {
            html_content = MailHtmlHelperCore.GetEinfacheAnsicht(html_content);
        }
        else
        {
            if (!bilder_anzeigen)
            {
                html_content = MailHtmlHelperCore.RemoveAllImgTags(html_content);
            }
            else if (!externe_bilder_anzeigen)
            {
                html_content = MailHtmlHelperCore.ReplaceExternalImgSrcWithWolke(html_content);
            }
        }

        return FroalaMailHelper.GetReadMailHtmlFrame(html_content, m_style);
    }

    /**
     * Setzt den Inhalt
     * @param content
     */
    private void SetContent(String content)
    {
        m_html_content.setLength(0);

        // For example a body with <div contenteditable="true"> is stored with
        // contenteditable="false", so the shown mail cannot be edited in the view. Only this exact
        // spelling is replaced.
        if (content.contains("contenteditable=\"true\""))
        {
            content = content.replace("contenteditable=\"true\"", "contenteditable=\"false\"");
        }

        m_html_content.append(content);
    }

    /**
     * Aufruf des Menu "Bilder anzeigen".
     * Wenn die Bilder nicht angezeigt werden dann werden die externen Bilder auch nicht angezeigt
     */
    public void OnBilderAnzeigen()
    {
        // Turning images off also turns external images off, so both checks stay consistent with
        // what GetHtmlWithFroalaFrame renders.
        if (!m_ui.m_MenuBilder.IsChecked())
        {
            m_ui.m_MenuExtBilder.SetChecked(false);
        }

        LoadContent();
    }

    /**
     * Aufruf des Menu "Externe Bilder anzeigen".
     * Wenn externe Bilder angezeigt werden, dann muss der Server aufgerufen werden, um die Anzeige für die Mail
     * zu erlauben
     */
    public void OnExterneBilderAnzeigen()
    {
        // Turning external images on implies images on. The server is told only the first time for
        // this mail, and SendAllowExternalImages itself returns early without a mail UID.
        if (m_ui.m_MenuExtBilder.IsChecked())
        {
            m_ui.m_MenuBilder.SetChecked(true);

            if (!m_mail_allows_external_images)
            {
                m_mail_allows_external_images = true;
                SendAllowExternalImages();
            }
        }

        LoadContent();
    }

    /**
     * Aufruf zur Erzwingung der einfachen Ansicht. Es werden alle Bilder unabhängig von den gesetzten
     * Bilder-Flags nicht anzeigt
     */
    private void OnEinfacheAnsicht()
    {
        // The image menus are disabled while plain view is on, because plain view ignores both
        // flags.
        boolean einfache_ansicht = m_ui.m_MenuEinfachAnsicht.IsChecked();

        m_ui.m_MenuBilder.SetEnabled(!einfache_ansicht);
        m_ui.m_MenuExtBilder.SetEnabled(!einfache_ansicht);

        LoadContent();
    }

    /**
     * Schließen
     */
    public void OnMailSchliessen()
    {
        OnClose();
    }

    @Override
    public void OnClose()
    {
        // The base window closes first, then the view helper and the temp files of opened nested
        // mails; m_is_closed is what IsClosed reports afterwards.
        super.OnClose();

        m_webkit_helper.Close();
        clearTempFiles();
        m_is_closed = true;
    }

    public void clearTempFiles()
    {
        // Lösche bereits erzeugte TempFiles
        for (File tempFile : m_attachment_file_map.values())
        {
            if (tempFile.exists())
            {
                tempFile.delete();
            }
        }
        m_attachment_file_map.clear();
    }

    private void OnShow()
    {
        // Brings the stage to the front; used by ShowDoc and when a contact answer belongs to this
        // mail.
        GetFXWindow().GetStage().toFront();
    }

    /**
     * Startet den Druckdialog für den Mail-Inhalt.
     */
    public void OnMailPrint()
    {
        // The print dialog gets the unfiltered body with the mail header inserted, not what the
        // view currently shows.
        PrintJobHelper helper = new PrintJobHelper(GetPrintContent(), this);
        helper.StartPrintDialog();
    }

    /**
     * Ermittelt Mail-Inhalt für Drucken
     * @return
     */
    private String GetPrintContent()
    {
        // Works on a copy, so inserting the header leaves m_html_content unchanged.
        StringBuilder print_content = new StringBuilder(m_html_content);

        String header = AsposeMailFunctions.GetHtmlHeader(m_message);

        // The header goes right after the '>' that closes the first <body tag. For "<body
        // class=x>" end_pos is the index of that '>', and the header starts one character later.
        int body_pos = print_content.indexOf("<body");
        int end_pos = print_content.indexOf(">", body_pos + 1);

        print_content.insert(end_pos + 1, header);

        return print_content.toString();
    }

    @Override
    public void FreeDoc()
    {
        System.out.println("free");
    }

    @Override
    public void CloseDoc()
    {
        // Interface calls are passed through FxBasic.Run because they touch the window.
        FxBasic.Run(this::OnClose);
    }

    @Override
    public void ShowDoc()
    {
        FxBasic.Run(this::OnShow);
    }

    @Override
    public void StartDoc()
    {
        // Showing the window is deferred to the FX thread.
        Platform.runLater(() -> Show());
    }

    /**
     * Einstellungen lesen
     */
    @Override
    public void ReadConfigSize()
    {
        // The saved size is applied first, then MailViewerPositionHelper checks the stored
        // location.
        super.ReadConfigSize();

        MailViewerPositionHelper.CheckLocationPos(this);
    }

    @Override
    public void ExportDoc(String file_path)
    {
        // Saves the held message as .eml at the given path; a failure shows an error dialog.
        ExHelper.Execute(() -> AsposeMailFunctions.SaveMessageToEml(m_message, new File(file_path)), FxMessageDialog::Error);
    }

    @Override
    public boolean IsModified()
    {
        return m_is_modified;
    }

    @Override
    public boolean IsReadOnly()
    {
        return true;
    }

    @Override
    public void SaveDoc()
    {
        System.out.println("save");
    }

    @Override
    public void InsertString(String text)
    {
        System.out.println("insert string");
    }

    @Override
    public void PrintDoc()
    {
        FxBasic.Run(this::OnMailPrint);
    }

    @Override
    public void SetMailUid(ZenlatroUID uid)
    {
        // Must be set before ReadMailMessage, whose last step chooses between the server request
        // and no-record mode by this UID.
        m_mail_uid = uid;
    }

    @Override
    public void ReadMailMessage(MailMessage mailmessage)
    {
        // Starts each mail with an empty body buffer.
        m_html_content.setLength(0);
        m_message = mailmessage;

        // Attachments get unique content IDs before any attachment entry is built, since server
        // answers are matched back to attachment links by these CIDs.
        AsposeMailFunctions.CreateUniqueCID_ForAttachments(mailmessage);

        // The sender is added first, so it heads m_mailadress_param_list and m_from_address is set
        // before the contact request is built. A mail with neither From nor Sender gets no sender
        // entry, and replies to the sender are refused later.
        MailAddress from_or_sender = AsposeMailFunctions.GetFromOrSender(m_message);
        if (from_or_sender != null)
        {
            SetMailAbsender(from_or_sender);
        }

        m_ui.m_SubjectLabel.SetText(StringHelper.GetText(m_message.getSubject()));

        Date mail_date = m_message.getLocalDate();

        m_date = StringHelper.datum_ohne_zeit(mail_date);
        m_time = StringHelper.zeit_ohne_datum(mail_date);

        // With date text d and time text t the label reads "d - t Uhr".
        String date_time = m_date + " - " + m_time + " Uhr";

        m_ui.m_DatumLabel.SetText(date_time);

        MailAddressCollection address_to_list = m_message.getTo();

        // The Aspose collections are walked with their own enumerators; each address becomes a
        // hyperlink in its row and an entry in the address lists.
        for (IGenericEnumerator to_enumerator = address_to_list.iterator(); to_enumerator.hasNext();)
        {
            MailAddress mailAddress = (MailAddress) to_enumerator.next();
            AddToAddress(mailAddress);
        }

        MailAddressCollection address_cc_list = m_message.getCC();

        for (IGenericEnumerator cc_enumerator = address_cc_list.iterator(); cc_enumerator.hasNext();)
        {
            MailAddress mailAddress = (MailAddress) cc_enumerator.next();
            AddCCAddress(mailAddress);
        }

        MailAddressCollection address_bcc_list = m_message.getBcc();

        for (IGenericEnumerator bcc_enumerator = address_bcc_list.iterator(); bcc_enumerator.hasNext();)
        {
            MailAddress mailAddress = (MailAddress) bcc_enumerator.next();
            AddBCCAddress(mailAddress);
        }

        // The flag becomes true on the first attachment; each attachment also gets its own link in
        // the attachment pane.
        boolean has_attachments = false;
        for (IGenericEnumerator attachment_enumerator = mailmessage.getAttachments().iterator(); attachment_enumerator.hasNext();)
        {
            Attachment attachment = (Attachment) attachment_enumerator.next();
            AddAttachment(attachment);
            has_attachments = true;
        }

        // With attachments, the forward menus offer submenus choosing with or without attachments;
        // without attachments, the two single inline and EML items appear instead.
        m_ui.m_MenuWeiterInlineMenu.SetVisible(has_attachments);
        m_ui.m_MenuWeiterEmlMenu.SetVisible(has_attachments);

        m_ui.m_MenuWeiterleitenInline.SetVisible(!has_attachments);
        m_ui.m_MenuWeiterleitenEml.SetVisible(!has_attachments);

        // HTML bodies are fetched for the browser, cleaned, stripped of their table frame and
        // emoji-converted. Plain-text bodies are converted to HTML, emoji-converted, extended with
        // inline attachments and then cleaned.
        if (m_message.isBodyHtml())
        {
            String html = AsposeMailFunctionsCore.GetHtmlBrowserContent(m_message, true);
            String html_content = MailHtmlHelperCore.GetCleanHtmlContent(html);
            String html_content_without_table = MailHtmlHelperCore.GetContentWithoutTableFrame(html_content);

            m_style = "";

            String html_content_with_emojis = EmojiTransformer.UtfEmojiToFroalaEmoji(html_content_without_table);

            SetContent(html_content_with_emojis);
        }
        else {
            String text = m_message.getBody();

            String html_text = MailHtmlHelperCore.GetHtmlFromMailPlaintext(text);

            String text_with_emojis = EmojiTransformer.UtfEmojiToFroalaEmoji(html_text);

            // Inline attachments are appended only on this plain-text path.
            String text_with_inline_attachments = processInlineAttachments(m_message, text_with_emojis);

            SetContent(MailHtmlHelperCore.GetDecodedCleanContent(text_with_inline_attachments));
        }

        // With a valid UID the server request ends in LoadContent; otherwise the viewer switches
        // to no-record mode and renders right away.
        if (m_mail_uid.IsValid())
        {
            ReadStartParam();
        }
        else
        {
            InitNoMailUID();
            LoadContent();
        }
    }

    /**
     * Mail-Adressen, Attachments und ob externe Bilder auslesen/.
     * Die Information werden in einem Aufruf gesendet
     */
    private void ReadStartParam()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        // The receipt and security panels are taken out of layout until OnInformation decides from
        // the answer whether they are shown.
        m_ui.m_LesebestaetigungPanel.GetComponent().setManaged(false);
        m_ui.m_LesebestaetigungSenden.GetComponent().setManaged(false);
        m_ui.m_LesebestaetigungIgnorieren.GetComponent().setManaged(false);

        m_ui.m_SicherheitPanel.GetComponent().setManaged(false);
        m_ui.m_SicherheitPanel.SetVisible(false);

        MailAddress from_or_sender = AsposeMailFunctions.GetFromOrSender(m_message);

        // Attachments, addresses and status go in one request. The info part is null when the mail
        // has no sender.
        XMailStartParam startParam = new XMailStartParam(GetMailAnhangAnfrage(),
                                                         GetMailAddressenAnfrage(),
                                                         GetInfoParam(from_or_sender));

        // The latch is opened by the FX-thread handler once the answer is applied, so the content
        // load below waits for the status, for example the external-image permission.
        CountDownLatch wait_latch_for_content = new CountDownLatch(1);

        ZenlatroRunnable startparam_runner = new ZenlatroRunnable()
        {
            @Override
            public void run()
            {
                try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(),
                                                                             MessageParam.QueueZenlatroClientResponse()))
                {
                    // Waits for the reply with a limit of 6000, in the unit XSessionHelper uses. A
                    // null reply returns without counting down, so the caller's wait ends only
                    // through its timeout.
                    XMailStartParam return_param = (XMailStartParam) session.SendObjectAndWaitForReturn(startParam, 6000);

                    if(return_param == null)
                    {
                        return;
                    }

                    // The answer is applied on the FX thread: contacts first, then attachments,
                    // then the status.
                    Platform.runLater(() ->
                    {
                        OnMailadresseAnfrage(return_param.get_kontakt_anfrage());
                        OnAttachmentAnfrage(return_param.get_anhang_anfrage());
                        OnInformation(return_param.get_information());

                        wait_latch_for_content.countDown();
                    });
                }
                catch (Exception e)
                {
                    FxMessageDialog.Error(e);
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(startparam_runner);

        // Waits at most 5 seconds. On timeout, null reply or error the content still loads with
        // the current flags; an answer that arrives later still updates menus and panels but does
        // not reload the content.
        ExHelper.Execute(() -> wait_latch_for_content.await(5, TimeUnit.SECONDS));

        LoadContent();
    }

    private void OnInformation(XMailInformationParam information)
    {
        // A server permission checks the menu and sets the flag, so SendAllowExternalImages is not
        // sent again for this mail.
        if (information.IsExternalImages())
        {
            m_ui.m_MenuExtBilder.SetChecked(true);
            m_mail_allows_external_images = true;
        }

        boolean vbox_layout = false;

        // A receipt request shows the panel. REQUESTED shows the send and ignore buttons, SENT and
        // IGNORED show a status text and hide them, and any other status leaves the buttons as
        // they are.
        if (information.IsEingangReceiptRequest())
        {
            m_ui.m_LesebestaetigungPanel.SetVisible(true);
            m_ui.m_LesebestaetigungPanel.GetComponent().setManaged(true);

            ReceiptParam status = information.GetEingangReceiptStatus();

            if (status.GetInfo().GetStatus() == ReceiptParam.ReceiptStatus.REQUESTED)
            {
                m_ui.m_LesebestaetigungSenden.SetVisible(true);
                m_ui.m_LesebestaetigungIgnorieren.SetVisible(true);

                m_ui.m_LesebestaetigungSenden.GetComponent().setManaged(true);
                m_ui.m_LesebestaetigungIgnorieren.GetComponent().setManaged(true);
            }
            else if (status.GetInfo().GetStatus() == ReceiptParam.ReceiptStatus.SENT)
            {
                m_ui.m_LesebestaetigungMeldung.SetText("Lesebestätigung bestätigt");
                m_ui.m_LesebestaetigungSenden.SetVisible(false);
                m_ui.m_LesebestaetigungIgnorieren.SetVisible(false);
            }
            else if (status.GetInfo().GetStatus() == ReceiptParam.ReceiptStatus.IGNORED)
            {
                m_ui.m_LesebestaetigungMeldung.SetText("Lesebestätigung ignoriert");
                m_ui.m_LesebestaetigungSenden.SetVisible(false);
                m_ui.m_LesebestaetigungIgnorieren.SetVisible(false);
            }

            ((HBox) m_ui.m_LesebestaetigungPanel.GetComponent()).requestLayout();
            // The toolbar is re-laid out only when a panel was shown.
            vbox_layout = true;
        }

        boolean is_signieren = information.IsSignieren();
        boolean is_encrypt = information.IsVerschluesseln();
        boolean is_valid = information.IsSignatureValid();

        // The panel is shown when signing, encryption or a valid signature is reported;
        // SetMailInformation then collapses it again unless the mail is encrypted or signed.
        if (is_signieren || is_encrypt || is_valid)
        {
            m_ui.m_SicherheitPanel.SetVisible(true);
            m_ui.m_SicherheitPanel.GetComponent().setManaged(true);
            vbox_layout = true;
        }

        SetMailInformation(is_encrypt, is_signieren, is_valid);

        if (vbox_layout)
        {
            ((VBox) m_ui.m_Toolbar.GetComponent()).requestLayout();
        }
    }

    /**
     * GetInfoParam
     * @param mail_address
     */
    private XMailInformationParam GetInfoParam(MailAddress mail_address)
    {
        // Without a sender there is no info part in the start request.
        if (mail_address == null)
        {
            return null;
        }
        // The info carries the sender address and this mail's UID.
        return new XMailInformationParam(mail_address.getAddress()).SetMailUID(m_mail_uid);
    }

    /**
     * Die Inline-Attachments, die nicht über einen CID-Ref auf einem Bild-Tag verfügen,
     * werden als Inhalt an die Mail gehängt.
     * @param mailmessage
     * @param html_content
     * @return
     */
    private String processInlineAttachments(MailMessage mailmessage, String html_content)
    {
        // Parsed so new content can be appended to the end of the body.
        Document doc = Jsoup.parse(html_content);

        // Ohne Dokument bleibt der Originalinhalt
        if (doc == null)
        {
            return html_content;
        }

        // Ohne Body bleibt der Originalinhalt
        if (doc.body() == null)
        {
            return html_content;
        }

        boolean inline_attachment_added = false;

        for (IGenericEnumerator enumerator = mailmessage.getAttachments().iterator(); enumerator.hasNext();)
        {
            Attachment attachment = (Attachment) enumerator.next();

            String media_type = attachment.getContentType().getMediaType();

            boolean inline = attachment.getContentDisposition().getInline();

            // Only inline attachments whose media type names png, jpg or jpeg are embedded as
            // images; for example image/gif, or a non-inline image/png, is skipped.
            if (inline && media_type.contains("image") && (media_type.contains("png") || media_type.contains("jpg") || media_type.contains("jpeg")))
            {
                try
                {
                    BufferedImage image = ImageIO.read(attachment.getContentStream());

                    BufferedImage resizedimage = image;

                    // Images wider than 800 pixels are scaled down: a 1600-pixel image gives scale
                    // 0.5 and ends up 800 wide. Narrower images keep their size.
                    if (image.getWidth() > 800)
                    {
                        float scale = 800f / image.getWidth();
                        resizedimage = ImageHelper.ScaleImage(image, scale);
                    }

                    StringBuilder img_data = new StringBuilder(10000);

                    // Media types naming png are encoded as png; every other accepted type is
                    // encoded as jpg.
                    String image_format = media_type.contains("png") ? "png" : "jpg";

                    img_data.append(StringHelper.Format("<img src=\"data:image/%s;base64,", image_format));
                    img_data.append(ImageHelper.ImgToBase64String(resizedimage, image_format));
                    img_data.append("\">");

                    // The file name is shown small and italic above the image, HTML-escaped; a
                    // null name appears as the text "null".
                    String image_html_content = "<p/><i><small>" + Entities.escape(String.valueOf(attachment.getContentDisposition().getFileName())) + "</small></i><br/>";
                    image_html_content += img_data + "<br/>";

                    doc.body().append(image_html_content);

                    inline_attachment_added = true;
                }
                catch (Exception e)
                {
                    // A failing image is logged and skipped; the remaining attachments are still
                    // processed.
                    LogHelper.LogError("Inline Attachment vom Typ image/* kann nicht dargestellt werden");
                    LogHelper.Error(e);
                }
            }
            else if (inline && media_type.equals("text/plain"))
            {
                try
                {
                    // Decoded with the charset from the attachment's content type, then escaped
                    // and wrapped in a paragraph.
                    String content = new String(attachment.getContentStream().readAllBytes(), attachment.getContentType().getCharSet());

                    String text_html_content = "<p>";
                    text_html_content += Entities.escape(content);
                    text_html_content += "</p>";

                    doc.body().append(text_html_content);
                    inline_attachment_added = true;
                }
                catch (IOException e)
                {
                    LogHelper.LogError("Inline Attachment vom Typ text/plain kann nicht dargestellt werden");
                    LogHelper.Error(e);
                }
            }
        }

        // Only when something was added is the body's inner HTML returned, so anything outside the
        // body is dropped in that case; otherwise the input comes back unchanged.
        if (inline_attachment_added)
        {
            return doc.body().html();
        }

        return html_content;
    }

    /**
     * Mail-Konten prüfen (Blocking)
     */
    public XMailKontaktAnfrageParam ReadMailAccounts()
    {
        // Blocks the caller until the server answers or the wait runs out, and returns null on any
        // error.
        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(),
                                                                     MessageParam.QueueZenlatroClientResponse()))
        {
            return (XMailKontaktAnfrageParam) session.SendObjectAndWaitForReturn(GetMailAddressenAnfrage(), 6000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
        }

        return null;
    }

    /**
     * Erlaubt Öffnung externe Bilder für diese Mail
     */
    private void SendAllowExternalImages()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        // Marks the mail as incoming with external images allowed; the message is sent without
        // waiting for a reply.
        XMailSaveParam saveParam = new XMailSaveParam(m_mail_uid).SetEingangsMail(true);
        saveParam.SetExternalImages(true);

        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient()))
        {
            session.SendObjectWithoutWait(saveParam, 3000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
        }
    }

    /**
     * Anhänge speichern
     */
    private XMailAnhangAddParam SaveAttachments(XMailAnhangAddParam param)
    {
        // Waits for the saved-attachment answer with a limit of 10000; on error null is returned,
        // and OnAttachmentAdd ignores null, so no link changes.
        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(),
                                                                     MessageParam.QueueZenlatroClientResponse()))
        {
            return (XMailAnhangAddParam) session.SendObjectAndWaitForReturn(param, 10000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
        }

        return null;
    }

    /**
     * Anhänge darstellen
     */
    private void ShowAttachments(XMailAnhangShowParam param)
    {
        // Sent without waiting for a reply; nothing is sent for no-record mails.
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient()))
        {
            session.SendObjectWithoutWait(param, 2000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
        }
    }

    /**
     * Eine Mailadresse wurde uebernommen
     */
    private void SaveKontakt(XMailKontaktUebernehmenParam param)
    {
        // Sent without waiting; the updated contact arrives later through KontaktUebernehmen.
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient()))
        {
            session.SendObjectWithoutWait(param, 6000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
        }
    }

    /**
     * OpenPerson
     * @param param
     *
     * @return
     */
    public XMailKontaktOeffnenParam OpenPerson(XMailKontaktOeffnenParam param)
    {
        // Without a UID, or on error, an unsuccessful result with the null ID comes back, so the
        // caller always has an object to test.
        if (!m_mail_uid.IsValid())
        {
            return new XMailKontaktOeffnenParam(ZenlatroUID.NullID(), false);
        }

        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(),
                                                                     MessageParam.QueueZenlatroClientResponse()))
        {
            return (XMailKontaktOeffnenParam) session.SendObjectAndWaitForReturn(param, 6000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
        }

        return new XMailKontaktOeffnenParam(ZenlatroUID.NullID(), false);
    }

    /**
     * MailErstellen
     * @param param
     *
     * @return
     */
    public XMailErstellenParam MailErstellen(XMailErstellenParam param)
    {
        // Without a UID the param is returned as passed in. On an exception its error text is set,
        // which callers show in their warning.
        if (!m_mail_uid.IsValid())
        {
            return param;
        }

        try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(),
                                                                     MessageParam.QueueZenlatroClientResponse()))
        {
            return (XMailErstellenParam) session.SendObjectAndWaitForReturn(param, 12000);
        }
        catch (Exception e)
        {
            LogHelper.Error(e);
            param.SetError(e.getLocalizedMessage());
        }

        return param;
    }

    /**
     * Es wird eine Anfrage für alle Mailadressen erzeugt
     * @return
     */
    private XMailKontaktAnfrageParam GetMailAddressenAnfrage()
    {
        // The entry identical to m_from_address goes into the sender list; all others, BCC
        // included, go into the recipient list.
        XMailKontaktAnfrageParam anfrage = new XMailKontaktAnfrageParam();

        for (MailViewerAddressParam mail_address_param : m_mailadress_param_list)
        {
            if (mail_address_param == m_from_address)
            {
                anfrage.AddMailSenderAddress(mail_address_param.GetMailAddress());
            }
            else
            {
                anfrage.AddMailEmpfängerAddress(mail_address_param.GetMailAddress());
            }
        }

        return anfrage;
    }

    /**
     * Es wird eine Anfrage für alle Anhänge erzeugt
     * @return
     */
    private XMailAnhangAnfrageParam GetMailAnhangAnfrage()
    {
        // Asks for the attachment documents of this mail by its UID; the answer is matched to
        // attachment links by CID.
        return new XMailAnhangAnfrageParam(m_mail_uid, true);
    }

    private Collection<MailAttachmentParam> ConvertAttachmentList(Collection<MailViewerAttachmentParam> viewer_param_list)
    {
        List<MailAttachmentParam> anlage_list = new LinkedList<>();

        for (MailViewerAttachmentParam anhang_param : viewer_param_list)
        {
            anlage_list.add(ConvertAttachment(anhang_param));
        }
        return anlage_list;
    }

    /**
     * MailAttachmentParam erzeugen
     * @param anhang_param
     * @return
     */
    private MailAttachmentParam ConvertAttachment(MailViewerAttachmentParam anhang_param)
    {
        // The CID set by CreateUniqueCID_ForAttachments is the key the server answers with. The
        // temp file must be exported beforehand, as the archive actions do.
        String content_id = anhang_param.GetAttachment().getContentId();

        MailAttachmentParam attachment = new MailAttachmentParam(m_mail_uid, content_id);
        attachment.SetName(anhang_param.GetAttachment().getName());
        attachment.SetTempFile(anhang_param.m_temp_file);

        return attachment;
    }

    /**
     * Antwort der Mailadresse-Abfrage
     * @param param
     */
    private void SetMailAddressenAnfrageErgebnis(XMailKontaktAnfrageParam param)
    {
        // Two lookup maps for recipients, built with the display flag on and off: one keyed by the
        // display form, one by the plain address.
        HashMap<String, XMailAddress> to_displayname_address_map = XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetEmpfängerMailAddressList(), true);
        HashMap<String, XMailAddress> to_name_address_map        = XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetEmpfängerMailAddressList(), false);

        // Only recipients are matched here; the sender is matched later against the sender list.
        for (MailViewerAddressParam mail_address_param : m_mailadress_param_list)
        {
            if (mail_address_param != m_from_address)
            {
                CheckMailViewerAddressParam(to_displayname_address_map, to_name_address_map, mail_address_param);
            }
        }

        boolean is_empfänger = false;
        boolean is_phone = false;

        // Besitzt Adresse Addressuid und Telefonnummer
        m_ui.m_MenuAnzeigenPersonMenu.ClearItemsAndDisconnect();
        m_ui.m_MenuAnrufen.ClearItemsAndDisconnect();

        List<XMailAddress> address_list = new LinkedList<>(param.GetEmpfängerMailAddressList());
        address_list.addAll(param.GetSenderMailAddressList());

        // Each address with a valid UID gets a person entry, and each address with phones gets a
        // submenu listing its numbers with a Mobil or Festnetz prefix.
        for (XMailAddress adress : address_list)
        {
            if (adress.GetAddressUID().IsValid())
            {
                m_ui.m_MenuAnzeigenPersonMenu.Append(adress.get_real_name(), () -> OnAdressPersonOeffnen(adress.GetAddressUID()));
                is_empfänger = true;
            }

            Map<String, Boolean> phones = adress.GetPhones(3);

            if(phones.size()>0)
            {
                is_phone = true;

                MenuControl sub_item = m_ui.m_MenuAnrufen.AppendSubMenu(adress.get_real_name());

                for (String phone : phones.keySet())
                {
                    boolean mobil = phones.get(phone);
                    String prefix = mobil ? "Mobil: " : "Festnetz: ";
                    sub_item.Append(prefix + phone, ()-> CallPhone(phone));
                }
            }
        }

        // Each menu is enabled only if at least one entry was added to it.
        m_ui.m_MenuAnzeigenPersonMenu.SetEnabled(is_empfänger);
        m_ui.m_MenuAnrufen.SetEnabled(is_phone);

        HashMap<String, XMailAddress> from_displayname_address_map = XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetSenderMailAddressList(), true);
        HashMap<String, XMailAddress> from_name_address_map        = XMailKontaktAnfrageParam.GetNameMailaddressMap(param.GetSenderMailAddressList(), false);
        if (m_from_address != null)
        {
            CheckMailViewerAddressParam(from_displayname_address_map, from_name_address_map, m_from_address);
        }
    }

    private void CallPhone(String phone)
    {
        // Dialling runs on a pool thread; failures show an error dialog.
        ZenlatroThreadPoolHelper.AddTask(()-> PhoneCallHelper.Call(phone), e -> FxMessageDialog.Error(e));
    }

    private void CheckMailViewerAddressParam(HashMap<String, XMailAddress> displayname_address_map, HashMap<String, XMailAddress> name_address_map, MailViewerAddressParam mail_address_param)
    {
        // The display form is tried first, then the plain address; an entry matching neither has
        // its assignment reset.
        String display_addresse = AsposeMailFunctions.GetMailAddressDisplayAndName(mail_address_param.GetMailAddress());
        String addresse = AsposeMailFunctions.GetAddress(mail_address_param.GetMailAddress());

        // Containment ignores case but get is exact, so a key differing only in case leaves
        // x_param null and the entry unchanged, without trying the plain address.
        if (ListHelper.ContainsIgnoreCase(displayname_address_map.keySet(), display_addresse))
        {
            XMailAddress x_param = displayname_address_map.get(display_addresse);

            if (x_param != null)
            {
                mail_address_param.SetAddressUID(x_param.GetAddressUID());
                mail_address_param.SetEigeneAddress(x_param.IsEigene());
                mail_address_param.SetDisplayName(x_param.GetRealName());
            }
        }
        else if (ListHelper.ContainsIgnoreCase(name_address_map.keySet(), addresse))
        {
            XMailAddress x_param = name_address_map.get(addresse);

            if (x_param != null)
            {
                mail_address_param.SetAddressUID(x_param.GetAddressUID());
                mail_address_param.SetEigeneAddress(x_param.IsEigene());
                mail_address_param.SetDisplayName(x_param.GetRealName());
            }
        }
        else
        {
            mail_address_param.ResetZuordnung();
        }
    }

    /**
     * KontaktUebernehmenParam
     * @param param
     */
    private void SetMailAddressenAnfrageErgebnis(XMailKontaktUebernehmenParam param)
    {
        // Answer for a contact just taken over. Addresses are compared in lower case, so the
        // transmitted address matches only if it is lower case too; each matching entry gets the
        // new UID and name and is marked as not own.
        String übermittelte_adresse = param.GetAddress();

        for (MailViewerAddressParam mail_address_param : m_mailadress_param_list)
        {
            String addresse = AsposeMailFunctions.GetAddress(mail_address_param.GetMailAddress()).toLowerCase();

            if (übermittelte_adresse.equals(addresse))
            {
                mail_address_param.SetAddressUID(param.GetAddressUID());
                mail_address_param.SetEigeneAddress(false);
                mail_address_param.SetDisplayName(param.GetDisplayName());
            }
        }

        // The window is brought to front only when the answer belongs to this mail.
        if (m_mail_uid.equals(param.GetMailUID()))
        {
            OnShow();
        }
    }

    /**
     * Antwort der Anhang-Abfrage
     * @param param
     */
    private void SetMailAnhangAnfrageErgebnis(XMailAnhangAnfrageParam param)
    {
        // Already linked attachments are skipped; the others get the doc UID reported for their
        // CID, and unmatched ones stay unlinked.
        HashMap<String, MailAttachmentParam> result_map = param.GetCIDParamMap();

        for (MailViewerAttachmentParam mail_attachment_param : m_attachment_param_list)
        {
            if (mail_attachment_param.IsValidDocUID())
            {
                continue;
            }

            String cid = mail_attachment_param.GetCID();

            if (result_map.containsKey(cid))
            {
                MailAttachmentParam x_param = result_map.get(cid);

                mail_attachment_param.SetDocUID(x_param.GetDocUID());
            }
        }
    }

    /**
     * Antwort der AnhangParam
     * @param param
     */
    private void SetMailAnhangAddErgebnis(XMailAnhangAddParam param)
    {
        // Same matching as for the attachment request, applied to the answer of saving
        // attachments.
        HashMap<String, MailAttachmentParam> result_map = param.GetCIDParamMap();

        for (MailViewerAttachmentParam mail_attachment_param : m_attachment_param_list)
        {
            if (mail_attachment_param.IsValidDocUID())
            {
                continue;
            }

            String cid = mail_attachment_param.GetCID();

            if (result_map.containsKey(cid))
            {
                MailAttachmentParam x_param = result_map.get(cid);

                mail_attachment_param.SetDocUID(x_param.GetDocUID());
            }
        }
    }

    /**
     * Antwort der Mailadresse-Anfrage
     * @param param
     */
    public void OnMailadresseAnfrage(XMailKontaktAnfrageParam param)
    {
        // A null answer, from a timeout or an error, is ignored.
        if (param != null)
        {
            SetMailAddressenAnfrageErgebnis(param);
        }
    }

    /**
     * Antwort der Anhang-Anfrage
     * @param param
     */
    public void OnAttachmentAnfrage(XMailAnhangAnfrageParam param)
    {
        if (param != null)
        {
            SetMailAnhangAnfrageErgebnis(param);
        }
    }

    /**
     * Antwort der Anhang-Speicherung
     * @param param
     */
    public void OnAttachmentAdd(XMailAnhangAddParam param)
    {
        if (param != null)
        {
            SetMailAnhangAddErgebnis(param);
        }
    }

    /**
     * Absender of Mail setzen
     * @param address
     */
    private void SetMailAbsender(MailAddress address)
    {
        // The sender uses the fixed sender link in the header, while each recipient gets a newly
        // created hyperlink.
        MailViewerAddressParam param = new MailViewerAddressParam(m_ui.m_AbsenderLink, address);
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);

        m_mailadress_param_list.add(param);
        m_from_address = param;
    }

    /**
     * Absender of Mail
     * @return
     */
    private MailViewerAddressParam GetMailAbsender()
    {
        return m_from_address;
    }

    /**
     * To-Adresse hinzufügen
     * @param address
     */
    private void AddToAddress(MailAddress address)
    {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAddressParam param = new MailViewerAddressParam(control, address);
        // The click handler reads the entry back from the control through its ref object.
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);
        m_ui.m_ToFlowPane.AddComponent(param.GetHyperlinkControl());
        control.SetImage(ImageCache.GetPngImage("wbracket_12_close.png"));
        control.SetHooverImage(ImageCache.GetPngImage("wbracket_12_bottom.png"));
        control.SetPressedImage(ImageCache.GetPngImage("wbracket_12_bottom.png"));

        m_mailadress_param_list.add(param);
        m_mailadress_to_param_list.add(param);
    }

    /**
     * CC-Adresse hinzufügen
     * @param address
     */
    private void AddCCAddress(MailAddress address)
    {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAddressParam param = new MailViewerAddressParam(control, address);
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);
        m_ui.m_CCFlowPane.AddComponent(param.GetHyperlinkControl());
        control.SetImage(ImageCache.GetPngImage("bracket_12_close.png"));
        control.SetHooverImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        control.SetPressedImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        // The first CC address makes the row visible; later calls find it visible and change
        // nothing.
        SetVisible((HBox) m_ui.m_CCPanel.GetComponent());

        m_mailadress_param_list.add(param);
        m_mailadress_cc_param_list.add(param);
    }

    /**
     * BCC-Adresse hinzufügen
     * @param address
     */
    private void AddBCCAddress(MailAddress address)
    {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        MailViewerAddressParam param = new MailViewerAddressParam(control, address);
        param.ConnectClicked(this, "OnMailAddressClicked()", HyperlinkControl.class);
        m_ui.m_BCCFlowPane.AddComponent(param.GetHyperlinkControl());
        control.SetImage(ImageCache.GetPngImage("bracket_12_close.png"));
        control.SetHooverImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        control.SetPressedImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
        // BCC entries join only the full list, so reply-to-all does not copy them.
        SetVisible((HBox) m_ui.m_BCCPanel.GetComponent());

        m_mailadress_param_list.add(param);
    }

    /**
     * Anhang hinzufügen
     * @param attachment
     */
    private void AddAttachment(Attachment attachment)
    {
        HyperlinkControl control = new HyperlinkControl(new Hyperlink());
        // A click opens the attachment popup; the preview callbacks open file or HTML previews on
        // the preview page.
        MailViewerAttachmentParam param = new MailViewerAttachmentParam(control, attachment);
        param.ConnectClicked(this, "OnMailAttachmentClicked()", HyperlinkControl.class);
        param.ConnectVorschauClicked(vorschauzip -> OnVorschau(vorschauzip));
        param.ConnectHtmlVorschauClicked(html -> OnHtmlVorschau(html));

        // Starts unlinked until a server answer assigns a doc UID.
        param.SetDocUID(ZenlatroUID.NullID());

        m_ui.m_AnhangFlow.AddComponent(param.GetNode());
        SetVisible((Pane)m_ui.m_AnhangPane.GetComponent());

        m_attachment_param_list.add(param);
    }

    /**
     * Vorschau für Anhang
     * @param vorschau
     */
    public void OnVorschau(Tuple<File, String> vorschau)
    {
        // Only existing files are previewed; the page switch happens on the FX thread.
        if (vorschau.m_first.exists())
        {
            Platform.runLater(() -> ShowVorschauPane(vorschau));
        }
    }

    /**
     * Vorschau für Html-Inhalt auf der Webpage
     * @param html
     */
    public void OnHtmlVorschau(String html)
    {
        // Blank HTML is ignored.
        if (!html.isBlank())
        {
            Platform.runLater(() -> ShowVorschauPane(html));
        }
    }

    /**
     * Alle Anhänge, welche noch nicht mit einem Doc-Report verknüpft sind.
     * @return
     */
    public List<MailViewerAttachmentParam> GetAnhangOhneZuordnungList()
    {
        // Works on a copy, so m_attachment_param_list stays complete.
        List<MailViewerAttachmentParam> ohne_list = new LinkedList<>(m_attachment_param_list);

        for (Iterator<MailViewerAttachmentParam> param_it = ohne_list.iterator(); param_it.hasNext();)
        {
            MailViewerAttachmentParam param = param_it.next();

            if (param.IsValidDocUID())
            {
                param_it.remove();
            }
        }

        return ohne_list;
    }

    /**
     * Region anzeigen
     * @param region
     */
    private void SetVisible(Region region)
    {
        // -1 is Region.USE_COMPUTED_SIZE, so the region takes its natural height again. Nothing
        // changes if it is already visible.
        if (!region.isVisible())
        {
            region.setVisible(true);
            region.setMaxHeight(-1);
            region.setMinHeight(-1);
        }
    }

    /**
     * Region nicht darstellen
     * @param region
     */
    private void SetInvisible(Region region)
    {
        // Zero minimum and maximum heights collapse the region while it is hidden.
        if (region.isVisible())
        {
            region.setVisible(false);
            region.setMaxHeight(0);
            region.setMinHeight(0);
        }
    }

    /**
     * Aufruf für Mailadresse
     * @param control
     */
    public void OnMailAddressClicked(HyperlinkControl control)
    {
        if (control == null)
        {
            return;
        }

        // The ref object is the MailViewerAddressParam set up in SetMailAbsender or the
        // Add*Address methods.
        MailViewerAddressParam param = (MailViewerAddressParam) control.GetRefObject();
        m_current_param = param;

        PopmenuControl pop_control = new PopmenuControl();

        String address = param.GetMailAddress().getAddress();
        String display_name = param.GetMailAddress().getDisplayName();

        // The popup header shows the bare address, or the name plus address when a display name
        // exists.
        if (display_name.isEmpty())
        {
            pop_control.AddHinweisItem(address);
        }
        else
        {
            pop_control.AddHinweisItem(1, display_name, address);
        }

        pop_control.AddSeparator();
        pop_control.AddMenuItem("Mailadresse kopieren", this, "OnAddressKopieren()");

        // Own addresses get no contact items. Unknown addresses offer take-over, known ones
        // open-person, and both items are disabled for no-record mails.
        if (!param.IsEigeneAddress())
        {
            if (!param.IsValidUID())
            {
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Kontakt übernehmen", this, "OnAddressUebernehmen()").SetEnabled(m_mail_uid.IsValid());
            }
            else
            {
                pop_control.AddSeparator();
                pop_control.AddMenuItem("Person öffnen", this, "OnAddressPersonOeffnen()").SetEnabled(m_mail_uid.IsValid());
            }
        }

        pop_control.ShowPopup(control);
    }

    /**
     * Mailadresse kopieren
     */
    public void OnAddressKopieren()
    {
        if (m_current_param != null)
        {
            // Only the bare address is copied, without the display name.
            String mailaddresse = m_current_param.GetMailAddress().getAddress();
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(mailaddresse);
            clipboard.setContent(content);
        }
    }

    /**
     * Mailadresse übernehmen als Kontakt
     */
    public void OnAddressUebernehmen()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        if (m_current_param != null)
        {
            // Address and display name of the clicked entry are sent with the mail UID; the result
            // comes back through KontaktUebernehmen.
            XMailKontaktUebernehmenParam param = new XMailKontaktUebernehmenParam(m_mail_uid,
                                                                                  m_current_param.GetMailAddress().getAddress(),
                                                                                  m_current_param.GetMailAddress().getDisplayName());
            ZenlatroThreadPoolHelper.AddTask(() -> SaveKontakt(param));
        }
    }

    /**
     * Problem beim Öffnen der Person
     * @return
     */
    protected static MessageInfo me_person_oeffnen_nicht_möglich()
    {
        return new MessageInfo("Person öffnen", "Das Öffnen der Person in Zenlatro war nicht möglich", "OK", Modus.Warnung);
    }

    /**
     * OnAddressPersonOeffnen
     */
    public void OnAddressPersonOeffnen()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        // Requires an entry with a known UID.
        if (m_current_param != null && m_current_param.IsValidUID())
        {
            OnAdressPersonOeffnen(m_current_param.GetAddressUID());
        }
    }

    private void OnAdressPersonOeffnen(ZenlatroUID addressUID)
    {
        XMailKontaktOeffnenParam param = new XMailKontaktOeffnenParam(addressUID);

        ZenlatroFxRunnable<XMailKontaktOeffnenParam> runner = new ZenlatroFxRunnable<XMailKontaktOeffnenParam>()
        {
            @Override
            public void run()
            {
                // Runs on a pool thread; an unsuccessful result shows a warning.
                XMailKontaktOeffnenParam result = OpenPerson(param);
                if (!result.IsSuccess())
                {
                    FxMessageDialog.Do(me_person_oeffnen_nicht_möglich());
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * Mail in Akte zeigen
     */
    public void OnEmailAkteZeigen()
    {
        try
        {
            MailAttachmentParam attachment = new MailAttachmentParam(m_mail_uid, "");
            attachment.SetDocUID(m_mail_uid);

            // Das Dokument wird über die Mail-UID angezeigt
            attachment.SetShowInZenlatro();
            AnhangZeigen(attachment);
        }
        catch(Exception e)
        {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * Meldung, wenn ein kein Absender ermittelt werden konnte.
     * @return
     */
    protected static MessageInfo me_kein_absender()
    {
        return new MessageInfo("Kein Absender", "Eine Antwort an den Absender ist nicht möglich, weil dieser Mail ist kein Absender zugeordnet ist. ", "Abbruch", Modus.Warnung);
    }

    /**
     * Fehlermeldung wenn Mailantwort nicht möglich ist
     * @param error
     * @return
     */
    protected static MessageInfo me_mailantwort_nicht_möglich(String titel, String error)
    {
        // The error text is placed into the hint inside the dialog's [p:3] and [color] markup.
        String hinweis = StringHelper.Format("Die Mail konnte aus folgendem Grund nicht erstellt werden:[p:3][color:#303090]%s[/color]" , error);
        return new MessageInfo(titel, hinweis, "OK", Modus.Warnung);
    }

    /**
     * Fehlermeldung wenn LesebestätigungIgnorieren nicht möglich ist
     * @param error
     * @return
     */
    protected static MessageInfo me_lesebestätigung_ignorieren_nicht_möglich(String titel, String error)
    {
        String hinweis = StringHelper.Format("Die Aktualisierung des Lesebestätigungsstatus konnte aus folgendem Grund nicht durchgeführt werden:[p:3][color:#303090]%s[/color]" , error);
        return new MessageInfo(titel, hinweis, "OK", Modus.Warnung);
    }

    /**
     * Antwort an Autor
     */
    public void OnMailAntwort(AntwortZitat zitat)
    {
        // Replying needs a sender; otherwise a warning is shown and nothing is sent.
        MailViewerAddressParam absender = GetMailAbsender();

        if (absender == null)
        {
            FxMessageDialog.Do(me_kein_absender());
            return;
        }

        XMailErstellenParam param = new XMailErstellenParam(m_mail_uid, "Re: " + StringHelper.GetText(m_message.getSubject()));
        param.AddTo(absender.GetMailAddress().getAddress());

        // NONE sends neither the intro line nor a quote.
        if (zitat != AntwortZitat.NONE)
        {
            param.SetAnhangInfo(GetMailAntwortInfo());
            param.SetAusschnitt(GetMailAusschnitt(zitat));
        }

        // From wie Mailviewer
        for (MailViewerAddressParam from_address : m_mailadress_param_list)
        {
            // The first own address among all header entries becomes From;
            // MailViewerHelper.GetAbsender then decides the final From from the param and mail
            // UID, replacing it.
            if (from_address.IsEigeneAddress())
            {
                param.SetFrom(from_address.GetMailAddress().getAddress());
                break;
            }
        }

        XMailAbsenderParam absender_param = MailViewerHelper.GetAbsender(param, m_mail_uid);
        param.SetFrom(absender_param.GetAbsender());

        ZenlatroFxRunnable<XMailErstellenParam> runner = new ZenlatroFxRunnable<XMailErstellenParam>()
        {
            @Override
            public void run()
            {
                // Mail creation runs on a pool thread; failure shows a warning with the server
                // text.
                XMailErstellenParam result = MailErstellen(param);
                if (!result.IsSuccess())
                {
                    FxMessageDialog.Do(me_mailantwort_nicht_möglich("Antwort an Absender", result.GetErrorText()));
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * Lesebestätigung an Autor
     */
    public void OnMailLesebestaetigung()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        // Blocks the calling thread for the accounts; with no answer the list is empty, so
        // SetFromAddress sets nothing.
        XMailKontaktAnfrageParam mail_accounts = ReadMailAccounts();
        List<XMailAddress> absender_adressen = mail_accounts != null ? mail_accounts.GetSenderMailAddressList() : new LinkedList<>();

        MailViewerAddressParam absender = GetMailAbsender();

        if (absender == null)
        {
            FxMessageDialog.Do(me_kein_absender());
            return;
        }

        XMailErstellenParam param = new XMailErstellenParam(m_mail_uid, "Lesebestätigung: " + StringHelper.GetText(m_message.getSubject()));
        param.AddTo(absender.GetMailAddress().getAddress());
        // Flags the new mail as a read receipt; success switches the panel to the sent state.
        param.SetMailLesebestaetigung();

        SetFromAddress(param, absender_adressen);

        ZenlatroFxRunnable<XMailErstellenParam> runner = new ZenlatroFxRunnable<XMailErstellenParam>()
        {
            @Override
            public void run()
            {
                XMailErstellenParam result = MailErstellen(param);
                if (!result.IsSuccess())
                {
                    FxMessageDialog.Do(me_mailantwort_nicht_möglich("Lesebestätigung an Absender", result.GetErrorText()));
                }
                else
                {
                    LesebestaetigungGesendet();
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * FromAddress übernehmen aus eingegangener Email
     * @param param
     * @param absender_adressen
     */
    private void SetFromAddress(XMailErstellenParam param, List<XMailAddress> absender_adressen)
    {
        for (MailViewerAddressParam from_address : m_mailadress_param_list)
        {
            // Each non-sender address that matches one of the account addresses, ignoring case,
            // becomes From. There is no break, so the last match wins.
            if (!from_address.GetMailAddress().equals(m_from_address.GetMailAddress()))
            {
                for (XMailAddress absender_adresse : absender_adressen)
                {
                    if (absender_adresse.get_mail_address().equalsIgnoreCase(from_address.GetMailAddress().getAddress()))
                    {
                        param.SetFrom(from_address.GetMailAddress().getAddress());
                    }
                }
            }
        }
    }

    /**
     * Keine Meldung der Lesebestätigung an Autor
     */
    public void OnKeineLesebestaetigung()
    {
        // The mail has no recipients and is flagged as a read receipt; success switches the panel
        // to the ignored state.
        XMailErstellenParam param = new XMailErstellenParam(m_mail_uid, "Gelesen: " + StringHelper.GetText(m_message.getSubject()));
        param.GetToList().clear();
        param.SetMailLesebestaetigung();

        ZenlatroFxRunnable<XMailErstellenParam> runner = new ZenlatroFxRunnable<XMailErstellenParam>()
        {
            @Override
            public void run()
            {
                XMailErstellenParam result = MailErstellen(param);
                if (result.IsSuccess())
                {
                    LesebestaetigungIgnoriert();
                }
                else
                {
                    FxMessageDialog.Do(me_lesebestätigung_ignorieren_nicht_möglich("Lesebestätigung an Absender", result.GetErrorText()));
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * Auswahl / Dynamisch / Alles
     * @return
     */
    private String GetMailAusschnitt(AntwortZitat zitat)
    {
        // ALL quotes the whole unfiltered body, SELECTION only the selection, and DYNAMIC the
        // selection or, when blank, the whole body; NONE and EML give an empty string.
        if(zitat == AntwortZitat.ALL)
        {
            return m_html_content.toString();
        }
        else if(zitat == AntwortZitat.SELECTION)
        {
            return m_webkit_helper.GetSelectedHtml();
        }
        else if(zitat == AntwortZitat.DYNAMIC)
        {
            String selected_html = m_webkit_helper.GetSelectedHtml();

            if(selected_html.isBlank())
            {
                selected_html = m_html_content.toString();
            }

            return selected_html;
        }

        return "";
    }

    /**
     * Information zur Mail, auf welche geantwortet wird.
     * @return
     */
    private String GetMailAntwortInfo()
    {
        // Reads "Am <date> um <time> Uhr schrieb <sender>"; without a sender entry null is passed
        // to the helper.
        String address_oder_display = AsposeMailFunctions.GetMailAddressDisplayOrName(m_from_address != null ? m_from_address.GetMailAddress() : null);
        return StringHelper.Format("Am %s um %s Uhr schrieb %s" , m_date, m_time, address_oder_display);
    }

    /**
     * Weiterleiteninfo
     * @return
     */
    private String GetMailWeiterleitenInfo()
    {
        String address_oder_display = AsposeMailFunctions.GetMailAddressDisplayOrName(m_from_address != null ? m_from_address.GetMailAddress() : null);
        // Builds an HTML intro with an underlined title and line breaks, giving sender, date and
        // time.
        return StringHelper.Format("<u>Weitergeleitete Nachricht</u><br>von %s <br>vom %s um %s Uhr<br>" , address_oder_display,m_date, m_time);
    }

    /**
     * Antwort an Autor und alle Partizipanten der Mail
     */
    public void OnMailAntwortAlle(AntwortZitat zitat)
    {
        // Recipients are the sender, if any, every To address and each CC address that is not own.
        XMailErstellenParam param = new XMailErstellenParam(m_mail_uid, "Re: " + StringHelper.GetText(m_message.getSubject()));

        MailViewerAddressParam absender = GetMailAbsender();

        if (absender != null)
        {
            param.AddTo(absender.GetMailAddress().getAddress());
        }

        // Mailadressen der "TO" hinzufügen
        for (MailViewerAddressParam to_address : m_mailadress_to_param_list)
        {
            param.AddTo(to_address.GetMailAddress().getAddress());
        }

        for (MailViewerAddressParam cc_address : m_mailadress_cc_param_list)
        {
            if (!cc_address.IsEigeneAddress())
            {
                param.AddCC(cc_address.GetMailAddress().getAddress());
            }
        }

        // Erste eigene Adresse als From bestimmen, so wie Mailviewer
        for (MailViewerAddressParam from_address : m_mailadress_param_list)
        {
            if (from_address.IsEigeneAddress())
            {
                param.SetFrom(from_address.GetMailAddress().getAddress());
                break;
            }
        }

        XMailAbsenderParam absender_param = MailViewerHelper.GetAbsender(param, m_mail_uid);
        param.SetFrom(absender_param.GetAbsender());
        // The final From is removed from To and CC, so the own account does not get a copy of the
        // reply.
        param.RemoveToAndCC(absender_param.GetAbsender());

        // The quote is added after the recipients have been set.
        if (zitat != AntwortZitat.NONE)
        {
            param.SetAnhangInfo(GetMailAntwortInfo());
            param.SetAusschnitt(GetMailAusschnitt(zitat));
        }

        ZenlatroFxRunnable<XMailErstellenParam> runner = new ZenlatroFxRunnable<XMailErstellenParam>()
        {
            @Override
            public void run()
            {
                XMailErstellenParam result = MailErstellen(param);
                if (!result.IsSuccess())
                {
                    FxMessageDialog.Do(me_mailantwort_nicht_möglich("Antwort an alle", result.GetErrorText()));
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * Ist es die Absenderadresse?
     * @param to_address
     */
    private boolean IsAbsenderAddresse(MailViewerAddressParam to_address)
    {
        String address_string = AsposeMailFunctions.GetAddress(m_from_address.GetMailAddress()).toLowerCase();
        String to_string = AsposeMailFunctions.GetAddress(to_address.GetMailAddress()).toLowerCase();

        return address_string.equals(to_string);
    }

    /**
     * Weiterleiten
     */
    public void OnMailWeiter(AntwortZitat antwort_zitat, AnhangZitat anhang_zitat)
    {
        XMailKontaktUebernehmenParam kontakt_param = null;

        try
        {
            // The recipient comes from the dialog; cancelling or a dialog error ends without
            // sending.
            KontaktNeuDialog neu_dialog = new KontaktNeuDialog(KontaktNeuDialog.FLAG_TO);
            if (neu_dialog.Exec(GetFXWindow()) != IWindowInterface.ReturnCode.ok)
            {
                return;
            }

            kontakt_param = neu_dialog.GetKontaktParam();
        }
        catch(Exception e)
        {
            LogHelper.Error("OnMailWeiter:", e);
            return;
        }

        XMailErstellenParam param = new XMailErstellenParam(m_mail_uid, "Fwd: " + StringHelper.GetText(m_message.getSubject()));
        param.AddTo(kontakt_param.GetAddress());
        param.SetMailWeiterleiten();

        // Erste eigene Adresse als From bestimmen, so wie Mailviewer
        for (MailViewerAddressParam from_address : m_mailadress_param_list)
        {
            if (from_address.IsEigeneAddress())
            {
                param.SetFrom(from_address.GetMailAddress().getAddress());
                break;
            }
        }

        XMailAbsenderParam absender_param = MailViewerHelper.GetAbsender(param, m_mail_uid);
        param.SetFrom(absender_param.GetAbsender());

        /**
         * EML oder Inline
         */
        if(antwort_zitat == AntwortZitat.EML)
        {
            param.SetEmlAnhang();
        }
        else
        {
            param.SetAnhangInfo(GetMailWeiterleitenInfo());
            param.SetAusschnitt(GetMailAusschnitt(antwort_zitat));
        }

        /**
         * Anhänge anfügen oder nicht
         */
        if(anhang_zitat == AnhangZitat.NONE)
        {
            param.SetNoAttachments();
        }

        ZenlatroFxRunnable<XMailErstellenParam> runner = new ZenlatroFxRunnable<XMailErstellenParam>()
        {
            @Override
            public void run()
            {
                XMailErstellenParam result = MailErstellen(param);
                if (!result.IsSuccess())
                {
                    FxMessageDialog.Do(me_mailantwort_nicht_möglich("Mail weiterleiten", result.GetErrorText()));
                }
            }
        };

        ZenlatroThreadPoolHelper.AddTask(runner);
    }

    /**
     * Aufruf für Mail-Anhang
     * @param control
     */
    public void OnMailAttachmentClicked(HyperlinkControl control)
    {
        if (control == null)
        {
            return;
        }

        MailViewerAttachmentParam attachment = (MailViewerAttachmentParam) control.GetRefObject();
        m_current_attachment = attachment;

        PopmenuControl pop_control = new PopmenuControl();
        pop_control.AddMenuItem("Anhang öffnen", this, "OnAnhangOeffnen()");
        pop_control.AddMenuItem("Anhang speichern", this, "OnAnhangSpeichern()");

        // Unlinked attachments offer taking into the file; the all-attachments item appears only
        // when more than one is unlinked, for example two. Linked ones offer showing in the file.
        if (!attachment.IsValidDocUID())
        {
            pop_control.AddSeparator();
            pop_control.AddMenuItem("Anhang in Akte übernehmen", this, "OnAnhangAkteUebernehmen()").SetEnabled(m_mail_uid.IsValid());

            int ohne_size = GetAnhangOhneZuordnungList().size();

            if (ohne_size > 1)
            {
                pop_control.AddMenuItem("Alle Anhänge in Akte übernehmen", this, "OnAlleAnhangAkteUebernehmen()").SetEnabled(m_mail_uid.IsValid());
            }
        }
        else
        {
            pop_control.AddSeparator();
            pop_control.AddMenuItem("Anhang in Akte zeigen", this, "OnAnhangAkteZeigen()").SetEnabled(m_mail_uid.IsValid());
        }

        pop_control.ShowPopup(control);
    }

    /**
     * Anhang direkt öffnen
     */
    public void OnAnhangOeffnen()
    {
        if (m_current_attachment != null)
        {
            Attachment attachment = m_current_attachment.GetAttachment();

            // Nested mails go through OpenMailAttachment to open from a temp .eml; other
            // attachments are opened by the helper. Both run on pool threads.
            if (AsposeMailFunctions.IsAttachedMailMessage(attachment))
            {
                ZenlatroThreadPoolHelper.AddTask(() -> OpenMailAttachment(attachment));
            }
            else
            {
                ZenlatroThreadPoolHelper.AddTask(() -> AsposeMailFunctions.OpenAttachment(attachment));
            }
        }
    }

    /**
     * MailAttachment Öffnen (InMemory auch verschachtelt)
     * Oder aus TempVerzeichnis öffnen
     * @param attachment
     */
    private void OpenMailAttachment(Attachment attachment)
    {
        // Reused only for the same Attachment object, and only while the file still exists.
        if (m_attachment_file_map.containsKey(attachment))
        {
            File tempfile = m_attachment_file_map.get(attachment);

            if (FileHelper.Exists(tempfile))
            {
                MailViewerManager.GetManager().StartFile(tempfile);
                return;
            }
        }

        try
        {
            // A name without suffix gets ".eml", and a blank base name becomes "Anhang".
            String name = FileHelper.GetPureFileName(attachment.getName());
            String suffix = FileHelper.GetSuffix(attachment.getName()).toLowerCase();
            suffix = suffix.isBlank() ? ".eml" : "." + suffix;

            name = name.isBlank() ? "Anhang" : name;

            File file = FileHelper.GetUniqueTempFile(name, suffix);

            AsposeMailFunctions.ExportAttachment(attachment, file);

            MailViewerManager.GetManager().StartFile(file);

            // Temporäre Datei zum erneuten Öffnen merken
            m_attachment_file_map.put(attachment, file);

        }
        catch(Throwable e)
        {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * Anhang direkt speichern
     */
    public void OnAnhangSpeichern()
    {
        if (m_current_attachment != null)
        {
            Attachment attachment = m_current_attachment.GetAttachment();
            // The file name is made allowed, and its suffix is the only filter in the save dialog.
            String filename = FileHelper.GetAllowedFilename(attachment.getName());

            String suffix = FileHelper.GetSuffix(filename);

            String export_file_name = FxFileHelper.GetSaveFileName(GetFXWindow(), filename, "Anhang speichern", new String[]{suffix});

            if (!export_file_name.isEmpty())
            {
                File export_file = new File(export_file_name);

                // The stream is closed by try-with-resources; errors show a dialog.
                try (FileOutputStream stream = new FileOutputStream(export_file))
                {
                    attachment.save(stream);
                }
                catch (Exception e)
                {
                    FxMessageDialog.Error(e);
                }
            }
        }
    }

    /**
     * Anhang in Akte übernehmen
     */
    public void OnAnhangAkteUebernehmen()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        if (m_current_attachment != null)
        {
            try
            {
                // The temp file is written first because ConvertAttachment copies m_temp_file into
                // the request.
                m_current_attachment.ExportTempFile();
                AnhangListUebernehmen(ConvertAttachmentList(ListHelper.GetList(m_current_attachment)));
            }
            catch (FileNotFoundException e)
            {
                FxMessageDialog.Error(e);
            }
        }
    }

    /**
     * Anhang in Akte zeigen
     */
    public void OnAnhangAkteZeigen()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        if (m_current_attachment != null)
        {
            try
            {
                // Shows the existing document through the doc UID already linked to the
                // attachment.
                MailAttachmentParam attachment = ConvertAttachment(m_current_attachment);
                attachment.SetDocUID(m_current_attachment.GetDocUID());

                attachment.SetShowInZenlatro();
                AnhangZeigen(attachment);
            }
            catch(Exception e)
            {
                FxMessageDialog.Error(e);
            }
        }
    }

    /**
     * Alle Anhänge, welche nicht an Archiv oder Dokument verknüpft sind, in Akte übernehmen
     */
    public void OnAlleAnhangAkteUebernehmen()
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        try
        {
            // All unlinked attachments are exported first and then sent together in one request.
            List<MailViewerAttachmentParam> ohne_list = GetAnhangOhneZuordnungList();

            for (MailViewerAttachmentParam viewer_param : ohne_list)
            {
                viewer_param.ExportTempFile();
            }

            AnhangListUebernehmen(ConvertAttachmentList(ohne_list));
        }
        catch (FileNotFoundException e)
        {
            FxMessageDialog.Error(e);
        }
    }

    /**
     * Anhang übernehmen
     * @param anhang_list
     */
    public void AnhangListUebernehmen(Collection<MailAttachmentParam> anhang_list)
    {
        if (!m_mail_uid.IsValid())
        {
            return;
        }

        // An empty list sends no request.
        if (anhang_list.isEmpty())
        {
            return;
        }

        XMailAnhangAddParam param = new XMailAnhangAddParam(m_mail_uid);
        param.AddAttachmentList(anhang_list);

        ZenlatroFxRunnable<XMailAnhangAddParam> attachment_runner = new ZenlatroFxRunnable<XMailAnhangAddParam>()
        {
            @Override
            public void run()
            {
                // The result is emitted to OnAttachmentAdd through ConnectFinished, which ignores
                // a null result.
                EmitFinished(SaveAttachments(param));
            }
        };

        attachment_runner.ConnectFinished(this, "OnAttachmentAdd()", XMailAnhangAddParam.class);

        ZenlatroThreadPoolHelper.AddTask(attachment_runner);
    }

    /**
     * Anhang öffnen
     * @param anhang
     */
    public void AnhangZeigen(MailAttachmentParam anhang)
    {
        if (anhang == null)
        {
            return;
        }

        // The show request is sent on a pool thread without waiting for a reply.
        XMailAnhangShowParam param = new XMailAnhangShowParam(m_mail_uid, anhang);

        ZenlatroFxRunnable<Object> attachment_runner = new ZenlatroFxRunnable<Object>()
        {
            @Override
            public void run()
            {
                ShowAttachments(param);
            }
        };

        ZenlatroThreadPoolHelper.AddTask(attachment_runner);
    }

    private void RemoveMailAddressParam(MailViewerAddressParam param)
    {
        param.ClearAll();
        m_mailadress_param_list.remove(param);
    }

    @Override
    public boolean IsClosed()
    {
        return m_is_closed;
    }

    @Override
    public void KontaktUebernehmen(XMailKontaktUebernehmenParam param)
    {
        // The answer is applied on the FX thread.
        FxBasic.Run(() -> SetMailAddressenAnfrageErgebnis(param));
    }

    @Override
    public void SetReadOnly(boolean read_only)
    {
    }

    @Override
    public void SetFilePath(String filepath)
    {
    }

    private void SetMailInformation(boolean encrypted, boolean signed, boolean signature_valid)
    {
        // The panel is visible only for encrypted or signed mails. A signed mail with an invalid
        // signature shows "Signatur fehlerhaft"; an unsigned mail hides the label whatever the
        // validity flag says.
        if (!encrypted && !signed)
        {
            SetInvisible((Region) m_ui.m_SicherheitPanel.GetComponent());
        }
        else
        {
            SetVisible((Region) m_ui.m_SicherheitPanel.GetComponent());
        }

        m_ui.m_EncryptLabel.SetVisible(encrypted);

        if (!signature_valid && signed)
        {
            m_ui.m_SignLabel.SetVisible(true);
            m_ui.m_SignLabel.SetText("Signatur fehlerhaft");
        }
        else
        {
            m_ui.m_SignLabel.SetText("Signatur korrekt");
            m_ui.m_SignLabel.SetVisible(signed);
        }
    }

    /**
     * Lesebestätigung angefordert
     */
    private void LesebestaetigungAngefordert()
    {
        Platform.runLater(() ->
        {
            m_ui.m_LesebestaetigungMeldung.SetText("Lesebestätigung angefordert.");
            m_ui.m_LesebestaetigungSenden.SetVisible(true);
            m_ui.m_LesebestaetigungIgnorieren.SetVisible(true);
            m_ui.m_LesebestaetigungMeldung.GetComponent().setStyle("-fx-text-fill: #FAB005;");
        });
    }

    /**
     * Lesebestätigung gesendet
     */
    private void LesebestaetigungGesendet()
    {
        // The buttons are hidden and unmanaged, so the panel shrinks; the message turns green and
        // bold.
        Platform.runLater(() ->
        {
            m_ui.m_LesebestaetigungMeldung.SetText("Lesebestätigung gesendet");
            m_ui.m_LesebestaetigungSenden.SetVisible(false);
            m_ui.m_LesebestaetigungIgnorieren.SetVisible(false);

            m_ui.m_LesebestaetigungSenden.GetComponent().setManaged(false);
            m_ui.m_LesebestaetigungIgnorieren.GetComponent().setManaged(false);

            m_ui.m_LesebestaetigungMeldung.GetComponent().setStyle("-fx-text-fill: #34a14a;-fx-font-size:0.9em;-fx-font-weight:bold;");

            ((HBox) m_ui.m_LesebestaetigungPanel.GetComponent()).requestLayout();
        });
    }

    /**
     * Lesebestätigung ignoriert
     */
    private void LesebestaetigungIgnoriert()
    {
        // Same as the sent state, but the message turns orange.
        Platform.runLater(() ->
        {
            m_ui.m_LesebestaetigungMeldung.SetText("Lesebestätigung ignoriert");
            m_ui.m_LesebestaetigungSenden.SetVisible(false);
            m_ui.m_LesebestaetigungIgnorieren.SetVisible(false);

            m_ui.m_LesebestaetigungSenden.GetComponent().setManaged(false);
            m_ui.m_LesebestaetigungIgnorieren.GetComponent().setManaged(false);

            m_ui.m_LesebestaetigungMeldung.GetComponent().setStyle("-fx-text-fill: #FF922B;-fx-font-size:0.9em;-fx-font-weight:bold;");

            ((HBox) m_ui.m_LesebestaetigungPanel.GetComponent()).requestLayout();
        });
    }

    //-----------------------------------------------------------------------------------------------------------------
    // VORSCHAU
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Html-Inhalt anzeigen
     */
    public void ShowEditPane()
    {
        // Closes any open context menu before the stack switches back to the mail page.
        PopmenuControl.CloseOldContextMenu();
        m_ui.m_Stack.ShowPage(m_ui.m_HtmlEditor);
    }

    /**
     * Preview of document
     * @param vorschau
     */
    public void ShowVorschauPane(Tuple<File, String> vorschau)
    {
        PopmenuControl.CloseOldContextMenu();
        // Switches to the preview page and shows the file from the tuple.
        m_ui.m_Stack.ShowPage(m_ui.m_VorschauPane);
        m_preview_control.SetPageable(m_pageable_helper.GetPageable(vorschau.m_first));
    }

    /**
     * Html in Preview anzeigen
     * @param html
     */
    public void ShowVorschauPane(String html)
    {
        PopmenuControl.CloseOldContextMenu();
        m_ui.m_Stack.ShowPage(m_ui.m_VorschauPane);
        m_preview_control.SetPageable(m_pageable_helper.GetHtmlPageable(html));
    }

    /**
     * The position is not needed; any context request on the preview returns to the mail page.
     */
    public void OnShowEditPane(Point2D pos)
    {
        ShowEditPane();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // ENUM
    //-----------------------------------------------------------------------------------------------------------------

    enum AntwortZitat
    {
        /**
         * Quote modes read by GetMailAusschnitt and OnMailWeiter: DYNAMIC selection-or-all, ALL
         * whole body, SELECTION selection only, NONE no quote, and EML attaching the mail instead
         * of quoting it.
         */
        DYNAMIC,
        ALL,
        SELECTION,
        NONE,
        EML
    }

    /**
     * AnhangZitat
     * ALL  : Alle Anhänge wurden angefügt
     * NONE : Es wurden keine Anhänge angefügt
     *
     */
    enum AnhangZitat
    {
        ALL,
        NONE
    }

    //-----------------------------------------------------------------------------------------------------------------
}
