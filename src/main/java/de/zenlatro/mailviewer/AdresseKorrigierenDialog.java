/*
 * Shows an e-mail address next to an editable correction proposal. The apply button is enabled
 * only while the edited text passes KontaktHelper.IsValidMailAddress. Edits reach OnAddressChanged
 * through a delayed text-edited connection, and that method then calls OnChange. The caller reads
 * the final text with GetKorrigierteAdresse.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.KontaktHelper;
import de.zenlatro.fx.widget.base.WindowBase;

public class AdresseKorrigierenDialog extends WindowBase{

Ui_AdresseKorrigieren m_ui = new Ui_AdresseKorrigieren();

	public AdresseKorrigierenDialog(String adresse, String korrektur_vorschlag) throws Exception
	{
		InitWindow(m_ui);
		InitDialog(adresse, korrektur_vorschlag);
	}
	
	private void InitDialog(String adresse, String korrektur_vorschlag) throws Exception
	{
		SetFrameTitel("E-Mail-Adresse korrigieren");
		m_ui.m_AdresseLabel.SetText(adresse);
		m_ui.m_AdresseKorrektur.SetText(korrektur_vorschlag);
		
		
		m_ui.m_ApplyButton.ConnectClicked(this, SlotOnAccept);
		m_ui.m_CancelButton.ConnectClicked(this, SlotOnReject);
		// OnAddressChanged is referenced here only by its name as a string, so renaming that
		// method breaks this connection.
		m_ui.m_AdresseKorrektur.ConnectTextEdited(this, "OnAddressChanged()").SetDelay(500, 300);
		
		m_ui.m_AdresseKorrektur.SetFocus();
		SetHeight(250);
		SetWidth(700);
	}
	
	public void OnAddressChanged()
	{
		if(!m_ui.m_AdresseKorrektur.GetTrimText().isEmpty())
		{
			
		}
		OnChange();
	}	
	
	public void OnChange()
	{
		// Validity is checked on the untrimmed text, which is also exactly what
		// GetKorrigierteAdresse returns.
		if(!KontaktHelper.IsValidMailAddress(m_ui.m_AdresseKorrektur.GetText()))
		{			
			m_ui.m_ApplyButton.SetEnabled(false);			
		}
		else
		{
			m_ui.m_ApplyButton.SetEnabled(true);
		}
	}
	
	public String GetKorrigierteAdresse(){ return m_ui.m_AdresseKorrektur.GetText(); }
}
