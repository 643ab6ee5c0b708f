/*
 * Dialog for editing a link as an address and label pair; the OK button stays disabled while the
 * trimmed address is empty, SetLink loads both fields and updates the button, and GetLink returns
 * both trimmed values.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.Tuple;
import de.zenlatro.fx.widget.base.WindowBase;

public class LinkEdit extends WindowBase
{
	     Ui_LinkEdit                m_ui = new Ui_LinkEdit();

    public LinkEdit() throws Exception
	{
		InitWindow(m_ui);
		InitDialog();
	}

    private void InitDialog()
    {
        m_ui.m_OkButton.ConnectClicked(this, SlotOnAccept);
        m_ui.m_AbbruchButton.ConnectClicked(this, SlotOnReject);
		// The handler is named by a string, so OnLinkChanged must keep this exact name.
		m_ui.m_LinkEdit.ConnectTextEdited( this, "OnLinkChanged()");

        // OK starts disabled until the address is edited or SetLink runs.
        m_ui.m_OkButton.SetEnabled( false );
    }

    // --------------------------------------------------------------------------------------------
    
	public void OnLinkChanged()
	{
		String text = m_ui.m_LinkEdit.GetTrimText();
		// Only the address decides this; a whitespace-only address such as "  " trims to "" and
		// disables OK.
		m_ui.m_OkButton.SetEnabled( !text.isEmpty() );
	}

    // --------------------------------------------------------------------------------------------

	public void SetLink( Tuple<String,String> link )
	{
		m_ui.m_LinkEdit.SetText(link.m_first);
		m_ui.m_BezeichnungEdit.SetText(link.m_second);
		// Updates OK for the loaded address, so an empty m_first keeps it disabled.
		OnLinkChanged();
	}

    // --------------------------------------------------------------------------------------------

	public Tuple<String,String> GetLink()
	{
		// Same order SetLink reads: address first, label second.
		return new Tuple<String,String>(m_ui.m_LinkEdit.GetTrimText(), m_ui.m_BezeichnungEdit.GetTrimText());
	}
}
