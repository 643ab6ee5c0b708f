/*
 * Shows contacts of type XMailKontaktUebernehmenParam in a ListView, supplying the text, title and
 * icon for each item to its AbstractListControl base.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.control.AbstractListControl;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;

import javafx.scene.control.ListView;

public class XMailKontaktListControl extends AbstractListControl<XMailKontaktUebernehmenParam>
{
	public XMailKontaktListControl(ListView list)
	{
		super(list);
	}

	protected String GetContent(XMailKontaktUebernehmenParam item)
	{
		if (item==null)
			return "";
		
		String display_name = item.GetDisplayName();
		String real_name = item.GetRealName();
		// An empty real name, or one equal to the display name, yields the display name alone;
		// otherwise display "Info" and real "Team" give "Info (Team)". real_name must not be null,
		// since isEmpty is called on it.
		if (real_name.isEmpty()) return display_name;
		if (real_name.equals(display_name)) return display_name;
		
		return StringHelper.Format("%s (%s)",display_name,real_name);
	}

	protected String GetTitel(XMailKontaktUebernehmenParam item)
	{
		if (item==null)
			return "";
		
		return item.GetAddress();
	}

	protected ZenlatroIcon GetIcon(XMailKontaktUebernehmenParam item)
	{
		// No item gets an icon.
		return null;
	}

}
