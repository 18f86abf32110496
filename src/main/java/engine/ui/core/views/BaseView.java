package engine.ui.core.views;

import app.data.xml.XmlNode;
import app.framework.base.util.TextLayout;
import app.framework.base.util.TextPanel;
import engine.data.fields.FieldSet;
import engine.ui.core.app.AppCanvas;
import engine.ui.core.app.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A view built from its definition. As a plain screen it paints the text elements of its
 * definition, goes to its next view on OK and to its prev view on back. Subclasses take over
 * init, update, paint and the events.
 */
public class BaseView implements View
{
	protected XmlNode node;	// the view's definition
	
	public void show(int x, int y, FieldSet fields, boolean fade_animation)
	{
		init(x, y, (XmlNode)fields, true);
	}
	
	/**
	 * The soft-key labels come from the fields left and right.
	 */
	public void init(int x, int y, XmlNode node, boolean active)
	{
		this.node = node;
		AppCanvas.setLeftCommand(node.getField("left"), false);
		AppCanvas.setRightCommand(node.getField("right"));
	}
	
	public void process()
	{
		update();
	}
	
	public void update()
	{
	}
	
	/**
	 * Paints each text element, wrapped and centred, from its y; a "$name" text shows the value
	 * at the time of painting.
	 */
	public void paint(Graphics g)
	{
		Font font = AppCanvas.getFont("");
		int[] counter = { 1 };
		XmlNode text;
		g.setFont(font);
		g.setColor(0xffffff);
		while((text = node.findChild("text", counter)) != null)
		{
			String[] lines = TextLayout.wrap(AppCanvas.getField(text, "text"), AppCanvas.screenWidth - 8, font);
			int y = 0;
			try
			{
				y = Integer.parseInt(AppCanvas.getField(text, "y"));
			}
			catch(Exception e) {}
			for(int i = 0; i < lines.length; i++)
				g.drawString(lines[i], AppCanvas.screenWidth / 2, y + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
			counter[0]++;
		}
	}
	
	public void keyPressed(int keyCode, int action)
	{
		onKeyEvent(keyCode, action);
	}
	
	public void keyReleased(int keyCode, int action)
	{
	}
	
	/**
	 * OK stores the value ok-value under the name ok-key, where the definition names one, and
	 * goes to the next view; back goes to the prev view.
	 */
	public void onKeyEvent(int keyCode, int action)
	{
		if(keyCode == AppCanvas.KEY_FIRE || action == Canvas.FIRE)
		{
			String key = node.getField("ok-key");
			if(key != null)
				AppCanvas.setValue(key, AppCanvas.getField(node, "ok-value"), true);
			AppCanvas.showView(AppCanvas.getNextView());
		}
		else if(keyCode == AppCanvas.KEY_BACK)
			AppCanvas.showView(AppCanvas.getPrevView());
	}
	
	public void pointerPressed(int px, int py)
	{
		onPointerPressed(px, py);
	}
	
	public void pointerHeld(int px, int py)
	{
	}
	
	public void pointerDragged(int px, int py)
	{
		onPointerDragged(px, py);
	}
	
	public void pointerReleased(int px, int py)
	{
		onPointerReleased(px, py);
	}
	
	public void onPointerPressed(int x, int y)
	{
	}
	
	public void onPointerDragged(int x, int y)
	{
	}
	
	public void onPointerReleased(int x, int y)
	{
	}
	
	public void setInputActive(boolean active)
	{
	}
	
	public void resize(int x, int y, int w, int h)
	{
	}
	
	/**
	 * A text panel in the font of fontKey.
	 */
	protected TextPanel createPanel(String text, int x, int y, int w, int h, boolean wrap, boolean scroll,
			String fontKey, int color, String halign, String valign, String effect)
	{
		return new TextPanel(text, x, y, w, h, wrap, scroll, AppCanvas.getFont(fontKey), color, halign, valign, effect);
	}
	
	/**
	 * Parses the XML resource that the field document names; null when it is missing.
	 */
	protected XmlNode loadDocument()
	{
		return XmlNode.load(AppCanvas.getField(node, "document"));
	}
}
