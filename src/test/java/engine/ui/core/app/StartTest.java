package engine.ui.core.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void introThenAdThenMainWithLayoutValues()
	{
		App.start();
		int w = AppCanvas.screenWidth, h = AppCanvas.screenHeight;
		assertEquals("" + (w - 8), App.value("sz-body-w"));
		assertEquals("" + (w * 30 / 100), App.value("szw-30"));
		assertEquals("" + (h - h / 4), App.value("intro-title-y"));
		
		App.press(App.FIRE);
		App.waitView(App.AD);
		App.press(App.FIRE);
		App.waitView(App.MAIN);
		App.sleep(300);
		assertEquals(App.MAIN, ViewManager.index);
	}
}
