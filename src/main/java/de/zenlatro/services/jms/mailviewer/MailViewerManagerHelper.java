/*
 * Turns a mail file path into an Aspose MailMessage, choosing the reader by extension: .mailzip
 * files are loaded into an XMailWrapper and then converted, while .eml files are read directly.
 */
package de.zenlatro.services.jms.mailviewer;

import com.aspose.email.MailMessage;

import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.jpa.document.mail.XMailWrapper;
import de.zenlatro.jpa.mail.AsposeMailFunctions;

import java.io.IOException;

public class MailViewerManagerHelper
{
  public static MailMessage GetMailMessage(String mailfile) throws Exception
  {
    // The match ignores case, so "A.EML" counts as .eml; any other extension, or none, falls
    // through to the IOException, which names only the file name.
    if (mailfile.toLowerCase().endsWith(".mailzip"))
    {
      return GetMailMessageFromMailzip(mailfile);
    }
    else if (mailfile.toLowerCase().endsWith(".eml"))
    {
      return GetMailMessageFromEml(mailfile);
    }

    throw new IOException(StringHelper.Format("Unbekannte Maildatei: %s", FileHelper.GetName(mailfile)));
  }
  
  private static MailMessage GetMailMessageFromEml(String eml_file) throws Exception
  {
    return AsposeMailFunctions.ReadMessageFromEml(eml_file);
  }

  private static MailMessage GetMailMessageFromMailzip(String filepath) throws Exception
  {
    XMailWrapper wrapper = XMailWrapper.LoadMailFromZip(filepath);
    return AsposeMailFunctions.MailwrapperToMessage(wrapper);
  }
}
