/*
 * Asks for sender details by sending the request's sender address and the mail UID over a client
 * queue session and returning the reply object; on failure the error is logged and copied onto the
 * request parameter.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAbsenderParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailErstellenParam;

public class MailViewerHelper
{

	// ===========================================================================
	public static XMailAbsenderParam GetAbsender (XMailErstellenParam param, ZenlatroUID mail_uid)
	{
		XMailAbsenderParam absender_param = new XMailAbsenderParam ();
		absender_param.SetAbsender(param.GetFrom());
		absender_param.SetMailUid(mail_uid);
		
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(),MessageParam.QueueZenlatroClientResponse()))
		{
			// The reply replaces the local object, with 12000 passed as the wait limit.
			absender_param	= (XMailAbsenderParam) session.SendObjectAndWaitForReturn(absender_param, 12000);
		}
		catch (Exception e)
		{
			LogHelper.Error(e);
			param.SetError(e.getLocalizedMessage());
		}
		
		// After an exception this is still the locally built request, so callers should check the
		// parameter's error.
		return absender_param;
	}
	
}
