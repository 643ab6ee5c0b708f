/*
 * Combo control that lists printer paper sources with German labels. Init adds one null entry.
 * GetDisplayString maps the standard PaperSource constants to fixed labels and translates the
 * words in any other source name.
 */
package de.zenlatro.print;

import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.fx.control.AbstractComboControl;

import javafx.print.PaperSource;
import javafx.scene.control.ComboBox;

public class PageSourceCombo  extends AbstractComboControl<PaperSource>
{

	public PageSourceCombo(ComboBox<?> combo)
	{
		super(combo);
		Init();
	}

	
	public void Init()
	{
		AppendObject(null);
	}


	@Override
	public String GetDisplayString(PaperSource source)
	{
		// A source with an empty name shows as "Standard" before any constant is compared.
		if (StringHelper.IsEmpty(source.getName()))
			return "Standard";

		// MANUAL, AUTOMATIC, MAIN, TOP, MIDDLE, BOTTOM, ENVELOPE, SIDE
		if (source == PaperSource.AUTOMATIC)
			return "Automatisch";
 
		if (source == PaperSource.BOTTOM)
			return "Unten";
		
		if (source == PaperSource.TOP)
			return "Oben";
		
		if (source == PaperSource.ENVELOPE)
			return "Umschlag";
		
		if (source == PaperSource.MAIN)
			return "Hauptschacht";
		
		if (source == PaperSource.MIDDLE)
			return "Mittel";
		
		if (source == PaperSource.SIDE)
			return "Seitlich";
		
		if (source == PaperSource.MANUAL)
			return "Manuell";
		
		// Only sources that match none of the eight constants above reach the word-by-word
		// translation.
		return ChangeBezeichnung(source.getName());
	}
	
	
	private String ChangeBezeichnung(String name)
	{
		// The replacements run in order on English terms, so "Tray 2 Top" becomes "Schacht 2
		// Oben".
		name = name.replace("Tray", "Schacht")
				.replace("Top", "Oben")
				.replace("Bottom", "Unten")
				.replace("Manual", "Manuell")
				.replace("Envelope", "Umschlag")
				.replace("Printer Auto Selection", "Automatisch");
		
		// Any result that still contains "auto", in any letter case, becomes "Automatisch" and
		// overrides the earlier replacements.
		if (name.toLowerCase().contains("auto"))
			name = "Automatisch";		
		
		return name;
	}	
	
	
	
}
