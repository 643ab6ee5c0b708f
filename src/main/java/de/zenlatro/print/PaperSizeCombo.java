/*
 * Combo control that offers A0 to A5 and US Letter, shows each size with a German label, and
 * preselects A4.
 */
package de.zenlatro.print;

import de.zenlatro.fx.control.AbstractComboControl;

import javafx.print.Paper;
import javafx.scene.control.ComboBox;

public class PaperSizeCombo extends AbstractComboControl<Paper>
{
	public PaperSizeCombo(ComboBox<?> combo)
	{
		super(combo);
		Init();
	}

 
	public void Init()
	{
		AppendObject(Paper.A0);
		AppendObject(Paper.A1);
		AppendObject(Paper.A2);
		AppendObject(Paper.A3);
		AppendObject(Paper.A4);
		AppendObject(Paper.A5);
		AppendObject(Paper.NA_LETTER);
		
		// Selection happens after all seven sizes are appended, so A4 is already in the list.
		SetCurrentObject(Paper.A4);
	}

	
	@Override
	public String GetDisplayString(Paper size)
	{
		if(size.equals(Paper.A0))
			return "DIN A0";
		
		if(size.equals(Paper.A1))
			return "DIN A1";
		
		if(size.equals(Paper.A2))
			return "DIN A2";		
		
		if(size.equals(Paper.A3))
			return "DIN A3";		
		
		if(size.equals(Paper.A4))
			return "DIN A4";
		
		if(size.equals(Paper.A5))
			return "DIN A5";
		
		if(size.equals(Paper.NA_LETTER))
			return "Letter (USA)";
		
		// Any paper that equals none of the seven appended sizes is labelled "Sonstige".
		return "Sonstige";
	}

	
}
