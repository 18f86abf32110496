/*
 * Drives the name entry box reached after start-up. It checks the box's title, default text,
 * length limit and command labels. It then checks what OK with text, OK with empty text and Back
 * each do to the current view, to the stored player.name and to which displayable is shown.
 */
package engine.ui.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class TextInputTest
{
	@Before
	public void toNameBox()
	{
		App.start();
		App.toName();
	}
	
	@Test
	public void okWithTextStoresItAndGoesOn()
	{
		TextBox box = App.textBox();
		assertEquals("Your name", box.getTitle());
		assertEquals("Player", box.getString());
		assertEquals(12, box.getMaxSize());
		assertEquals("OK", App.command(Command.OK).getLabel());
		assertEquals("Back", App.command(Command.BACK).getLabel());
		
		box.setString("Ann");
		App.invoke(Command.OK);
		App.waitView(App.QUIZ);
		assertEquals("Ann", App.value("player.name"));
		// Leaving the box puts the midlet's main screen back on the display.
		assertSame(AppCanvas.midlet.getMainScreen(), App.display().getCurrent());
	}
	
	@Test
	public void okWithNoTextKeepsTheBox()
	{
		App.textBox().setString("");
		App.invoke(Command.OK);
		// The pause gives a view change time to happen, so still being on NAME afterwards is
		// meaningful.
		App.sleep(300);
		assertEquals(App.NAME, ViewManager.index);
		assertSame(TextBox.class, App.display().getCurrent().getClass());
		assertEquals(null, App.value("player.name"));
	}
	
	@Test
	public void backReturnsAndTheCanvasTakesKeysAgain()
	{
		App.textBox().setString("Bob");
		// Back leads to the ad view, and the typed Bob is not kept: the next visit shows Player
		// again.
		App.invoke(Command.BACK);
		App.waitView(App.AD);
		assertSame(AppCanvas.midlet.getMainScreen(), App.display().getCurrent());
		// FIRE moving the views on shows that key input reaches the canvas again once the box has
		// gone.
		App.press(App.FIRE);
		App.waitView(App.MAIN);
		App.press(App.FIRE);
		App.waitView(App.NAME);
		assertEquals("Player", App.textBox().getString());
	}
}
