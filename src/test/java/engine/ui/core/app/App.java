package engine.ui.core.app;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the app in MicroEmulator without a window and works it as a user would: keys, pointer
 * and the commands of the native screens.
 */
final class App
{
	static final int INTRO = 0, MAIN = 1, AD = 2, NAME = 3, QUIZ = 4, RESULT = 5, ERROR = 6;
	static final int FIRE = -5, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	
	/** Starts a fresh app, with an empty record store, and waits for the intro. */
	static void start()
	{
		if(AppCanvas.midlet != null)
			AppCanvas.midlet.destroyApp(true);
		Headless.main(new String[] { "--appclassloader", "system", AppMidlet.class.getName() });
		waitFor("the intro", () -> ViewManager.index == INTRO && display().getCurrent() == AppCanvas.midlet.getMainScreen());
	}
	
	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
	
	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			sleep(10);
		}
	}
	
	static void waitView(int index)
	{
		waitFor("view " + index, () -> ViewManager.index == index);
	}
	
	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/** A key press and release, then time for the loop to take it. */
	static void press(int keyCode)
	{
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		sleep(200);
	}
	
	static void drag(int x, int fromY, int toY)
	{
		display().pointerPressed(x, fromY);
		for(int y = fromY; y != toY; y += fromY < toY ? 10 : -10)
		{
			display().pointerDragged(x, y);
			sleep(60);
		}
		display().pointerReleased(x, toY);
		sleep(200);
	}
	
	static void tap(int x, int y)
	{
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}
	
	static String value(String key)
	{
		return AppCanvas.getString(key);
	}
	
	static String left()
	{
		return AppCanvas.expand(AppCanvas.leftCommand);
	}
	
	static String right()
	{
		return AppCanvas.expand(AppCanvas.rightCommand);
	}
	
	/** A private int of the current view. */
	static int field(String name) throws Exception
	{
		Field f = ViewManager.current.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(ViewManager.current);
	}
	
	static TextBox textBox()
	{
		waitFor("the text box", () -> display().getCurrent() instanceof TextBox);
		return (TextBox)display().getCurrent();
	}
	
	/** Invokes the command of that type on the native screen. */
	static Command command(int type)
	{
		Vector commands = display().getCurrentUI().getCommandsUI();
		for(int i = 0; i < commands.size(); i++)
		{
			Command c = ((CommandUI)commands.elementAt(i)).getCommand();
			if(c.getCommandType() == type)
				return c;
		}
		throw new AssertionError("no command of type " + type);
	}
	
	static void invoke(int type)
	{
		display().commandAction(command(type), display().getCurrent());
	}
	
	/** From the intro through the ad and the main view to the name box. */
	static void toName()
	{
		press(FIRE);
		waitView(AD);
		press(FIRE);
		waitView(MAIN);
		press(FIRE);
		waitView(NAME);
		textBox();
	}
	
	/** On to the quiz's first question. */
	static void toQuestion()
	{
		toName();
		invoke(Command.OK);
		waitView(QUIZ);
		waitFor("the quiz message", () -> "Continue".equals(left()));
		press(SOFT_LEFT);
		waitFor("question 1", () -> "Select".equals(left()));
	}
	
	/** Answers the current question, number n, with the answer at that index. */
	static void answer(int n, int index)
	{
		waitFor("question " + n, () -> "Select".equals(left()));
		for(int i = 0; i < index; i++)
			press(DOWN);
		press(FIRE);
		waitFor("the answer to question " + n, () -> ("" + (n + 1)).equals(value("quiz.curent.question")));
	}
}
