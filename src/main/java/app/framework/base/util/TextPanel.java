package app.framework.base.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text in a box. A text taller than the box scrolls up while the panel is active.
 */
public final class TextPanel
{
	private String[] lines;
	private int x, y, width, height;
	private boolean scroll, active = true;
	private Font font;
	private int color;
	private String halign, valign, effect;
	private int offset;	// pixels scrolled
	
	/**
	 * halign and valign "center" centre the text, anything else puts it at the left or the top;
	 * effect "shadow" draws it in black one pixel down-right under the colour.
	 */
	public TextPanel(String text, int x, int y, int width, int height, boolean wrap, boolean scroll,
			Font font, int color, String halign, String valign, String effect)
	{
		if(text == null)
			text = "";
		if(wrap)
			lines = TextLayout.wrap(text, width, font);
		else
			lines = new String[] { text };
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.scroll = scroll;
		this.font = font;
		this.color = color;
		this.halign = halign;
		this.valign = valign;
		this.effect = effect;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	/**
	 * Scrolls one pixel a call; once the last line has come into the box the text starts again at
	 * the top.
	 */
	public void update()
	{
		int overflow = lines.length * font.getHeight() - height;
		if(!scroll || !active || overflow <= 0)
			return;
		offset++;
		if(offset > overflow + font.getHeight())
			offset = 0;
	}
	
	public void paint(Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int textHeight = lines.length * font.getHeight();
		int top = y - offset;
		if("center".equals(valign) && textHeight < height)
			top = y + (height - textHeight) / 2;
		int left = x;
		int anchor = Graphics.TOP | Graphics.LEFT;
		if("center".equals(halign))
		{
			left = x + width / 2;
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		
		g.clipRect(x, y, width, height);
		g.setFont(font);
		for(int i = 0; i < lines.length; i++)
		{
			if("shadow".equals(effect))
			{
				g.setColor(0x000000);
				g.drawString(lines[i], left + 1, top + 1, anchor);
			}
			g.setColor(color);
			g.drawString(lines[i], left, top, anchor);
			top += font.getHeight();
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
