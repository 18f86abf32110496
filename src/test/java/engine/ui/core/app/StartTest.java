/*
 * Checks start-up: the layout values derived from the canvas size, the intro to ad to main
 * sequence driven by FIRE, and that a reshown intro fills its canvas image with the colour stored
 * in intro.color.
 */
package engine.ui.core.app;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
	@Test
	public void introThenAdThenMainWithLayoutValues()
	{
		App.start();
		int w = AppCanvas.screenWidth, h = AppCanvas.screenHeight;
		// With a 240-wide screen, sz-body-w is 232 and szw-30 is 72; a 320-high screen gives
		// intro-title-y 240.
		assertEquals("" + (w - 8), App.value("sz-body-w"));
		assertEquals("" + (w * 30 / 100), App.value("szw-30"));
		assertEquals("" + (h - h / 4), App.value("intro-title-y"));
		
		App.press(App.FIRE);
		App.waitView(App.AD);
		App.press(App.FIRE);
		App.waitView(App.MAIN);
		// The pause gives any further view change time to happen before the index is checked.
		App.sleep(300);
		assertEquals(App.MAIN, ViewManager.index);
	}
	
	@Test
	public void introClearsInItsColour() throws Exception
	{
		App.start();
		// The colour goes in as a decimal string before the intro is shown again.
		AppCanvas.setValue("intro.color", "" + 0x804020, true);
		View first = ViewManager.current;
		AppCanvas.showView(App.INTRO);
		App.waitFor("the intro again", () -> ViewManager.current != first);
		// Reflection errors count as not ready yet, so polling continues until state reaches 2.
		App.waitFor("the last frame", () -> { try { return App.field("state") == 2; } catch(Exception e) { return false; } });
		Field canvas = ViewManager.current.getClass().getDeclaredField("canvas_image");
		canvas.setAccessible(true);
		int[] corner = new int[1];
		((Image)canvas.get(ViewManager.current)).getRGB(corner, 0, 1, 0, 0, 1, 1);
		// Only the low 24 bits are compared, since getRGB returns alpha in the top byte.
		assertEquals(0x804020, corner[0] & 0xffffff);
	}
}
