/*
 * Checks engine behaviour against the app's bundled resources. One app, started once for the whole
 * class, serves the value table and the view definitions. The XML and wrapping checks read
 * resources and fonts directly.
 */
package engine.ui.core.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.data.xml.XmlNode;
import app.framework.base.util.TextLayout;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's rules: the value table, view definitions and text wrapping.
 */
public class EngineTest
{
	@BeforeClass
	public static void start()
	{
		// Every test shares this one start, so the str.weak overwrite below stays for any test
		// that runs later.
		App.start();
	}
	
	@Test
	public void valuesKeepWhatIsThereUnlessOverwrittenAndFieldsReadThem()
	{
		assertEquals("Weak", App.value("str.weak"));
		// With overwrite false and the key already set, setValue returns before storing or calling
		// onSetting.
		AppCanvas.setValue("str.weak", "other", false);
		assertEquals("Weak", App.value("str.weak"));
		AppCanvas.setValue("str.weak", "other", true);
		assertEquals("other", App.value("str.weak"));
		
		XmlNode main = ViewManager.getDefinition(App.MAIN);
		assertEquals("Start", AppCanvas.getField(main, "left"));
		assertEquals("1", AppCanvas.getField(main, "ok-value"));
		// An absent field reads as null, which getPrevView turns into NO_VIEW.
		assertNull(AppCanvas.getField(main, "prev"));
		// Index 7 asks findChild for the eighth view element, past those defined.
		assertNull(ViewManager.getDefinition(7));
	}
	
	@Test
	public void findChildCountsOnlyThatNameFromOne()
	{
		XmlNode quiz = XmlNode.load("/quiz.xml").findChild("quiz", new int[] { 1 });
		assertEquals("How many months of the year have 28 days?",
			AppCanvas.getField(quiz.findChild("question", new int[] { 3 }), "text"));
		// Counter 6 passes every question element without a sixth match.
		assertNull(quiz.findChild("question", new int[] { 6 }));
		assertNull(XmlNode.load("/missing.xml"));
	}
	
	@Test
	public void wrapKeepsWordsWholeAndBreaksAtNewLines()
	{
		Font font = Font.getDefaultFont();
		// The width fits "aaa bbb" exactly, so appending " ccc" overflows and starts a new line.
		int width = font.stringWidth("aaa bbb");
		assertArrayEquals(new String[] { "aaa bbb", "ccc" }, TextLayout.wrap("aaa bbb ccc", width, font));
		assertArrayEquals(new String[] { "aaaaaaaaaaaa", "b" }, TextLayout.wrap("aaaaaaaaaaaa b", width, font));
		// The newline ends the first line even though "a b" would fit.
		assertArrayEquals(new String[] { "a", "b" }, TextLayout.wrap("a\nb", width, font));
	}
}
