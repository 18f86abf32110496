/*
 * Plays the quiz end to end through App, starting a fresh app before each test, and checks the
 * quiz.* values the quiz writes. As traced here, each correct answer adds 80 to the total. Each
 * mistake, whether a wrong answer or a timeout, takes one of two lives, and a third mistake ends
 * the quiz. Tests read the current view's private fields by reflection to aim taps at answer rows.
 */
package engine.ui.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class QuizTest
{
	@Before
	public void start()
	{
		App.start();
	}
	
	@Test
	public void wholeQuizAddsScoresAndTakesLives() throws Exception
	{
		App.toQuestion();
		assertEquals("1", App.value("quiz.hiscoregame"));
		
		App.answer(1, 1);
		assertEquals("80", App.value("quiz.total.score"));
		// A correct answer leaves lives at 2, and the wrong answer next takes them to 1.
		assertEquals("2", App.value("quiz.lives"));
		App.answer(2, 0);
		assertEquals("80", App.value("quiz.total.score"));
		assertEquals("1", App.value("quiz.lives"));
		
		// question 3 does not fit: a drag up shows the last answers, a tap on the last row picks "12"
		App.waitFor("question 3", () -> "Select".equals(App.left()));
		App.drag(80, 180, 40);
		// One row step is an answer's height plus its spacing, and rows counts the steps from the
		// first visible answer to the last.
		int row = App.field("answerItemHeight") + App.field("answerSpacing");
		int rows = App.field("lastVisible") - App.field("firstVisible");
		assertEquals(12, App.field("lastVisible"));
		// answersTop + 6 + rows * row reaches the top of the last visible row, and row / 2 aims at
		// its middle, so the tap picks answer 12.
		App.tap(80, App.field("answersTop") + 6 + rows * row + row / 2);
		App.waitFor("the tapped answer", () -> "4".equals(App.value("quiz.curent.question")));
		// 160 = 80 + 0 + 80, so index 12 is the right answer to question 3.
		assertEquals("160", App.value("quiz.total.score"));
		
		App.answer(4, 0);
		App.answer(5, 0);
		App.waitView(App.RESULT);
		// These are the chosen indices and the per-question scores, comma separated in question
		// order. That gives 3 * 80 = 240, with lives down from 2 to 0 after two wrong answers.
		assertEquals("1,0,12,0,0", App.value("quiz.answers"));
		assertEquals("80,0,80,80,0", App.value("quiz.scores"));
		assertEquals("240", App.value("quiz.total.score"));
		assertEquals("3", App.value("quiz.correct"));
		assertEquals("2", App.value("quiz.false"));
		assertEquals("0", App.value("quiz.lives"));
	}
	
	@Test
	public void aTapWhileTheAnswerShowsChangesNothing() throws Exception
	{
		App.toQuestion();
		App.press(App.DOWN);
		App.press(App.FIRE);
		int row = App.field("answerItemHeight") + App.field("answerSpacing");
		// The tap lands on the first answer while the result of the second still shows. Since
		// correct stays 1 and lives stay 2, the tap was ignored.
		App.tap(80, App.field("answersTop") + row / 2);
		App.waitFor("question 2", () -> "2".equals(App.value("quiz.curent.question")));
		assertEquals("1", App.value("quiz.correct"));
		assertEquals("2", App.value("quiz.lives"));
	}
	
	@Test
	public void timeoutCountsAsMistake()
	{
		App.toQuestion();
		App.answer(1, 1);
		// Question 2 is left unanswered until its timer expires, which shows Continue with an
		// empty right label.
		App.waitFor("the timeout", () -> "Continue".equals(App.left()) && "".equals(App.right()));
		App.press(App.FIRE);
		App.waitFor("question 3", () -> "3".equals(App.value("quiz.curent.question")));
		// -1 records the timeout as the answer to question 2, which scores 0 and costs a life.
		assertEquals("1,-1", App.value("quiz.answers"));
		assertEquals("80", App.value("quiz.total.score"));
		assertEquals("1", App.value("quiz.lives"));
		assertEquals("1", App.value("quiz.false"));
	}
	
	@Test
	public void moreMistakesThanMaxEndTheQuiz()
	{
		App.toQuestion();
		App.answer(1, 0);
		App.answer(2, 0);
		App.answer(3, 0);
		App.waitView(App.RESULT);
		// Three mistakes take lives from 2 to -1, and the quiz goes to the result view with the
		// counter at 4.
		assertEquals("-1", App.value("quiz.lives"));
		assertEquals("4", App.value("quiz.curent.question"));
	}
	
	@Test
	public void missingDocumentGoesToErrorView()
	{
		// This changes the shared definition node, but each App.start reloads /views.xml, so the
		// change holds for this test alone.
		ViewManager.getDefinition(App.QUIZ).setField("document", "/missing.xml");
		App.toName();
		App.invoke(javax.microedition.lcdui.Command.OK);
		App.waitView(App.ERROR);
		assertNull(App.value("quiz.curent.question"));
	}
	
	@Test
	public void quizWithoutQuestionsEndsAtOnce() throws Exception
	{
		// as in a new process, no question order is left from an earlier quiz
		Field order = Class.forName("QuizView").getDeclaredField("questionOrder");
		order.setAccessible(true);
		// The system class loader keeps QuizView's statics across App.start calls, so the order is
		// cleared by hand.
		order.set(null, null);
		ViewManager.getDefinition(App.QUIZ).setField("document", "/no_questions.xml");
		App.toName();
		App.invoke(javax.microedition.lcdui.Command.OK);
		App.waitView(App.RESULT);
	}
	
	@Test
	public void backAsksBeforeLeavingWhileTheTimerRuns()
	{
		App.toQuestion();
		App.answer(1, 1);
		App.waitFor("question 2", () -> "Select".equals(App.left()));
		// SOFT_RIGHT has the code of KEY_BACK, and while the timer runs, back opens a Yes/No exit
		// question instead of leaving.
		App.press(App.SOFT_RIGHT);
		App.waitFor("the exit question", () -> "Yes".equals(App.left()) && "No".equals(App.right()));
		// A second back answers No and returns to the question.
		App.press(App.SOFT_RIGHT);
		App.waitFor("question 2 again", () -> "Select".equals(App.left()));
		
		// The exit question is left open until the timer runs out and the timeout message replaces
		// it.
		App.press(App.SOFT_RIGHT);
		App.waitFor("the timeout behind the question", () -> "Continue".equals(App.left()));
		App.press(App.FIRE);
		
		App.waitFor("question 3", () -> "Select".equals(App.left()));
		App.press(App.SOFT_RIGHT);
		// SOFT_LEFT reaches views as KEY_FIRE, which answers Yes here and leaves the quiz for the
		// ad view.
		App.press(App.SOFT_LEFT);
		App.waitView(App.AD);
		App.press(App.FIRE);
		App.waitView(App.MAIN);
	}
}
