/*
 * Checks the quiz result values. In rankInEachBand each sample total score is copied into score.iq
 * and mapped to a class label. In secondPlayStartsAfresh a finished quiz is followed by a second
 * play, and that play must begin with zeroed score and high-score values and one life.
 */
package engine.ui.core.app;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

public class ResultTest
{
	@Before
	public void start()
	{
		App.start();
	}
	
	@Test
	public void rankInEachBand()
	{
		// Samples sit on both sides of band edges: 99 and 100 straddle the Weak edge, 299 and 300
		// the Gifted edge, 399 and 400 the Genius edge.
		String[][] bands = { { "99", "Far below average" }, { "100", "Weak" }, { "299", "Normal" },
			{ "300", "Gifted" }, { "399", "Gifted" }, { "400", "Genius" } };
		for(int i = 0; i < bands.length; i++)
		{
			AppCanvas.setValue("quiz.total.score", bands[i][0], true);
			assertEquals(bands[i][0], App.value("score.iq"));
			// The score string is the assertion message, so a failure names the sample that broke.
			assertEquals(bands[i][0], bands[i][1], App.value("score.iq.class"));
		}
	}
	
	@Test
	public void secondPlayStartsAfresh()
	{
		App.toQuestion();
		App.answer(1, 1);
		App.answer(2, 0);
		App.answer(3, 0);
		App.answer(4, 1);
		App.waitView(App.RESULT);
		assertEquals("80", App.value("score.iq"));
		
		// FIRE on the result leads through the ad and main views back to the name box, whose OK
		// starts a new quiz.
		App.press(App.FIRE);
		App.waitView(App.AD);
		App.press(App.FIRE);
		App.waitView(App.MAIN);
		App.press(App.FIRE);
		App.waitView(App.NAME);
		App.invoke(Command.OK);
		// The quiz is ready only once the left soft key reads Continue, so the reset values are
		// checked after that.
		App.waitFor("the quiz message", () -> "Continue".equals(App.left()));
		assertEquals("0", App.value("quiz.hiscoregame"));
		App.press(App.SOFT_LEFT);
		App.answer(1, 0);
		assertEquals("0", App.value("quiz.total.score"));
		assertEquals("1", App.value("quiz.lives"));
	}
}
