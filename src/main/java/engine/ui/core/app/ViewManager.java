package engine.ui.core.app;

import app.data.xml.XmlNode;

/**
 * The views of /views.xml and the one on screen. The canvas's loop makes the switches.
 */
public final class ViewManager
{
	static XmlNode views;		// the views element
	static View current;
	static XmlNode definition;	// definition of the current view
	static int index = AppCanvas.NO_VIEW;
	static boolean busy;
	
	static void load(String path)
	{
		int[] counter = { 1 };
		views = XmlNode.load(path).findChild("views", counter);
		current = null;
		definition = null;
		index = AppCanvas.NO_VIEW;
	}
	
	/**
	 * The definition of the view at that position, 0 first, or null.
	 */
	static XmlNode getDefinition(int index)
	{
		int[] counter = { index + 1 };
		return views.findChild("view", counter);
	}
	
	/**
	 * True while a view switch is under way.
	 */
	public static boolean isBusy()
	{
		return busy;
	}
}
