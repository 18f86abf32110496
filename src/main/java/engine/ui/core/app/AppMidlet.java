package engine.ui.core.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The application's MIDlet: it creates the canvas class MIDletEntry, puts it on screen and starts it.
 */
public class AppMidlet extends MIDlet
{
	private AppCanvas canvas;
	
	protected void startApp() throws MIDletStateChangeException
	{
		if(canvas != null)
			return;	// resumed after pauseApp
		AppCanvas.midlet = this;
		try
		{
			canvas = (AppCanvas)Class.forName("MIDletEntry").newInstance();
		}
		catch(Exception e)
		{
			throw new MIDletStateChangeException(e.toString());
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}
	
	public AppCanvas getMainScreen()
	{
		return canvas;
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
		if(canvas != null)
			canvas.stop();
	}
}
