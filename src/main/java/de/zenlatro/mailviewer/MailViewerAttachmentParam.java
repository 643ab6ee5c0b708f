/*
 * Wraps one mail attachment as a small UI row: an HBox holding a preview button followed by a
 * hyperlink. The constructor sorts the attachment by its file name into contact, appointment or
 * other, then sets the link text and sets up the button. Contact and appointment content is turned
 * into HTML on a pool thread, while other previewable files are exported and rendered into a
 * preview zip by a shared static helper. A click on the button passes either the HTML or a (zip,
 * name) tuple to a consumer the caller registered, and SetDocUID/ResetZuordnung colour the row by
 * whether a document is assigned.
 */
package de.zenlatro.mailviewer;

import com.aspose.email.Attachment;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.AsposeMailFunctionsCore;
import de.zenlatro.core.helper.ExHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.jpa.document.param.XPreviewParam;
import de.zenlatro.jpa.importexport.IcsToHtmlConverter;
import de.zenlatro.jpa.importexport.VCardToHtmlConverter;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.preview.DocPreviewHelper;
import de.zenlatro.mailviewer.webkit.Ui_MailEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class MailViewerAttachmentParam
{
	
	/**
	 * Shared by all instances and also used as the lock, so only one generic preview conversion
	 * runs at a time; it stays null if construction failed, and then CheckVorschau skips previews.
	 */
	static DocPreviewHelper 	m_preview_helper = null;
	
	HBox				m_box			 = new HBox();
	Button 				m_vorschau_button= new Button();
	HyperlinkControl	m_hyperlink		 = null;

	Attachment		    m_attachment	 = null;
	/**
	 * NullID means no document is assigned; CheckDocUID picks the grey or green styling from this.
	 */
	ZenlatroUID			m_doc_uid		 = ZenlatroUID.NullID();
	ButtonControl 		m_vorschau_button_control = new ButtonControl(m_vorschau_button); 
	
	//Wird beim Export gesetzt
	public File      	m_temp_file		 = null;
	
	//für eine Vorschau
	private File		m_vorschau_zip	 = null; 
	/**
	 * Only used for attachments that are neither contact nor appointment; receives the preview zip
	 * plus the attachment's own name.
	 */
	private Consumer<Tuple<File,String>>	m_vorschau_call  = null;
	
	/**
	 * Contact is checked before appointment everywhere, so if both flags were true the contact
	 * behaviour wins.
	 */
	private boolean     m_is_termin      = false;
	private Consumer<String>				m_html_vorschau_call  = null;
	/**
	 * Stays empty until the background conversion finishes; the button is disabled during that
	 * time.
	 */
	private String								m_termin_html = "";
	private boolean     m_is_kontakt     = false;
	private Consumer<String>				m_kontakt_vorschau_call  = null;
	private String								m_kontakt_html = "";
	
	/**
	 * Shown when the attachment text is blank or the vCard conversion fails, so a click always
	 * displays something.
	 */
	public static final String HTML_KONTAKT_ERROR = """
			<html><head>
				<style>
					body {
						font-family: Arial, sans-serif;
					}
				</style>
				<title>Kontakt</title>
			</head>
			<body>
				<h1>Kontaktinformation</h1>
				<p>Fehler beim Lesen der *.vcs oder *.vcard Datei</p>
			</body></html>
			""";
	public static final String HTML_TERMIN_ERROR = """
			<html><head>
				<style>
					body {
						font-family: Arial, sans-serif;
					}
				</style>
				<title>Kalender</title>
			</head>
			<body>
				<h1>Kalenderereignis</h1>
				<p>Fehler beim Lesen der *.ics oder *.vcs Datei</p>
			</body></html>
			""";

	// ===========================================================================
	public static void InitPreviewHelper ()
	{
		// The helper is created only on the first call; if construction throws, the field stays
		// null and the next constructor tries again.
		if (m_preview_helper==null)
		{
			try
			{
				m_preview_helper = new DocPreviewHelper();
			}
			catch (Exception e)
			{
				LogHelper.Error("MailAttachmentParam.InitPreviewHelper: ", e);
			}
		}
	}
	
	// ===========================================================================
	public MailViewerAttachmentParam (HyperlinkControl hyperlink, Attachment attachment)
	{
		// The helper must exist before InitVorschau, because CheckVorschau returns early when it
		// is null.
		InitPreviewHelper();
		m_attachment			= attachment;
		m_hyperlink				= hyperlink;
		// Both flags must be set before the Init calls, since the icons, the link text and the
		// preview branch all depend on them.
		m_is_termin             = CheckIfTermin();
		m_is_kontakt            = CheckIfKontakt();
		
		// InitParent adds the hyperlink's component, so a null hyperlink fails here.
		InitParent();
		InitHyperlink();
		InitVorschau();
	}
	
	// ===========================================================================
	private void InitVorschau ()
	{
		// Base size is 22x22 with a 20x20 image; the contact branch widens this to 26x22 with a
		// 22x20 image.
		m_vorschau_button.setMaxSize(22,22);
		m_vorschau_button.setPrefSize(22,22);
		m_vorschau_button_control.SetImageSize(20, 20);
		m_vorschau_button.getStyleClass().add("TransButton");
		m_vorschau_button.setFocusTraversable(false);
		m_vorschau_button.setCursor(Cursor.HAND);
		
		// Contact and appointment buttons are enabled here, but the Check call right after queues
		// a disable that holds until the HTML is ready.
		if (m_is_kontakt)
		{
			m_vorschau_button_control.SetImage(GetWhiteIcon());
			m_vorschau_button_control.SetHooverImage(GetGreyIcon());
			m_vorschau_button_control.SetPressedImage(GetGreyIcon());
			m_vorschau_button_control.SetEnabled(true);
			m_vorschau_button_control.ConnectClicked(()->OnVorschau()).SetConsume(true);
			m_vorschau_button.setMaxSize(26,22);
			m_vorschau_button.setPrefSize(26,22);
			m_vorschau_button_control.SetImageSize(22,20);
			
			CheckKontaktVorschau();
		}
		else if (m_is_termin)
		{
			m_vorschau_button_control.SetImage(GetWhiteIcon());
			m_vorschau_button_control.SetHooverImage(GetGreyIcon());
			m_vorschau_button_control.SetPressedImage(GetGreyIcon());
			m_vorschau_button_control.SetEnabled(true);
			m_vorschau_button_control.ConnectClicked(()->OnVorschau()).SetConsume(true);
			
			CheckTerminVorschau();
		}
		else
		{
			// Generic attachments start disabled with the slashed-eye icon and are enabled only
			// once a preview zip exists.
			m_vorschau_button_control.SetImage(GetWhiteIcon());
			m_vorschau_button_control.SetDisabledImage(Ui_MailEditor.EYE_WHITE_SLASH_TRANS_ICON);
			m_vorschau_button_control.SetHooverImage(GetGreyIcon());
			m_vorschau_button_control.SetPressedImage(GetGreyIcon());
			m_vorschau_button_control.ConnectClicked(()->OnVorschau()).SetConsume(true);
			m_vorschau_button_control.SetEnabled(false);
			
			CheckVorschau();
		}
	}
		
	// ===========================================================================
	private void InitHyperlink ()
	{
		m_hyperlink.SetRefObject(this);
     
		// Both suffixes are stripped from the displayed name, so "card.vcf" shows as "card";
		// replace removes every occurrence, not just a trailing one.
		if (m_is_kontakt==true)
			m_hyperlink.SetText(AsposeMailFunctions.GetAttachmentBezeichnung(m_attachment).replace(".vcf","").replace(".vcard",""));
		else if (m_is_termin==true)
			m_hyperlink.SetText("Termin");
		else
			m_hyperlink.SetText(AsposeMailFunctions.GetAttachmentBezeichnung(m_attachment));
	}
	
	// ===========================================================================
	private boolean CheckIfTermin()
	{
		return BasicFileHelper.IsTermin(m_attachment.getName());
	}
	
	// ===========================================================================
	private boolean CheckIfKontakt()
	{
		return BasicFileHelper.IsContact(m_attachment.getName());
	}
	
	// ===========================================================================
	private void InitParent ()
	{
		m_box.getChildren().add(m_vorschau_button);
		m_box.getChildren().add(m_hyperlink.GetComponent());
		m_box.setAlignment(Pos.CENTER);
		m_box.setSpacing(3);
	}
	
	// ===========================================================================
	private void CheckVorschau ()
	{
		// Both early returns leave the button disabled with the slashed-eye icon.
		if (m_preview_helper==null)
			return;
		
		if (DocPreviewHelper.CanPreview(m_attachment.getName())==false)
			return;
		
		// Clearing the old zip first means a click before the new conversion succeeds does
		// nothing, because OnVorschau returns when the zip is null.
		m_vorschau_zip = null;
		
		Platform.runLater(()->m_vorschau_button_control.SetEnabled(false));
		
		{
			ZenlatroThreadPoolHelper.AddTask(()->
			{
				synchronized (m_preview_helper)
				{
				try
				{
					// The attachment is saved under a unique temp name built from its allowed file
					// name, and the zip goes to a unique file in the temp directory, so parallel
					// rows never share files.
					File temp_attachment = new File (FileHelper.GetUniqueTempFile (FileHelper.GetAllowedFilename(m_attachment.getName())));
					File temp_vorschau_zip = FileHelper.GetUniqueFile(Config.GetTempDir(), "preview.zip", false);
					AsposeMailFunctions.ExportAttachment (m_attachment,temp_attachment);
					
					XPreviewParam param = new XPreviewParam (temp_attachment,temp_vorschau_zip,3);
					param.SetHighPriority();
					// Only a true result publishes the zip and enables the button; false or an
					// exception leaves it disabled, and exceptions are only logged.
					if (m_preview_helper.GetPreviewFile(temp_attachment,temp_vorschau_zip,3))
					{
						m_vorschau_zip = temp_vorschau_zip;
						Platform.runLater(()->m_vorschau_button_control.SetEnabled(true));
					}
				}
				catch (Exception e)
				{
					LogHelper.Error("MailAttachmentParam.CheckVorschau: ",e);
				}
				}
			});
		}
	}
	
	// ===========================================================================
	private void CheckKontaktVorschau ()
	{
		m_kontakt_html = "";
		Platform.runLater(()->m_vorschau_button_control.SetEnabled(false));
		
		ZenlatroThreadPoolHelper.AddTask(()->
		{
			// Locking on this instance keeps two conversions of the same row, for example after
			// SetEditedAttachment, from writing the HTML field at once.
			synchronized (this)
			{
				//Erstmal lesen wir den Inhalt
				String content = AsposeMailFunctionsCore.ExtractAttachmentStringContent (m_attachment, 10000000L, "");
				// A blank extraction result goes straight to the error page without trying the
				// converter.
				if (content.isBlank())
				{
					m_kontakt_html = HTML_KONTAKT_ERROR;
				}
				else
				{
					// The error page is given to ExHelper.Execute as its second argument, the
					// alternative result if the conversion fails.
					m_kontakt_html = ExHelper.Execute(()->VCardToHtmlConverter.ConvertVCardToHtml (content),HTML_KONTAKT_ERROR);
				}
				
				// The button is re-enabled in both branches, so the user gets either the converted
				// card or the error page.
				Platform.runLater(()->m_vorschau_button_control.SetEnabled(true));
			}
		});
	}
	
	// ===========================================================================
	private void CheckTerminVorschau ()
	{
		m_termin_html = "";
		Platform.runLater(()->m_vorschau_button_control.SetEnabled(false));
		
		ZenlatroThreadPoolHelper.AddTask(()->
		{
			synchronized (this)
			{
				//Erstmal lesen wir den Inhalt
				String content = AsposeMailFunctionsCore.ExtractAttachmentStringContent (m_attachment, 10000000L, "");
				if (content.isBlank())
				{
					m_termin_html = HTML_TERMIN_ERROR;
				}
				else
				{
					m_termin_html = ExHelper.Execute(()->IcsToHtmlConverter.ConvertCalendarToHtml (content),HTML_TERMIN_ERROR);
				}
				
				Platform.runLater(()->m_vorschau_button_control.SetEnabled(true));
			}
		});
	}
	
	// ===========================================================================
	private void OnVorschau ()
	{
		// For contact and appointment rows the HTML consumer must be connected before a click; the
		// generic branch needs both a finished zip and a connected consumer.
		if (m_is_kontakt==true)
			m_html_vorschau_call.accept(m_kontakt_html);
		else if (m_is_termin==true)
			m_html_vorschau_call.accept(m_termin_html);
		else
		{
			if (m_vorschau_zip==null)
				return;
		
			if (m_vorschau_call==null)
				return;
		
			// The tuple carries the attachment's real name, not the sanitized temp file name.
			Tuple<File, String> vorschau = new Tuple<File, String>(m_vorschau_zip,m_attachment.getName());
			m_vorschau_call.accept(vorschau);
		}
	}
	
	// ===========================================================================
	public void ConnectClicked (Object receiver, String slot)
	{
		m_hyperlink.ConnectClicked(receiver, slot);
	}

	// ===========================================================================
	public void ConnectClicked (Object receiver, String slot ,Class<HyperlinkControl> klasse)
	{
		m_hyperlink.ConnectClicked(receiver, slot, klasse);
	}
	
	// ===========================================================================
	public void ClearAll ()
	{
		// After this the hyperlink and attachment are null, so methods that use them, such as
		// GetName or SetDocUID, must not be called on this instance again.
		m_hyperlink.SetRefObject(null);
		m_hyperlink.DisconnectAll();
		m_hyperlink  = null;
		m_doc_uid    = ZenlatroUID.NullID();
		m_attachment = null;
	}
	
	// ===========================================================================
	public void SetDocUID (ZenlatroUID uid)
	{
		m_doc_uid=uid;
		CheckDocUID ();
	}
	
	// ===========================================================================
	public void ResetZuordnung ()
	{
		m_doc_uid=ZenlatroUID.NullID();
		CheckDocUID ();
	}

	// ===========================================================================
	private void CheckDocUID ()
	{
		// The row has no background style until SetDocUID or ResetZuordnung is first called;
		// unassigned rows get grey #A0A0A0, assigned ones green #2F9E44, with matching hover and
		// pressed icons.
		if (m_doc_uid.IsNull())
		{
			m_box.setStyle("-fx-padding: 2 9 3 9; -fx-font-size: 15px; -fx-background-insets: 2 1 2 1;-fx-background-color:#A0A0A0; -fx-font-family:Verdana; -fx-text-fill:white;-fx-background-radius:6;");
			m_hyperlink.SetStyleSheet("-fx-text-fill:white; -fx-font-family:Verdana; -fx-font-size:15px;-fx-background-color:transparent;");
			m_vorschau_button_control.SetHooverImage(GetGreyIcon());
			m_vorschau_button_control.SetPressedImage(GetGreyIcon());
		}
		else
		{
			m_box.setStyle("-fx-padding: 2 9 3 9; -fx-font-size: 15px; -fx-background-insets: 2 1 2 1;-fx-background-color:#2F9E44; -fx-font-family:Verdana; -fx-text-fill:white; -fx-background-radius:6;");
			m_hyperlink.SetStyleSheet("-fx-text-fill:white; -fx-font-family:Verdana; -fx-font-size:15px;-fx-background-color:transparent;");
			m_vorschau_button_control.SetHooverImage(GetGreenIcon());
			m_vorschau_button_control.SetPressedImage(GetGreenIcon());
		}
	}
	
	// ===========================================================================
	private ZenlatroIcon GetWhiteIcon ()
	{
		if (m_is_kontakt==true)
			return Ui_MailEditor.KONTAKT_WHITE_ICON;
		
		if (m_is_termin==true)
			return Ui_MailEditor.TERMIN_WHITE_ICON;

		return Ui_MailEditor.EYE_WHITE_ICON;
	}
	
	// ===========================================================================
	private ZenlatroIcon GetGreenIcon ()
	{
		if (m_is_kontakt==true)
			return Ui_MailEditor.KONTAKT_GREEN_ICON;
		
		if (m_is_termin==true)
			return Ui_MailEditor.TERMIN_GREEN_ICON;
	
		return Ui_MailEditor.EYE_GREEN_ICON;
	}
	
	// ===========================================================================
	private ZenlatroIcon GetGreyIcon ()
	{
		if (m_is_kontakt==true)
			return Ui_MailEditor.KONTAKT_GREY_ICON;
		
		if (m_is_termin==true)
			return Ui_MailEditor.TERMIN_GREY_ICON;
	
		return Ui_MailEditor.EYE_GREY_ICON;
	}
	
	// ===========================================================================
	public HyperlinkControl GetHyperlinkControl()
	{
		return m_hyperlink;
	}
	
	// ===========================================================================
	public Node GetNode ()
	{
		return m_box;
	}

	// ===========================================================================
	public boolean IsValidDocUID()
	{
		return m_doc_uid.IsValid();
	}
	
	// ===========================================================================
	public ZenlatroUID GetDocUID()
	{
		return m_doc_uid;
	}

	// ===========================================================================
	public Attachment GetAttachment()
	{
		return m_attachment;
	}

	// ===========================================================================
	public void SetEditedAttachment(Attachment attachment)
	{
		// The assignment is reset and the export dropped because both belonged to the old
		// attachment, and the flags are recomputed before InitVorschau rebuilds the button for the
		// new type.
		m_attachment = attachment;
		m_hyperlink.SetText(AsposeMailFunctions.GetAttachmentBezeichnung(attachment));
		ResetZuordnung();
		// Export und Vorschau gehören zum alten Anhang
		m_temp_file  = null;
		m_is_termin  = CheckIfTermin();
		m_is_kontakt = CheckIfKontakt();
		InitVorschau();
	}

	// ===========================================================================
	public void ExportTempFile() throws FileNotFoundException
	{
		// An export that still exists on disk is reused; otherwise a new unique temp file is
		// written.
		if (FileHelper.Exists(m_temp_file)==false)
		{
			String filename = GetAttachment().getName();
			m_temp_file = new File (FileHelper.GetUniqueTempFile(FileHelper.GetAllowedFilename(filename)));
			
			// If opening the stream throws, FileNotFoundException propagates, and m_temp_file
			// already points at the new path that was never written.
			FileOutputStream out = new FileOutputStream(m_temp_file);
			try
			{
				GetAttachment().save(out);
			}
			finally
			{
				// The stream is closed in finally, so it is closed even when save throws.
				ExHelper.Execute(out::close);
			}
		}
	}

	// ===========================================================================
	public String GetCID()
	{
		// Returns the Content-ID header value of the attachment.
		return GetAttachment().getContentId();
	}

	// ===========================================================================
	public void DisconnectAll()
	{
		m_hyperlink.DisconnectAll();
	}

	// ===========================================================================
	public String GetName()
	{
		return StringHelper.GetText(m_attachment.getName());
	}

	// ===========================================================================
	public void ConnectVorschauClicked(Consumer<Tuple<File, String>> vorschau_call)
	{
		m_vorschau_call = vorschau_call;
	}
	
	// ===========================================================================
	public void ConnectHtmlVorschauClicked(Consumer<String> html_vorschau_call)
	{
		m_html_vorschau_call = html_vorschau_call;
	}
	
	// ===========================================================================
	public Node GetParentNode ()
	{
		// Returns the same box as GetNode.
		return m_box;
	}
	
}
