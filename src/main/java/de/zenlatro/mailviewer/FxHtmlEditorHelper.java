/*
 * Static helpers around a JavaFX HTMLEditor. They make its toolbars drag the window, resolve the
 * user's font selection from FontAuswahlParam, switch HTML between editable and read-only by
 * rewriting the body's contenteditable attribute, and extract body or html content. GetNoEditHtml
 * and GetEditHtml mirror each other. FontVerwalten writes the stored selection that
 * GetEingestellteFonts reads.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.util.ComponentDragger;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.fx.widget.base.FXWindow;
import de.zenlatro.fx.widget.base.IWindowInterface;
import de.zenlatro.param.FontAuswahlParam;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.web.HTMLEditor;

public class FxHtmlEditorHelper {
	
	/**
	 * lookup yields null when a toolbar is not found, so this expects the editor's skin to already
	 * contain both toolbars.
	 */
	public static void InstallDragger(HTMLEditor editor, FXWindow window)
	{
		Node top = editor.lookup(".top-toolbar");
		Node bottom = editor.lookup(".bottom-toolbar");			
		new ComponentDragger(top).ConnectFinished(window, "OnCheckTitelbarForMaxrect");
		new ComponentDragger(bottom).ConnectFinished(window, "OnCheckTitelbarForMaxrect");	
	}	
	
	public static List<String> GetEingestellteFonts()
	{
		FontAuswahlParam param = FontAuswahlParam.GetAuswahl();
		// With no stored selection, every simple font is offered; otherwise the selection is
		// resolved against that full list.
		if(!param.IsEmpty())
		{			
			return param.GetAuswahlList(FxBasic.GetSimpleFontList());
		}
		else
		{
			return FxBasic.GetSimpleFontList();
		}		
	}
	
	public static String GetNoEditHtml(String html_text)
	{
		// replace changes every occurrence in the text, not only the one on the body tag.
		if (html_text.contains("contenteditable=\"true\""))
		{
			// auf readonly umstellen
			html_text = html_text.replace("contenteditable=\"true\"", "contenteditable=\"false\"");
		}
		
		if(!html_text.contains("contenteditable"))
		{
			// hinzufügen
			StringBuilder builder = new StringBuilder(html_text);
			if(!html_text.contains("<body"))
			{								
				// Without <html, html_index is -1 and the search starts at 0, so <body> goes after
				// the first '>' in the text; the > 0 check skips text with no '>' or one only at
				// index 0.
				int html_index = html_text.indexOf("<html");
				int html_end_index = html_text.indexOf(">", html_index + 1);
				if(html_end_index > 0)
				{
					// füge nach html Element ein
					builder.insert(html_end_index + 1, "<body contenteditable=\"false\">");
				}
				// The search runs on builder after the insertion, so the offset already includes
				// the added opening tag; without </html no closing body is added.
				int slash_html_index = builder.indexOf("</html");
				if(slash_html_index > 0)
				{
					// füge vor dem schließenden html Element ein
					builder.insert(slash_html_index, "</body>");
				}				
			}
			else
			{
				// Offset 5 is the length of "<body", e.g. "<body class=x>" becomes "<body
				// contenteditable="false"  class=x>".
				int body_index = html_text.indexOf("<body");				
				if(body_index >= 0)
				{
					// füge in  body Element ein
					builder.insert(body_index + 5, " contenteditable=\"false\" ");
				}	
			}			
			html_text = builder.toString();
		}		
		return html_text;
	}
	
	
	public static String GetHtmlContentOhneBody(String html_text)
	{		
		// Body is checked first, so a document with both tags yields only the body part; text with
		// neither tag returns unchanged.
		if (html_text.contains("<body"))
		{
			// nur body Elemente
			return StringHelper.GetTag(html_text, "body");
		}
		else if(html_text.contains("<html"))
		{
			return StringHelper.GetTag(html_text, "html");			
		}			
		return html_text;
	} 
	
	/**
	 * Mirror of GetNoEditHtml with true and false swapped; a change to one usually belongs in the
	 * other too.
	 */
	public static String GetEditHtml(String html_text)
	{
		if (html_text.contains("contenteditable=\"false\""))
		{
			// auf editierbar umstellen
			html_text = html_text.replace("contenteditable=\"false\"", "contenteditable=\"true\"");
		}
		if(!html_text.contains("contenteditable"))
		{
			// hinzufügen
			StringBuilder builder = new StringBuilder(html_text);
			if(!html_text.contains("<body"))
			{								
				int html_index = html_text.indexOf("<html");
				int html_end_index = html_text.indexOf(">", html_index + 1);
				if(html_end_index > 0)
				{
					// füge nach html Element ein
					builder.insert(html_end_index + 1, "<body contenteditable=\"true\">");
				}
				int slash_html_index = builder.indexOf("</html");
				if(slash_html_index > 0)
				{
					// füge vor dem schließenden html Element ein
					builder.insert(slash_html_index, "</body>");
				}				
			}
			else
			{
				int body_index = html_text.indexOf("<body");				
				if(body_index >= 0)
				{
					// füge in  body Element ein
					builder.insert(body_index + 5, " contenteditable=\"true\" ");
				}	
			}			
			html_text = builder.toString();
		}		
		return html_text;
	}
	
	/**
	 * Only an ok result stores and saves the checked list; any exception is shown in an error
	 * dialog instead of propagating.
	 */
	public static void FontVerwalten() { 
		try {

			FontAuswahlDialog dialog = new FontAuswahlDialog();
			FontAuswahlParam param = FontAuswahlParam.GetAuswahl();

			List<String> alle_font_list =  FxBasic.GetSimpleFontList();
			List<String> ausgewählte_font_list = param.GetAuswahlList(alle_font_list);
			dialog.SetFontList(alle_font_list);
			dialog.SetCheckedFontList(ausgewählte_font_list);
			if (dialog.Exec() == IWindowInterface.ReturnCode.ok) {
				ausgewählte_font_list = dialog.GetCheckedFontList();
				param.SetFontList(ausgewählte_font_list);
				param.SaveAuswahl();						
			}
		} catch (Exception e) {
			FxMessageDialog.Error(e);
		}					
	}
}
