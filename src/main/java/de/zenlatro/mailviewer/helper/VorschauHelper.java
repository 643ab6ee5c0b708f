/*
 * Keeps one shared static preview width, starting at 500, which the setter replaces with any
 * Number's double value as given.
 */
package de.zenlatro.mailviewer.helper;

public class VorschauHelper
{
	public static final double MIN_WIDTH = 200;
	public static final double MAX_WIDTH = 1000;
	
	private static double m_current_width = 500;
	
	public static double GetCurrentRange()
	{
		return m_current_width;
	}
	
	public static void SetCurrentRange(Number ratio)
	{
		m_current_width = ratio.doubleValue();
	}
}
