/*
 * Declares what a mail viewer offers its host: the document life cycle (start, show, close, free),
 * saving, export to a path and printing, read-only and modified state, text insertion, and loading
 * a mail message together with its uid and file path. It also declares contact adoption and reload
 * calls for content and text modules.
 */
package de.zenlatro.mailviewer;

import com.aspose.email.MailMessage;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;

/*
 * Interface für die Verbindung zum aktuellen Mailviewer
 */

public interface IMailViewer
{	
	public void FreeDoc();
	public void CloseDoc();
	public void ShowDoc();
	public void StartDoc();
	public void ExportDoc(String filePath);
    /**
     * Lets the host ask whether there are unsaved changes, for example before closing.
     */
    public boolean IsModified();
    public boolean IsReadOnly();                                              
    public void SaveDoc();
    public void InsertString(String text);
	public void PrintDoc();
	public boolean IsClosed();
    
	public void KontaktUebernehmen(XMailKontaktUebernehmenParam param);
	
    public void SetReadOnly(boolean isReadOnly);
    public void ReadMailMessage(MailMessage mail);
    public void SetMailUid(ZenlatroUID mail_uid);
    public void SetFilePath(String filePath);
    public void ReloadContent();
    public void ReloadTextbau();
  	
}
