/*
 * Lets the user tick one or more font names from a list and reads the ticked names back. Each list
 * or tick change runs OnFontCheckClicked, which shows a hint and disables OK while nothing is
 * ticked.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.widget.base.WindowBase;

import java.util.List;

import javafx.stage.Stage;

public class FontAuswahlDialog extends WindowBase{

	Ui_FontAuswahlDialog m_ui = new Ui_FontAuswahlDialog();
	
	public FontAuswahlDialog() throws Exception
	{
		InitWindow(m_ui);
		InitDialog();
	}
	
	public FontAuswahlDialog(Stage stage) throws Exception
	{		
		InitPrimaryWindow(m_ui, stage);
		InitDialog();
	}
	
	private void InitDialog()
	{
		this.SetFrameTitel("Fonts einstellen");	
		m_ui.m_OkButton.ConnectClicked(this, SlotOnAccept);
		m_ui.m_CancelButton.ConnectClicked(this, SlotOnReject);	
		m_ui.m_font_list.ConnectCheckState(this, "OnFontCheckClicked()");
	}
	
	public void SetFontList(List<String> font_list)
	{
		m_ui.m_font_list.SetObjectList(font_list);
		// Runs the check handler directly so the hint and OK state match the newly set list at
		// once.
		this.OnFontCheckClicked();
	}
	
	public void SetCheckedFontList(List<String> font_list)
	{
		m_ui.m_font_list.CheckObjectList(font_list);
		// Same refresh after pre-ticking, so a non-empty preset enables OK right away.
		this.OnFontCheckClicked();
	}
	
	public List<String> GetCheckedFontList()
	{
		return m_ui.m_font_list.GetCheckedList();
	}
	
	public void OnFontCheckClicked()
	{
		// With no font ticked, the user cannot accept the dialog and sees why.
		if(m_ui.m_font_list.IsChecked())
		{
			m_ui.m_HinweisLabel.SetText("");
			m_ui.m_OkButton.SetEnabled(true);
		}
		else
		{
			m_ui.m_HinweisLabel.SetText("Bitte wählen sie mind. 1 Font aus");
			m_ui.m_OkButton.SetEnabled(false);
		}
	}
	
}
