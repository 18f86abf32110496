package app.framework.base.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks a text into lines that fit a width.
 */
public final class TextLayout
{
	/**
	 * Words are kept whole: a word wider than the width stands on a line of its own. A line
	 * break in the text always ends a line.
	 */
	public static String[] wrap(String text, int width, Font font)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		if(text == null)
			text = "";
		int i = 0, n = text.length();
		while(i < n)
		{
			int end = i;
			while(end < n && text.charAt(end) != ' ' && text.charAt(end) != '\n')
				end++;
			String word = text.substring(i, end);
			if(line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if(line.length() > 0)
				line.append(' ');
			line.append(word);
			if(end < n && text.charAt(end) == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			i = end + 1;
		}
		if(line.length() > 0 || lines.size() == 0)
			lines.addElement(line.toString());
		
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
