/*
 * Wraps one mail address displayed as a clickable hyperlink control and keeps the hyperlink's text
 * and style in step with the address state. The hyperlink's ref object points back to this
 * wrapper, and ClearAll removes that link and disconnects all handlers. The constructor and each
 * state setter run CheckAddressUID and then CheckAddressValid: the first picks a style for an own
 * address, an unassigned UID or an assigned UID, and the second replaces it with the invalid style
 * when the address text fails the spelling check. Because of that order, the invalid style always
 * wins.
 */
package de.zenlatro.mailviewer;

import com.aspose.email.MailAddress;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.fx.util.ImageCache;
import de.zenlatro.jpa.mail.AsposeMailFunctions;

public class MailViewerAddressParam
{
	HyperlinkControl m_hyperlink = null;
	MailAddress		 m_mailaddress = null;
	/**
	 * NullID means the address is not assigned; IsValidUID and the style in CheckAddressUID depend
	 * on it.
	 */
	ZenlatroUID		 m_address_uid = ZenlatroUID.NullID();
	boolean			 m_is_eigene_adresse = false;
	/**
	 * Starts true and is only recomputed by CheckAddressValid or forced false by
	 * SetAddressInvalid.
	 */
	boolean			 m_valid = true;

	// --------------------------------------------------------------------------------------------

	public MailViewerAddressParam( HyperlinkControl hyperlink, MailAddress address )
	{
		m_hyperlink = hyperlink;
		// Lets a click handler that receives the hyperlink reach this wrapper through its ref
		// object.
		m_hyperlink.SetRefObject(this);
		m_hyperlink.SetText( AsposeMailFunctions.GetMailAddressDisplayOrName(address) );
		m_mailaddress = address;

		// Must run in this order, because CheckAddressValid may overwrite the whole stylesheet
		// that CheckAddressUID has just set.
		CheckAddressUID();
		CheckAddressValid();
	}

	// --------------------------------------------------------------------------------------------

	public void ConnectClicked(Object receiver, String slot)
	{
		m_hyperlink.ConnectClicked(receiver, slot);
	}

	public void ConnectClicked(Object receiver, String slot, Class<HyperlinkControl> klasse )
	{
		m_hyperlink.ConnectClicked(receiver, slot, klasse);
	}

	// --------------------------------------------------------------------------------------------

	public void ClearAll()
	{
		// After this call both m_hyperlink and m_mailaddress are null, so the wrapper must not be
		// used again: the setters and check methods dereference them.
		m_hyperlink.SetRefObject(null);
		m_hyperlink.DisconnectAll();
		m_hyperlink = null;
		m_address_uid = ZenlatroUID.NullID();
		m_mailaddress = null;
	}

	// --------------------------------------------------------------------------------------------

	public void ResetZuordnung()
	{
		// Resets state only; the hyperlink keeps its current style until a later setter reruns the
		// checks.
		m_address_uid = ZenlatroUID.NullID();
		m_is_eigene_adresse = false;
	}

	// --------------------------------------------------------------------------------------------

	public void SetAddressUID(ZenlatroUID uid)
	{
		m_address_uid = uid;
		CheckAddressUID();
		CheckAddressValid();
	}

	// --------------------------------------------------------------------------------------------

	public void SetEigeneAddress(boolean eigene)
	{
		m_is_eigene_adresse = eigene;
		CheckAddressUID();
		CheckAddressValid();
	}

	// --------------------------------------------------------------------------------------------

	private void CheckAddressUID()
	{
		// The own-address case takes precedence, so an own address gets its style even with an
		// assigned or null UID; the three branches set the same images and differ only in the
		// stylesheet.
		if( m_is_eigene_adresse )
		{
			m_hyperlink.SetStyleSheet("-fx-padding: 3 9 4 9; -fx-font-size: 15px; -fx-background-insets: 2 1 2 1;-fx-background-color:#4280C7; -fx-font-family:Verdana; -fx-text-fill:white; -fx-background-radius:6;");

			m_hyperlink.SetImage( ImageCache.GetPngImage("wbracket_12_close.png") );
			m_hyperlink.SetHooverImage( ImageCache.GetPngImage("wbracket_12_bottom.png") );
			m_hyperlink.SetPressedImage( ImageCache.GetPngImage("wbracket_12_bottom.png") );
		}
		else if( m_address_uid.IsNull() )
		{
			m_hyperlink.SetStyleSheet("-fx-padding: 4 9 5 9; -fx-font-size: 15px; -fx-background-insets: 2 1 2 1;-fx-background-color:#A0A0A0; -fx-font-family:Verdana; -fx-text-fill:white;-fx-background-radius:6;");

			m_hyperlink.SetImage( ImageCache.GetPngImage("wbracket_12_close.png") );
			m_hyperlink.SetHooverImage( ImageCache.GetPngImage("wbracket_12_bottom.png") );
			m_hyperlink.SetPressedImage( ImageCache.GetPngImage("wbracket_12_bottom.png") );
		}
		else
		{
			m_hyperlink.SetStyleSheet("-fx-padding: 4 9 5 9; -fx-font-size: 15px; -fx-background-insets: 2 1 2 1;-fx-background-color:#2F9E44; -fx-font-family:Verdana; -fx-text-fill:white;-fx-background-radius:6;");

			m_hyperlink.SetImage( ImageCache.GetPngImage("wbracket_12_close.png") );
			m_hyperlink.SetHooverImage( ImageCache.GetPngImage("wbracket_12_bottom.png") );
			m_hyperlink.SetPressedImage( ImageCache.GetPngImage("wbracket_12_bottom.png") );
		}
	}

	// --------------------------------------------------------------------------------------------

	private void CheckAddressValid()
	{
		// überprüft die Schreibweise
		m_valid = AsposeMailFunctions.IsValidEmailAddress(m_mailaddress.toString());
		
		// A valid address only sets m_valid back to true, so the style stays the one
		// CheckAddressUID just applied.
		if( !m_valid )
			SetAddressInvalid();
	}

	// --------------------------------------------------------------------------------------------

	public HyperlinkControl GetHyperlinkControl()
	{
		return m_hyperlink;
	}

	// --------------------------------------------------------------------------------------------

	public boolean IsValidUID()
	{
		return m_address_uid.IsValid();
	}

	// --------------------------------------------------------------------------------------------

	public ZenlatroUID GetAddressUID()
	{
		return m_address_uid;
	}

	// --------------------------------------------------------------------------------------------

	public MailAddress GetMailAddress()
	{
		return m_mailaddress;
	}

	// --------------------------------------------------------------------------------------------

	public boolean IsEigeneAddress()
	{
		return m_is_eigene_adresse;
	}

	// --------------------------------------------------------------------------------------------
	
	public void SetDisplayName(String real_name)
	{
		// Changes the held MailAddress in place and refreshes the label text without rerunning
		// either check.
		GetMailAddress().setDisplayName(real_name);
		m_hyperlink.SetText( AsposeMailFunctions.GetMailAddressDisplayOrName(GetMailAddress()) );
	}
	
	// --------------------------------------------------------------------------------------------

	public void SetMailAddress(MailAddress address)
	{
		// The label is updated before the new address is stored, and the checks then run against
		// the new address.
		m_hyperlink.SetText( AsposeMailFunctions.GetMailAddressDisplayOrName(address) );
		m_mailaddress = address;

		CheckAddressUID();
		CheckAddressValid();
	}

	// --------------------------------------------------------------------------------------------

	public void SetAddressInvalid()
	{
		m_valid = false;

		// Replaces the entire stylesheet, dropping the font settings used in the other styles.
		m_hyperlink.SetStyleSheet("-fx-padding: 2.2 9 2.2 9; -fx-background-insets: 2 1 2 1;-fx-background-color:rgba(250,100,100,0.4); -fx-background-radius:6; -fx-text-fill:#666666;");
	}

	// --------------------------------------------------------------------------------------------

	public boolean IsInvalid()
	{
		return !m_valid;
	}
}
