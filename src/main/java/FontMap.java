import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bitmap font: glyph i of the image stands at x = i * gap, and the map file lists the
 * characters in the order of their glyphs, one byte each.
 */
public final class FontMap
{
	public Image fontImage, fontImageOn;
	public int glyphWidth, glyphHeight, gap;
	private String characters = "";
	
	public void load(String path)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			StringBuffer map = new StringBuffer();
			int c;
			while((c = in.read()) != -1)
				map.append((char)c);
			in.close();
			characters = map.toString();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Draws the text from x, or centred on x; on picks fontImageOn. A character not in the map
	 * leaves a gap.
	 */
	public void draw(String text, Graphics g, int x, int y, boolean centred, boolean on)
	{
		Image image = on ? fontImageOn : fontImage;
		if(image == null)
			return;
		if(centred)
			x -= text.length() * glyphWidth / 2;
		for(int i = 0; i < text.length(); i++)
		{
			int glyph = characters.indexOf(text.charAt(i));
			if(glyph >= 0)
				g.drawRegion(image, glyph * gap, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += glyphWidth;
		}
	}
}
