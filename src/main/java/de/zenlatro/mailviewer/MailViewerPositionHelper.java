package de.zenlatro.mailviewer;

import de.zenlatro.fx.helper.WidgetHelper;
import de.zenlatro.fx.widget.base.FXWindow;
import de.zenlatro.fx.widget.base.WindowBase;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

public class MailViewerPositionHelper
{
	static public class CloseReceiver
	{
		public void OnClose (FXWindow window)
		{
			m_last_x = window.GetLocation().getX();
			m_last_y = window.GetLocation().getY();
		
			if (window==m_last_window)
				m_last_window = null;
		}
	}
	
	//--------------------------------------------------------------------
	private 	static final CloseReceiver receiver = new CloseReceiver();
	
	static 		Double		m_last_x		= null;
	static 		Double		m_last_y		= null;
	private     static FXWindow		m_last_window	= null;
	
	
	// ===========================================================================
	public static void CheckLocationPos (WindowBase viewer)
	{
		//Falls der letzte Viewer noch nicht geschlossen ist nehmen wir den
		if (m_last_window!=null)
		{
			//Wenn die Position passt, dann nehmen wir diese
			if (WidgetHelper.IsPositionOnScreen(m_last_window.GetLocation().getX(),m_last_window.GetLocation().getY()))
			{
				viewer.SetPos(m_last_window.GetLocation().getX()+20, m_last_window.GetLocation().getY()+20);
				m_last_x = m_last_window.GetLocation().getX();
				m_last_y = m_last_window.GetLocation().getY();
			}
		}
		//Sonst nehmen wir einfach um 20 versetzte Werte
		else if (m_last_x!=null)
		{
			//Immer um 20 runter rechts versetzen.
			m_last_x = m_last_x + 20;
			m_last_y = m_last_y + 20;
			
			if (WidgetHelper.IsPositionOnScreen(m_last_x, m_last_y))
			{
				viewer.SetPos(m_last_x,m_last_y);
			}
		}
		
		m_last_window = viewer.GetFXWindow();
		viewer.ConnectOnClosing(receiver,"OnClose()");
		
		//Nun checken wir noch ob der Viewer sich nicht über 2 Monitore streckt
		double width  = viewer.GetWidth ();
		double height = viewer.GetHeight();
		
		if (Double.isNaN(width)==true || Double.isNaN(height)==true)
		{
			return;
		}
		
		Rectangle2D rect = new Rectangle2D(viewer.GetX(),viewer.GetY(),viewer.GetWidth(),viewer.GetHeight());
		if (WidgetHelper.IntersectsScreens(rect, 50, 50, 300, 300)==false)
		{
			//Viewer ist nicht vollständig auf einem Screen
			Screen screen = WidgetHelper.GetFxScreen(rect);
			if (screen!=null)
			{
				viewer.SetPos(screen.getVisualBounds().getMinX()+50, screen.getVisualBounds().getMinY()+50);
			}
			else
				viewer.SetPos(50,50);
		}
		
	}
}
