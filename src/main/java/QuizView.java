import engine.ui.core.views.BaseView;
import app.framework.base.util.TextLayout;
import app.framework.base.util.TextPanel;
import engine.ui.core.app.AppCanvas;
import app.data.xml.XmlNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This view shows one question at a time, with an optional timer, lives and score. Progress is
 * stored in settings between questions so the view can be entered again for the next one.
 */
public final class QuizView extends BaseView 
{
	
	///////////////////////////////////
	//// Constants
	///////////////////////////////////

	// XML tags
	private static final String XML_QUIZ      	= "quiz";
	private static final String XML_QUESTION  	= "question";
	private static final String XML_ID        	= "id";
	private static final String XML_MISTAKES  	= "mistakes";
	private static final String XML_SCORE      	= "score";
	private static final String XML_MAX      	= "max";
	private static final String XML_VALUE      	= "value";
	
	// XML attributes
	private static final String XML_RANDOMIZE   	= "randomize";
	private static final String XML_TEXT       		= "text";
	private static final String XML_EXIT_VIEW		= "exit-view";
	private static final String XML_TIMER 		= "timer";
	private static final String XML_MIN_SCORE 		= "min_score";
	private static final String XML_BAR_VISIBLE 		= "bar_visible";
	private static final String XML_RELATIVE_SCORE 	= "relative_score";
	private static final String XML_SCORE_VISIBLE 	= "score_visible";
	private static final String XML_CORRECT_FALSE	= "correct_false_indicator";	
	private static final String XML_VISIBLE		= "visible";
	private static final String XML_DURATION	= "duration";
	
	///////////////////////////////////
	//// Variables
	///////////////////////////////////

	private static XmlNode quizDocument = null;  // Quiz XML document, kept between the question views so the same file is not loaded again for every question
	private static int []questionOrder;	// question indices in the order in which they are asked
	
	private int quizId;						// id of the last played quiz
	
	private int lives;						// remaining mistakes
	private int documentQuizId;					// id of the quiz in the loaded document
	
	private int maxQuestions;		// number of the last question to ask from the quiz
	private int questionNumber;     // sequence number of the actual displayed question
	private int state;				// actual state of the view 
	private boolean randomize;   	// whether to randomize questions
	private int correctCount;		// count of correctly answered questions
 	private int falseCount;			// count of falsely answered questions	
 	private int totalScore;			// total score of the quiz	
 	private boolean newQuiz;	// true if the loaded quiz differs from the last played one
 	private boolean restarting;		// if the view is started from beginning
 	private int exitView;			// exit view
 	private int nextView;			// next state view 
 	private int outOfLivesView;		// view that should be shown when run out of lives	
 	private int gameOverView;		// view that should be shown when there are no more questions
 	private int nextQuestionView;   // view that should be shown for every next question within the quiz 
 	private boolean hasNextQuestionView; // if view for next question had been defined 
 	private int errorView;			// view that should be shown when some unrecoverable error has been encountered 
	
	// Views
	private boolean livesEnabled; 	// if there is an opportunity to use lives
	private boolean showLives; 	// if number of available lives should be shown at the top of the screen
	private boolean showScore; 	// if the actual score should be shown in the top right corner
	private FontMap fontMap;		// font map used to draw score	                                        
	private Image lifeImage;		// image used to draw life at the top of the screen = number of tries left	
	
	private Image backgroundImage;						// background image (is put behind whole view)
	
	private int backgroundColor;									// background of the whole screen
	private int scoreBarColor; 				// fill color of the top bar with lives and score

	private int timerBgColor;
	private int timerBarColor;
	private int timerBorderColor;
	private int questionBgColor;
	private int questionTextColor;	
	private int arrowColor;
	
	
	private int answerBgColor;
	private int answerWrongColor;
	private int answerCorrectColor;
	private int answerSelectedColor;
	private int answerTextColor;
	private int answerItemColor;
	private int messageTextColor; 	// color of the text in the message view 	
	private int confirmBgColor; 	// color in the background of the confirm dialog
	private int confirmTextColor; 	// color of the text in the confirm dialog	
	private Image answerImage;						// item background image (is put behind the actual answer item)
	private Image questionImage;		// background of question
  	private int timeoutTextColor; 	// color of the time out message 
	private Image messageImage;		// background for message
	private int answerMargin;
	private Image questionPicture;	// picture of the question
	private Image[] answerPictures;	// pictures of answers
	private Image []bulletImages;    // bullet images (blank bullets)
	private Image []bulletImagesInverse; // bullet inverse images (filled bullets)
	private int topBarHeight;   // height of top panel
	private String  questionText;  // text of the question
	private String  []answerTexts; // texts of the answer items
	private int []answerScores;
	private int lineHeight; // height of the font plus one pixel
	
	private Font answerFont;  // font used for the question and the answer items
	private int answersAreaHeight;  // available space for answer items in the lower part of the screen
	private int answersHeight;      // height of all answer items
	private int answersTop;  // vertical position of the first answer item
	private int firstVisible;    // first key of the visible items
	private int lastVisible;     // last key of the visible items 
	private int timerBarTop;  //vertical position of the time bar/score bar	
	private int headerHeight;
	private int timerBarHeight; // Height of the timer bar 	
	private int questionAreaHeight;  // available space for the question in the upper part of the screen	
	private int questionLines;
	private int questionPictureY; 			// vertical position of the question image
	private int questionPictureHeight;  // height of the question picture
	private boolean answersFit = false; // whether all answers can be displayed at the screen at once
	private int answerPadding; 			// amount of space added above and below the answer items
	private int minAreaHeight;   //  minimal vertical space for answer items
	private int answerSpacing;			// spacing between the answers
	private int questionBgHeight; // height of the question background image
	private int questionTileCount; // number of tiles of the question background image
	private int messageTileCount; // number of tiles of the message background image
	private int messageBgHeight; // height of the message background image
	private int answerDefaultHeight; // default height of answer item (used when no answer picture is higher)
	private int answerItemHeight;   // height of answer item or length of the tile
	private int answerImageHeight;
	private int bulletWidth, bulletHeight; // dimensions of the bullets (width and height) 		
  
	private boolean timerEnabled;
	private boolean timerBarVisible;
	private int timerDuration;
	private boolean relativeScore;
	private boolean scoreVisible;
	private int minScore;  // minimum score regardless time
	private long timerEndTime;  // time in miliseconds when actual question will end
	private int timerRemaining; // remaining time on the question timer
	private int timerScore; // actual max score. If score is relative it is decreasing with the progress of the question timer    
	private int maxAnswerScore; // maximum score for given answer ( used if timer is enabled )
	private boolean correctIndicator;

	private String answersLog; 	//  log of answers (actual answers)
	private String timesLog;    //  log of times (times used for answer the questions)
	private String scoresLog;   //  log of scores (scores awarded for answers )
	private int selectedAnswer; // key of the actual selected answer item
 
	private boolean upPressed, downPressed, backPressed, okPressed, leftPressed, rightPressed;

	private int bulletCount; // calculated count of available bullet images	
	private int bulletInvertedCount; // calculated count of available inverted bullet images
		
	private int answerLabelWidth; //	width of the answer label area
	private int []answerX;   // current x position of the labels
	private	long []answerScrollTime; // time to change label position for scroll
	private int scrollStep;  // length of one step of the scroll
	private int scrollInterval; // Interval between each scroll step 
	private int[] answerWidths; // widths of the answer texts   	
	
	private long feedbackEndTime;
	private String selectLabel, menuLabel; // command labels
	private int answerCount;  // items in the answer list

	private TextPanel timeoutPanel;
	private TextPanel exitConfirmPanel;
	private TextPanel messagePanel;

	private TextPanel questionPanel;
	
	private static final int STATE_INIT           = 0;
	private static final int STATE_SHOW           = 1;  // select answer
	private static final int STATE_SHOW_ANSWER    = 2;  // show evaluation
	private static final int STATE_TIMEOUT        = 3;  // timer out 
	private static final int STATE_NEXT           = 4;  // store progress and continue with the next question
	private static final int STATE_NEXT_VIEW      = 5; // next quiz view
	private static final int STATE_MESSAGE        = 6;
	private static final int STATE_EXIT_CONFIRM   = 7;  

	public QuizView()
	{
		fontMap = null;
		lifeImage = null;
		backgroundImage = null;
		answerImage = null;
		questionImage = null;
		questionPicture = null;
		messageImage = null;
		answerPictures = null;
		answerFont = null;
		timeoutPanel = null;
		messagePanel = null;
		exitConfirmPanel = null;
		questionPanel = null;
		answerWidths = null;
		answerX = null;
		answerScrollTime = null;
		// -1 matches no state, so update and paint do nothing until init switches to STATE_INIT.
		state = -1;
	}
	
	///////////////////////////////////
	//// BaseView implementation
	///////////////////////////////////
	
	public final void resize(int x, int y, int width, int height) 
	{
	
	}
	
	private int dragOffset = 0;
	private int dragKeyFired;
	private boolean dragActive = false;
	private int pointerStartX;
	private int pointerLastY;

	/**
	 * Initializes the view. Performed even before the first frame even for non active views
	 */
	public final void init( int x, int y, XmlNode node, boolean active ) 
	{
		super.init(x, y, node, active);
		
		answerFont = AppCanvas.getFont( "quiz" );
		if ( answerFont != null )
			lineHeight = answerFont.getHeight() + 1;    // space between rows of the font
		else
			lineHeight = AppCanvas.defaultRowHeight;
		
		// load quiz properties
		XmlNode configNode = node;
		// A missing attribute makes compareTo throw, which leaves randomize false.
		try { randomize = (AppCanvas.getField(configNode, XML_RANDOMIZE).compareTo("yes") == 0); }
		catch (Exception e) { randomize = false; }
		maxQuestions = parseIntOr (AppCanvas.getField(configNode, XML_MAX), -1);
		exitView = parseIntOr (AppCanvas.getField(configNode, XML_EXIT_VIEW), AppCanvas.NO_VIEW);
		// Unset views fall back along a chain: out-of-lives to game-over, and game-over to the
		// exit view.
		gameOverView = parseIntOr(AppCanvas.getField(configNode, "gameover-view"), exitView);
		outOfLivesView = parseIntOr(AppCanvas.getField(configNode, "out-of-lives-view"), gameOverView);
		try 
		{ 
			// parseInt throws on a missing or malformed attribute, which marks the next-question
			// view as undefined.
			nextQuestionView = Integer.parseInt(AppCanvas.getField(configNode, "nextquestion-view")); 
			hasNextQuestionView = true;
		}
		catch (Exception e) 
		{ 			
			hasNextQuestionView = false;
		}
		errorView = parseIntOr(AppCanvas.getField(configNode, "error-view"), AppCanvas.NO_VIEW);			
		answerMargin = parseIntOr (AppCanvas.getField(configNode, "answer-margin-height"), 1);  
		answerItemHeight = parseIntOr (AppCanvas.getField(configNode, "answer-item-height"), lineHeight);
	
		// load font map
		fontMap = new FontMap();
		if (fontMap != null)
		{
			fontMap.glyphWidth = 9;
			fontMap.glyphHeight = 10;
			fontMap.gap = 10;
		
			try
			{
				fontMap.fontImage = Image.createImage("/font_on.png");
				fontMap.fontImageOn = fontMap.fontImage;
			}
			catch (Exception e) {}
		
			// load the font file
			fontMap.load("/fontmap.bin");
		}

		// load life image
		try { lifeImage = Image.createImage("/life.png"); }
		catch (Exception e) {}
		
		try 
		{
			backgroundImage = AppCanvas.loadImage("/background.png", false); 
		}	
		catch (Exception e) 
		{  
		backgroundImage = null;		
		}
		
		try 
		{
			answerImage = AppCanvas.loadImage("/answer.png", false);
			answerImageHeight = answerImage.getHeight();
			// A loaded answer.png overrides the answer-item-height attribute.
			answerItemHeight = answerImageHeight;
		}
		catch (Exception e)
		{
		}
		
		// loadAnswers resets the item height to this value before enlarging it for tall answer
		// pictures.
		answerDefaultHeight = answerItemHeight; // store default height of answer item
		
		try 
		{
			questionImage = AppCanvas.loadImage ("/question.png",false);
			questionBgHeight = questionImage.getHeight(); // Initialize height of the question image
		}
		catch (Exception e)	
		{
			questionImage = null;
			questionBgHeight = 0;
		}
		
		try
		{
			messageImage = AppCanvas.loadImage ("/message.png",false);			
			messageBgHeight = messageImage.getHeight(); // Initialize height of the message image			
		}
		catch (Exception e)
		{
			messageImage = null;
			messageBgHeight = 0;
		}
		
		// Initialize bullet images
		int i;
		bulletImages = new Image[26];
		bulletImagesInverse = new Image[26];
		bulletCount = 0;
		bulletInvertedCount = 0;
		// The bullets bullet_0 to bullet_25 are optional. A missing one stays null and is not
		// counted.
		for (i = 0 ; i < 26 ; i++)
		{
				try
				{
					bulletImages[i] = Image.createImage("/bullet_" + i + ".png");
					if (bulletImages[i] != null)
						bulletCount++;		
				}
				catch (Exception e)
				{
					bulletImages[i] = null;
				}
				
				try
				{
					bulletImagesInverse[i] = Image.createImage("/bullet_i" + i + ".png");
					if (bulletImagesInverse[i] != null)
						bulletInvertedCount++;		
				}
				catch (Exception e)
				{
					bulletImagesInverse[i] = null;
				}
		}	
		
		// initialize bullet width and height
		if (bulletImages[0] != null)
		{
			bulletWidth = bulletImages[0].getWidth();
			bulletHeight = bulletImages[0].getHeight(); 	
		}
		else
		{
			bulletWidth = 0;
			bulletHeight = 0;
			// Without bullet_0 no bullets are drawn at all, and the layout treats their width as
			// 0.
			bulletImages = null;
		}
		
		// load quiz id
		quizId = loadQuizId();
		
		try
		{
			AppCanvas.loadProperties("/quiz.prop");
		}
		catch (Exception e) {}
		// color properties 
		backgroundColor = parseHexOr("qz.background.color", 0x000000);
		scoreBarColor = parseHexOr("qz.score.bar.color", 0xffffff);		
		timerBgColor = parseHexOr("qz.timer.background.color", 0x000000);
		timerBarColor =  parseHexOr("qz.timer.bar.color", 0xffffff);
		timerBorderColor = parseHexOr("qz.timer.border.color", 0xffffff);
		
		// -1 means the question area gets no fill when there is no question.png.
		questionBgColor = parseHexOr("qz.question.background.color", -1);
		questionTextColor = parseHexOr("qz.question.text.color", 0x000000);
		
		arrowColor = parseHexOr("qz.answer.arrow.color", 0xffff00);		
		answerBgColor = parseHexOr("qz.answer.background.color", 0xffffff);
		answerWrongColor = parseHexOr("qz.answer.wrong.color", 0xff0000);
		answerCorrectColor =  parseHexOr("qz.answer.correct.color", 0x00ff00);
		answerSelectedColor = parseHexOr("qz.answer.selected.color", 0x000000);		
		answerTextColor = parseHexOr("qz.answer.text.color", 0xff);		
		answerItemColor = parseHexOr("qz.answer.item.color", answerBgColor);
		
		timeoutTextColor = parseHexOr("qz.timeout.text.color", 0xff);		
		messageTextColor = parseHexOr("qz.message.text.color", 0xff);
		
		// -1 means the message and confirm panels get no fill when message.png is absent.
		confirmBgColor = parseHexOr("qz.confirm.bk.color", -1);
		confirmTextColor = parseHexOr("qz.confirm.text.color", 0xff);
		
		timeoutPanel = createPanel( AppCanvas.getString("str.timeout"), 0, AppCanvas.screenHeight / 4, AppCanvas.screenWidth, AppCanvas.screenHeight / 2, true, true, "quiz",
		timeoutTextColor, "center", "center", "shadow" );
		
		selectLabel = AppCanvas.getString("sys.str.select");
		menuLabel = AppCanvas.getString("sys.str.menu");
		
		changeState (STATE_INIT);
	}
	
	/**
	 * Initialize answer item text scrolling positions 
	 */	
	private void initAnswerPositions (int count)
	{
		answerWidths = new int [count];
		answerX = new int [count];
		answerScrollTime = new long [count];
		int i;
		for (i = 0 ; i < answerCount ; i++)
		{
			layoutAnswer (i, AppCanvas.screenWidth - 10 - bulletWidth);
		}
	}
	
	/**
	 *  Initializes the horizontal scroll for the answer item
	 * @param	index	sequence index of the answer item
	 * @param	length width of the answer label area in pixels
	 */
	private void layoutAnswer (int index, int length)
	{
		if (answerWidths == null || answerX == null || answerScrollTime == null)
			return;
		answerLabelWidth = length;
		answerWidths [index] = answerFont.stringWidth(answerTexts[index]);

			scrollStep = 4;
			scrollInterval = 50;
	
		// This is the center of the label area to the right of the bullet. Example: screen 240 and
		// bullet 16 give (240 - 16) / 2 + 16 = 128.
		int xStart =( AppCanvas.screenWidth - bulletWidth) / 2 + bulletWidth;
		// Text wider than the area starts at the center and scrolls left, while narrower text is
		// centered.
		if (answerWidths[index] > answerLabelWidth)
			answerX [index] = xStart; // scroll text
		else
			answerX [index] = xStart - (answerWidths[index] / 2); // center text
		
		long l = System.currentTimeMillis();
		l += scrollInterval;
		answerScrollTime [index] = l;
	}

	/**
	 * Runs the scrolling for all answer items scrollable
	 */
	private void scrollAnswers ()
	{
		int xStart;
		int i;
		long l;
		if (answerWidths == null || answerX == null || answerScrollTime == null) return;
		xStart = (AppCanvas.screenWidth - bulletWidth) / 2 + bulletWidth; 
		for (i = 0 ; i < answerCount ; i++)
		{
			if (answerWidths [i] <=  answerLabelWidth) continue; // answer fits into the label area
			l = System.currentTimeMillis();
			if (l <=  answerScrollTime [i] ) continue; // is not yet time for next step of the scroll
			l += scrollInterval;
			answerScrollTime[i] = l;
			answerX [i] -= scrollStep; // Move the answer text for scroll step
			// Every 50 ms the text moves 4 pixels left. It restarts from the center once its right
			// edge reaches bulletWidth.
			if (answerX [i] <= bulletWidth - answerWidths [i]) answerX  [i] = xStart;// scroll reset						
		}
	}
	
	/** Looks up the text of the given key and parses it as a hexadecimal integer, if the text is not defined or invalid, default value is returned
	 * 
	 * @return		parsed integer
	 */
	private static int parseHexOr(String value, int defaultValue) 
	{
		int ret = defaultValue;
		
		try 
		{
			// retrieve text from variables if possible
			value = AppCanvas.getString(value);
			
			if (value != null)
				ret = Integer.parseInt(value, 16);
		} 
		catch (Exception e) {}
		
		return ret;
	}	
	
	/** Returns an attribute of the first child node with the given name
	 * 
	 * @param node			node to search in
	 * @param childName		name of the child node
	 * @param attributeName	name of the attribute from which to get the value
	 * @return				text value
	 */
	private static String getChildValue(XmlNode node, String childName, String attributeName) 
	{
		String ret = null;
		
		XmlNode child;
		
		int[] counter = new int[1];
		counter[0] = 1;
			
		if (node != null)
		{
			child = node.findChild(childName, counter);
			if (child != null) ret = AppCanvas.getField(child, attributeName);
		}
		
		return ret;
	}
		

	/**
	 * Loads all needed resources for quiz 
	 * 
	 * @return	0 = success, 1 = no more questions, 2 = no quiz document, 3 = out of lives
	 */
	private int loadQuiz() 
	{
		int ret = 0;
		XmlNode questionNode;
		XmlNode mistakes;
		XmlNode timerNode;
		XmlNode correctFalseIndicatorNode;
		XmlNode quizNode = null;
		
		int[] counter;
		counter = new int[1];
		counter[0] = 0;
		// load quiz data
		if (restarting || quizDocument == null)
		{
			// quizDocument is static and survives between views. It is reloaded only on restart,
			// or after it was cleared on leaving the quiz.
			quizDocument = loadDocument();
			counter[0] = 1;
		
			if (quizDocument != null)
			{
				// From here on quizDocument holds the quiz element, not the document root.
				quizDocument = quizDocument.findChild (XML_QUIZ, counter);
			}
		}	
		
			if (quizDocument == null)
			{
				ret = 2;
			}
			else
			{	
				quizNode = quizDocument;
				// The stored quiz id is the fallback when the document has no id.
				documentQuizId = parseIntOr (getChildValue(quizNode, XML_ID, XML_VALUE), quizId);
				showScore = isYes (getChildValue(quizNode, XML_SCORE, XML_VISIBLE), "yes");
				
				livesEnabled = false;
				lives = 0;
				showLives = false;
				
				counter[0] = 1;
				mistakes = quizNode.findChild(XML_MISTAKES, counter);  // get the max num of Mistakes 
				if (mistakes != null)
				{
					livesEnabled = true; 
					if (restarting)
					{
						// A fresh start takes the mistake limit from the document. A continued
						// quiz takes the count saved by STATE_NEXT.
						lives  = parseIntOr (AppCanvas.getField(mistakes, XML_MAX), 0);					
					}
					else
					{
						lives = AppCanvas.getInt("quiz.lives", 0);
					}
					
					// A lives count of 0 still allows play, and the quiz ends only once lives go
					// negative. With max 2, the third mistake leaves -1 and the next load returns
					// 3.
					if (lives < 0) ret = 3;					
					showLives = isYes(AppCanvas.getField(mistakes, XML_VISIBLE), "yes");
				}
				
				if (ret == 0)
				{
						if (restarting || questionOrder == null)
						{
							// count the questions
							counter[0] = 1;
							boolean done=false;
							while (!done)
							{
								questionNode = quizDocument.findChild(XML_QUESTION, counter);
								if (questionNode != null)
									counter[0]++;
								else
									done = true;							
							}
							// The counting loop stops at the first position with no match, one
							// past the last question. With three questions it stops at 4 and
							// leaves 3.
							counter[0]--; // number of questions
							// A quiz without questions gets an empty order, not the last quiz's.
							questionOrder = new int [counter[0]];	
							if (counter[0] > 0)
							{
								// Initialize order array
								int i;
								for (i = 0 ; i < counter[0] ; i++)	
									questionOrder[i] = -1;
									
								int first; // order position of the question
								// Questions are counted from 1 in findChild, so questionOrder
								// holds the values 1..n while the array itself is indexed from 0.
								// Without randomizing, three questions give {1, 2, 3}.
								for (i = 1 ; i<= counter[0] ; i++)
								{
									if (randomize)
									{
										first = AppCanvas.random(counter[0]);
										// This retries until it finds a slot still holding -1, so
										// every position is filled exactly once.
										while (questionOrder[first] != -1)
											first = AppCanvas.random(counter[0]);
									}
									else
										first = i - 1;
										
									questionOrder [first] = i; 
								}
							}
						}
						// any question remaining?
						if ((questionNumber <= questionOrder.length) && (maxQuestions == -1 || questionNumber <= maxQuestions)) 
						{
							counter[0] = questionOrder[questionNumber - 1];
							questionNode = quizDocument.findChild(XML_QUESTION, counter);
						}
						else questionNode = null;
				
		
						if (questionNode != null)
						{
							String text;
							counter[0] = 1;
							// question text and image 
							text = AppCanvas.getField(questionNode, XML_TEXT);
							if (text ==null) text= "";
							// The question is shown with its number in front, as in "3. text".
							questionText = "" + questionNumber +  ". " + text;
							// Wrapping only counts the lines for the layout, and the panel gets
							// the unwrapped text.
							String [] questionTextArray = TextLayout.wrap (questionText, AppCanvas.screenWidth, answerFont);
							questionLines = questionTextArray.length;
							
							try	
							{
								questionPicture =Image.createImage (AppCanvas.getField(questionNode, "img"));
								questionPictureHeight = questionPicture.getHeight();
							}
							catch (Exception e)
							{
								questionPicture = null;
								questionPictureHeight = 0;
							}
								
							// true if a timer is available
							timerEnabled = false;							
							counter[0] = 1;
							timerNode = questionNode.findChild(XML_TIMER, counter);
							if (timerNode != null)
							{
								timerEnabled = true;
								timerBarVisible = false;
								relativeScore = false;
								scoreVisible = false;
								String durationStr = AppCanvas.getField (timerNode, XML_DURATION);
								String minScoreStr = AppCanvas.getField (timerNode, XML_MIN_SCORE);
								String barVisibleStr = AppCanvas.getField (timerNode, XML_BAR_VISIBLE);
								String relativeScoreStr = AppCanvas.getField (timerNode, XML_RELATIVE_SCORE);	
								String scoreVisibleStr = AppCanvas.getField(timerNode, XML_SCORE_VISIBLE);
								timerDuration = parseIntOr (durationStr, 10000); 							
								minScore = parseIntOr(minScoreStr, 1);
								timerBarVisible = isYes(barVisibleStr, "yes");
								relativeScore = isYes(relativeScoreStr, "yes");
								this.scoreVisible = isYes(scoreVisibleStr, "yes");
							}

							// true if a "correct" indicator is visible
							correctIndicator = false;
							counter[0] = 1;
							correctFalseIndicatorNode = questionNode.findChild(XML_CORRECT_FALSE, counter);
							if (correctFalseIndicatorNode != null)
								correctIndicator = isYes(AppCanvas.getField(correctFalseIndicatorNode, XML_VISIBLE), "yes");

						loadAnswers(questionNode);
										
						// initialize the answer labels scroll positions
						initAnswerPositions(answerCount);
						}
						else // no more questions
						{						
							ret = 1;
						}
				}
			}

		return ret;
	}
	
	/** Loads the answers from a question node
	 * 
	 * @param config		question node to read
	 */
	private void loadAnswers(XmlNode config) 
	{
		if(config == null) return;

		int[] counter = new int[1];	
		counter[0] = 1;
		int i;
		
		// prepare storage of answers
		answerTexts = null;
		answerScores = null;
		selectedAnswer = 0;
		
		// count the answers
		boolean done=false;
		counter[0] = 1;
		while (!done)
		{
			XmlNode answer = config.findChild("answer", counter);
			if  (answer != null)
				counter[0]++;
			else
				done = true;							
		}
		counter[0]--;
		answerCount = counter [0]; // store count of answers
		// The array is sized to answerCount so paintAnswers can index it for every item.
		answerPictures = new Image[answerCount];
		
		int maxPictureY = 0; 
		

		// if nodes has been found, create arrays
		if (counter[0] > 0) 
		{
			answerTexts = new String[counter[0]];
			answerScores = new int[counter[0]];
		}
		        
		if(answerTexts != null && answerScores != null)
		{
			counter[0] = 1;
			for(i = 0; i < answerCount; i++) 
			{
				XmlNode answer = config.findChild("answer", counter);
			
				if (answer != null) 
				{
					answerTexts [i] = AppCanvas.getField(answer, "text");
					answerScores[i] = parseIntOr(AppCanvas.getField(answer, XML_SCORE), 0);
				
					try	
					{
						answerPictures[i] = Image.createImage(AppCanvas.getField(answer, "img"));
					}
					catch (Exception e)
					{
						answerPictures[i] = null;
					}
					if (answerPictures[i] != null)
					{
						if (answerPictures[i].getHeight() > maxPictureY)
						{
							maxPictureY = answerPictures[i].getHeight();
						}
					}
				}
				// The position advances to the next answer whether or not this one was found.
				counter[0]++;
			}
		}
		answerItemHeight = answerDefaultHeight; // Height of the answer container is at least default height
		if (maxPictureY > answerItemHeight) answerItemHeight = maxPictureY; // a higher answer picture enlarges the item
	}
	
	/**
	 * Starts the question timer - has to be called before each question, after
	 * the question has been displayed
	 */
	private void startTimer() 
	{
		int i;
		if(timerEnabled) 
		{
			timerEndTime = System.currentTimeMillis() + timerDuration;
			timerRemaining = timerDuration;
			
			// check for maximum timer score
			maxAnswerScore = 0;
			// maxAnswerScore is the base for the relative timer score shown while the question
			// runs.
			for (i=0; i<answerScores.length; i++) 
			{
				if(maxAnswerScore < answerScores[i]) maxAnswerScore = answerScores[i];
			}
			
		}
	}

	/**
	 * Updates the state of the timer - has to be called before painting each frame
	 */
	private boolean updateTimer() 
	{
		boolean ret = false;
		
		if(timerEnabled) 
		{
			timerRemaining = (int)(timerEndTime - System.currentTimeMillis());
		
			if(relativeScore) 
			{
				timerScore = computeTimerScore(maxAnswerScore);
			}
	
			if(timerRemaining <= 0) 
			{
				ret = true;
				// A timed-out question is logged as answer -1 with 0 ms remaining. The state
				// switches to STATE_TIMEOUT right after, so this happens once per timeout.
				answersLog = appendCsv(answersLog, "-1");
				timesLog = appendCsv(timesLog, "" + timerDuration + ",0");
			}
		}
		
		return ret;
	}
	
	private int computeTimerScore(int maxAnswerScore) 
	{
		int ts;
	
		if(timerDuration != 0) 
		{
			// The remaining milliseconds are rounded up to whole seconds and then scaled against
			// the duration. Example: duration 10000, remaining 4300 and score 10 give 5 seconds,
			// and 5 * 10 * 1000 / 10000 = 5.
			ts = (timerRemaining + 1000) / 1000;
			ts = (ts * maxAnswerScore * 1000) / timerDuration;
		} 
		else ts = maxAnswerScore;
		
		// minScore is the floor of the awarded score, and it also applies when the time is already
		// used up.
		if(ts < minScore) ts = minScore;
		
		return ts;		
	}
	
	/**
	* A general function for parsing string into an integer, with a fall-back handling	*/
	private static int parseIntOr(String value, int defaultValue) 
	{
		int ret = defaultValue;
		
		if (value != null)
		{
			try 
			{ 
				ret = Integer.parseInt(value); 
			} 
			catch (Exception e) {}
		}
		
		return ret;
	}

	/** 
	 * Checks whether a text, in lower case, equals the expected text
	 * 
	 * @param value		text to check
	 * @param expected		expected text
	 * @return				true if matches
	 */
	private static boolean isYes(String value, String expected) 
	{
		boolean ret;
		
		if(value != null) 	ret = value.toLowerCase().compareTo(expected) == 0; 
									

		else 	ret = false; 

		return ret;
	}

	private static String appendCsv(String s1, String s2) 
	{
		String ret;
		
		// s1 must not be null. The logs start as "" in STATE_INIT, or come from settings with ""
		// as the default. Example: "1,3" joined with "2" gives "1,3,2".
		if(!s1.equals("")) 	ret = s1 + ","; // add a separator
		else ret = s1;
		
		ret += s2;
		
		return ret;
	}
	
	private void changeState(int toState) 
	{
		switch(toState) 
		{
			case STATE_SHOW:		
				if(answerTexts == null) AppCanvas.setLeftCommand("$continue", false);
				else AppCanvas.setLeftCommand(selectLabel, false);
			
				AppCanvas.setRightCommand(menuLabel);
				break;
			case STATE_SHOW_ANSWER:
				AppCanvas.setLeftCommand("", false);
				AppCanvas.setRightCommand("");
				break;
			case STATE_TIMEOUT:
				AppCanvas.setLeftCommand("$continue", false);
				AppCanvas.setRightCommand("");
				break;
			case STATE_MESSAGE:
				if (messagePanel == null)
				{
					if (newQuiz)
						messagePanel = createPanel (AppCanvas.getString("str.new.quiz.message") , 0, AppCanvas.screenHeight / 4, AppCanvas.screenWidth, AppCanvas.screenHeight / 2, true, true, "quiz", messageTextColor, "center", "center", "shadow");
					else
						messagePanel = createPanel (AppCanvas.getString("str.old.quiz.message"), 0, AppCanvas.screenHeight / 4, AppCanvas.screenWidth, AppCanvas.screenHeight / 2, true, true, "quiz", messageTextColor, "center", "center", "shadow");
				}				
				AppCanvas.setLeftCommand("$continue", false);
				AppCanvas.setRightCommand(menuLabel);
				break;
			case STATE_EXIT_CONFIRM:
				if (exitConfirmPanel == null)
				{
					if (newQuiz)
						exitConfirmPanel = createPanel (AppCanvas.getString("str.new.exit.confirm"), 0, AppCanvas.screenHeight / 4, AppCanvas.screenWidth, AppCanvas.screenHeight / 2, true, true, "quiz", confirmTextColor,"center", "center", "shadow");
					else
						exitConfirmPanel = createPanel (AppCanvas.getString("str.old.exit.confirm"), 0, AppCanvas.screenHeight / 4, AppCanvas.screenWidth, AppCanvas.screenHeight / 2, true, true, "quiz", confirmTextColor, "center", "center", "shadow");
				}
				AppCanvas.setLeftCommand("$yes", false);
				AppCanvas.setRightCommand("$no");
				break;
		}
		
		// The up, down, back and OK flags are cleared so a press made in the previous state does
		// not act in the new one.
		okPressed = false;	
		upPressed = false;
		downPressed = false;
		backPressed = false;
		state = toState;
	}
	
	/**
	 * Updates the state of the view. Performed even before the first frame even
	 * for non active views
	 */
	public final void update() 
	{
		switch (state) 
		{
			case STATE_INIT:
				questionNumber = 1;
				
				answersLog = "";
				timesLog = "";
				scoresLog = "";
				
				correctCount = 0;
				falseCount = 0;
				totalScore = 0;
				// Load quiz from saved context
				restarting = AppCanvas.getInt("quiz.restart", 1) == 1;
				if (!restarting)
				{
					questionNumber = AppCanvas.getInt("quiz.curent.question", 1);
					answersLog = AppCanvas.getSetting("quiz.answers", "");
					timesLog = AppCanvas.getSetting("quiz.times", "");
					scoresLog = AppCanvas.getSetting("quiz.scores", "");
					correctCount = AppCanvas.getInt("quiz.correct", 0);
					falseCount = AppCanvas.getInt("quiz.false", 0);
					totalScore = AppCanvas.getInt("quiz.total.score", 0);
				}
				AppCanvas.setValue("quiz.restart", "0", true);
				
				switch( loadQuiz() ) 
				{
					case 0:

						if (lifeImage == null || ((!livesEnabled || !showLives) && !showScore) )
							topBarHeight = 0;
						else
							topBarHeight = lifeImage.getHeight() + 2;
						timerBarTop = topBarHeight;
						
						if (!timerEnabled  || (!timerBarVisible && !scoreVisible))
							timerBarHeight = 0;
						else
							timerBarHeight = topBarHeight;
												
						headerHeight = timerBarTop + timerBarHeight;
						int questionTextHeight = questionLines *  lineHeight;
						//minimum height of answers space	as "answer item + scroll arrows"
						minAreaHeight = answerItemHeight + 12; // 12 - space for scroll arrows
						// Total height of all answer items
						if (answerTexts != null)
							answersHeight = answerTexts.length * (answerItemHeight  + answerMargin ) - answerMargin; // Total height of answer items
						else answersHeight = 0;
						answerSpacing = answerMargin;
						int questionMargin;
						int availableHeight = AppCanvas.contentHeight - headerHeight - questionPictureHeight; // available height in vertical direction
						if ( questionTextHeight + answersHeight <= availableHeight)// Answers fit fully on the screen
						{
							if (questionPicture == null)
							{
								// The leftover height is split into 4 paddings without a picture
								// and 6 with one, the extra two going around the picture. Example:
								// available 200, question text 40 and answers 100 with no picture
								// give (200 - 40 - 100) / 4 = 15.
								answerPadding = (availableHeight - questionTextHeight - answersHeight) / 4 ; 
								questionMargin = 0;
							} else {
								answerPadding = (availableHeight - questionTextHeight - answersHeight) / 6 ;
								questionMargin = answerPadding;
							}
							// The question area gets padding above and below it. In the example
							// that is 40 + 2 * 15 = 70, which leaves 130 for the answers.
							questionAreaHeight = questionTextHeight + (answerPadding << 1);
							if (questionPicture == null)
							{
								answersAreaHeight = availableHeight - questionAreaHeight;
							}
							else
							{   // leave margins around the question picture
								answersAreaHeight = availableHeight - questionAreaHeight - (answerPadding << 1);
							}						
							if (answerTexts != null) // calculate spacing between answer items in this case
							{
								if (answerTexts.length > 1)
								{
									// The spare answer height is spread evenly between the items,
									// capped at half an item height. Example: 130 - 100 over 3
									// gaps gives 10.
									answerSpacing = (answersAreaHeight - answersHeight) / (answerTexts.length - 1) ;
									if (answerSpacing > answerItemHeight / 2) answerSpacing = answerItemHeight / 2; 
								}
								// This centers the answer block in its area with whatever height
								// remains after the spacing.
								answerPadding = (answersAreaHeight - answersHeight - answerSpacing * (answerTexts.length - 1) ) / 2;
							}
							
							answersTop = headerHeight + questionAreaHeight + questionPictureHeight + (questionMargin << 1) +  answerPadding; // Calculate vertical position of the first answer item
						}					
						else//Not fully fit to the screen
						{
							answerPadding = 0;
							questionMargin = 0;
												
							if (questionTextHeight < availableHeight - minAreaHeight)
							{// the question can stay in the original position
								answersTop = headerHeight + questionTextHeight + questionPictureHeight;
								questionAreaHeight = questionTextHeight;
								answersAreaHeight = availableHeight - questionTextHeight;
	
							}
							else
							{
								// The question gets only what is left above the minimum answer
								// area, so its panel can be shorter than its text.
								answersTop = AppCanvas.contentHeight - minAreaHeight;
								questionAreaHeight = availableHeight - minAreaHeight;
								answersAreaHeight = minAreaHeight;							
							}
							int visibleCount;
							// 12 pixels are held back for the scroll arrows. Example: area 100,
							// item 30 and spacing 2 give 88 / 32 = 2 visible items and a padding
							// of (88 - 64) / 2 = 12.
							if ((visibleCount = (answersAreaHeight - 12) / (answerItemHeight + answerSpacing)) > 0) // calculate space required for margins
							{
								answerPadding = (answersAreaHeight - 12 - (answerItemHeight + answerSpacing) * visibleCount) / 2;
								if (answerPadding > 0) // Correct the answer top position, make sure the actual padding is greater than zero
									answersTop += answerPadding;
								else
									answerPadding = 0; // set zero padding for negative values
							}
							
						}						
						questionPictureY = headerHeight + questionAreaHeight + questionMargin;
						
						// This decides whether the scroll arrows and the 6-pixel offset are used
						// when painting and tapping.
						answersFit = answersAreaHeight >= answersHeight;
						firstVisible = 0;
						if (answerTexts != null) // set last visible item
						{
							if (answersFit)
							lastVisible = answerTexts.length - 1; // no more items to scroll
							else
							{
								// This is the same visible count as above minus one, turned into
								// an index. It is clamped to the answer range and kept at least at
								// firstVisible.
								lastVisible = (answersAreaHeight - 12) / (answerItemHeight + answerSpacing) - 1;
								if (lastVisible >= answerTexts.length) lastVisible = answerTexts.length - 1;
								else if (lastVisible < firstVisible) lastVisible = firstVisible;
							}
						}
						if (questionPanel != null)
						{
							questionPanel.setActive(false);
							questionPanel = null;
						}
						questionPanel = createPanel (questionText, 0, headerHeight, AppCanvas.screenWidth, questionAreaHeight, true, true, "quiz", questionTextColor, "center", "center", "shadow");
						// calculate number of tiles for question background image
						if (questionBgHeight != 0)
							questionTileCount = (questionAreaHeight / questionBgHeight) + 1;
						else
							questionTileCount = 0;
						
						if (messageBgHeight != 0)
							messageTileCount = ((AppCanvas.screenHeight / 2)  / messageBgHeight);
						else
							messageTileCount = 0;
						
						if (answerTexts != null)
							layoutAnswer(selectedAnswer, AppCanvas.screenWidth - 10 - bulletWidth);
						
						if (restarting)
						{
							// A quiz id that differs from the stored one and is not -1 marks a new
							// quiz. The flag is kept in a setting so the later questions of this
							// quiz, loaded without restarting, see the same value.
							newQuiz = (documentQuizId != quizId) && (documentQuizId != -1);
							if (newQuiz)
							{
								quizId = documentQuizId;
								AppCanvas.setValue("quiz.hiscoregame", "1", true);
							}
							else
							{
								AppCanvas.setValue("quiz.hiscoregame", "0", true);
							}
							
						}
						else
							newQuiz = AppCanvas.getInt("quiz.hiscoregame", 1) == 1;
						
						if (restarting)
						{
							// Only the first question of a fresh start shows the message. Its
							// timer starts when the message is confirmed.
							changeState(STATE_MESSAGE);
						}
						else
						{
							startTimer();
							changeState(STATE_SHOW);
						}
						break;

					case 1: // out of questions 
						nextView = gameOverView;
						// Every way out of the quiz clears the cached document so the next entry
						// loads it again.
						quizDocument = null;
						changeState(STATE_NEXT_VIEW);
						break;
					case 2: // no quiz document found 
						nextView = errorView;
						quizDocument = null;						
						changeState(STATE_NEXT_VIEW);
						break;
					case 3: // out of lives
						nextView = outOfLivesView;
						quizDocument = null;						
						changeState(STATE_NEXT_VIEW);
						break;
				}
			break;
			case STATE_SHOW:

				// Only one input is handled per update, because each branch breaks after consuming
				// its flag.
				if (upPressed) 
				{
					upPressed = false;
					
					if (answerTexts != null)
					{
						if (selectedAnswer > 0)
						{		
							selectedAnswer--;
							// The window moves by one only when the selection leaves it, so the
							// selected item stays in view.
							if (selectedAnswer < firstVisible)
							{
								firstVisible--;
								lastVisible--;
							}
						}
					}
					break;
				}
				
				if (downPressed) 
				{
					downPressed = false;
					
					if (answerTexts != null)
					{
						if (selectedAnswer < answerCount - 1)
						{
							selectedAnswer++;
							if (selectedAnswer > lastVisible)
							{
								firstVisible++;
								lastVisible++;
							}
						}
					}
					break;
				}

					// Left and right shift the visible window without moving the selection. Only
					// pointer drags set these flags.
					if (leftPressed)
					{
						leftPressed = false;
						if (firstVisible > 0)
						{
							firstVisible--;
							lastVisible--;
						}
						break;
					}
					
					if (rightPressed)
					{
						rightPressed = false;
						if (lastVisible < answerCount - 1)
						{
							firstVisible++;
							lastVisible++;
						}
						break;
					}

				if (okPressed) 
				{
					okPressed = false;
					
					answersLog = appendCsv(answersLog, "" + selectedAnswer);
	
					// times log
					if(timerEnabled) timesLog = appendCsv(timesLog, "" + timerDuration + "," + timerRemaining);
					else timesLog = appendCsv(timesLog, "-1,-1");
	
					// add the score
					if (answerScores != null)
					{
						if(answerScores[selectedAnswer] != 0) 
						{
							if(timerEnabled) 
							{
								// The awarded timed score is based on the chosen answer's own
								// score. The timerScore shown in the bar is based on
								// maxAnswerScore instead.
								int ts = computeTimerScore(answerScores[selectedAnswer]);
								totalScore += ts;
								scoresLog = appendCsv(scoresLog, "" + ts);
							} 
							else
							{
								totalScore += answerScores[selectedAnswer];
								scoresLog = appendCsv(scoresLog, "" + answerScores[selectedAnswer]);
							}
						} 
						else scoresLog = appendCsv(scoresLog, "0");
					}			
					else  // no score for answer
					{
						scoresLog = appendCsv(scoresLog,"0");
					}
					// Feedback lasts 2.5 s, but STATE_SHOW_ANSWER waits for it only when the
					// correctness indicator is on.
					feedbackEndTime = System.currentTimeMillis() + 2500L;
					changeState(STATE_SHOW_ANSWER);
	
					break;
				}
				
				if (backPressed) 
				{
					backPressed = false;
					okPressed = false;
					
					// Back asks first: STATE_EXIT_CONFIRM leaves the quiz on yes, and the timer
					// runs on meanwhile.
					changeState(STATE_EXIT_CONFIRM);
					break;
				}
				
				if (updateTimer()) 
				{
					changeState( STATE_TIMEOUT );
					break;
				}
				
				questionPanel.update();
				
				scrollAnswers();
				break;
				
			case STATE_SHOW_ANSWER:
				if (answerScores != null)
				{
					if (System.currentTimeMillis() < feedbackEndTime && correctIndicator)
					{
						questionPanel.update();
						scrollAnswers();
						break;
					}
				
					// A zero-scored answer counts as a mistake and costs a life. Any other score
					// counts as correct.
					if (answerScores[selectedAnswer]==0)
						recordMistake();
					else
						correctCount++;
				}
				changeState(STATE_NEXT);
				break;
				
			case STATE_TIMEOUT: // timeout
				
				if (okPressed) 
				{
					okPressed = false;
					
					// A timeout counts as a mistake, the same as a wrong answer.
					recordMistake();
					changeState(STATE_NEXT);
					break;
				}

				timeoutPanel.update();
				break;
				
			case STATE_NEXT: // store the progress
			{
				// These keys must match the ones read in STATE_INIT, including the spelling of
				// "quiz.curent.question". The stored number is already advanced to the next
				// question.
				AppCanvas.setValue("quiz.curent.question", "" + (questionNumber + 1), true);
				AppCanvas.setValue("quiz.lives", "" + lives, true);
				AppCanvas.setValue("quiz.answers", answersLog, true);
				AppCanvas.setValue("quiz.times", timesLog, true);
				AppCanvas.setValue("quiz.scores", scoresLog, true);
				AppCanvas.setValue("quiz.correct", "" + correctCount, true);
				AppCanvas.setValue("quiz.false", "" + falseCount, true);
				AppCanvas.setValue("quiz.total.score", "" + totalScore, true);
				AppCanvas.setValue("quiz.next", "1", true); // indicate continuation
				if (hasNextQuestionView)
				{
					nextView = nextQuestionView;
					changeState(STATE_NEXT_VIEW);
				}
				else
					changeState(STATE_INIT);
				break;
			}
			case STATE_NEXT_VIEW: 
				AppCanvas.showView( nextView );
				break;
			case STATE_MESSAGE:
				if (okPressed) 
				{
					okPressed = false;		
					
					ByteArrayOutputStream f = null;
					DataOutputStream file = null;
					f = new ByteArrayOutputStream();
					file = new DataOutputStream (f);
					try 
					{
					// The id is stored as a 4-byte int so loadQuizId can read it back with
					// readInt.
					file.writeInt (quizId);

					AppCanvas.saveRecord ("QuizID", f.toByteArray() );
					file.close();
					}
					catch (Exception e)
					{
						
					}
					
			try
			{
				f.close();
			}
			catch (Exception e)
			{
				
			}
					AppCanvas.setValue("quiz.id", "" + quizId, true);
  
					startTimer();
					changeState(STATE_SHOW);		
					break;
				}
				
				if (backPressed) 
				{
					backPressed = false;
					nextView = exitView;
					quizDocument = null;
					
					changeState(STATE_NEXT_VIEW);
					break;
				}
				
				messagePanel.update();
				break;
				
			case STATE_EXIT_CONFIRM:
			{
				if (okPressed) 
				{
					okPressed = false;
					nextView = exitView;
					quizDocument = null;
					
					changeState(STATE_NEXT_VIEW);
					break;
				}
				
				if (backPressed) 
				{
					backPressed = false;
					
					changeState(STATE_SHOW);
					break;
				}
				
				if (updateTimer()) 
				{
					changeState( STATE_TIMEOUT );
					break;
				}
				
				exitConfirmPanel.update();		
				break;
			}
		}
	}
	
	  	
	public static int loadQuizId() 
	{ 	
		
		// The id stays -1 when no record exists or it cannot be read. The result is also mirrored
		// into the "quiz.id" setting.
		int id = -1;
		byte[] data = null;		
		ByteArrayInputStream f = null;
		DataInputStream file = null;
		data = AppCanvas.loadRecord ("QuizID", 1);
	
		if (data != null)
		{
			f = new ByteArrayInputStream ( data );
			file = new DataInputStream( f );
			
			try
			{
				id = file. readInt();
				file.close() ;
			}
			catch (Exception e) 
			{
							
			}
		}
		
		try
		{
			if (f != null)
				f.close();
		}
		catch (Exception e) 
		{
			
		}
				
		AppCanvas.setValue("quiz.id", "" + id, true);
		
		return id;
	}	  	
	
	/**
	 * Called when a key on the keypad or keyboard is pressed. 
	 */
	public final void onKeyEvent( int keyCode, int action ) 
	{
		if (keyCode == AppCanvas.KEY_UP || action == Canvas.UP ) 
		{
			upPressed = true;
		}
		else if (keyCode == AppCanvas.KEY_DOWN || action == Canvas.DOWN) 
		{
			downPressed = true;
		}
		else if (keyCode == AppCanvas.KEY_FIRE || action == Canvas.FIRE) 
		{
			okPressed = true;
		}
		else if (keyCode == AppCanvas.KEY_BACK) 
		{
			backPressed = true;
		}
	}

	/**
	 * The keyReleased method is called once when a key on the keypad or 
	 * keyboard is released. 
	 */
	public final void keyReleased(int keyCode, int action) 
	{
		
	}
	
	/**
	 * The paint method is regularly called to allow the application
	 * to paint itself. Called before active item painting 
	 */
	public final void paint( Graphics g ) 
	{
		switch( state )
		{
			case STATE_SHOW:
			case STATE_SHOW_ANSWER:
				paintBackground (g);
				String s = "" + totalScore;
				
				if (backgroundImage == null)
				{
					g.setColor(scoreBarColor);
					g.fillRect(0, 0, AppCanvas.screenWidth, topBarHeight);
				}
				// Draw lifes (number of mistakes that can be made)
				if (showLives)
				{
					// Each life is drawn half an image width after the previous one, so the images
					// overlap.
					for (int i = 0; i < lives; i++) g.drawImage( lifeImage, i *  lifeImage.getWidth() / 2, 1, 0);
				}
				// draw score
				if (showScore)
				{
					// The score is right-aligned, one glyph width per character.
					fontMap.draw(s,  g, AppCanvas.screenWidth - s.length() * fontMap.glyphWidth, 1, false, false);
				}
				
				// draw timer
				int y  = timerBarTop;
				if (timerEnabled)
				{
					if (timerBarVisible || scoreVisible)
					{
						g.setColor(timerBgColor);
						g.fillRect(0, y, AppCanvas.screenWidth, timerBarHeight);
						g.setColor(timerBorderColor);
						g.drawRect(0, y, AppCanvas.screenWidth - 1, timerBarHeight - 1);
					}
					if (timerBarVisible)
					{
						g.setColor(timerBarColor);
						// The bar width follows the remaining time. Example: screen 240 with 3000
						// of 10000 ms left gives 238 * 3000 / 10000 = 71 pixels.
						g.fillRect(1, y + 1, (AppCanvas.screenWidth - 2) * timerRemaining / timerDuration, timerBarHeight - 2);
					}
					
					if (scoreVisible)
					{
						// This centers the score vertically in the bar.
						fontMap.draw("" + timerScore, g, AppCanvas.screenWidth / 2, y + ((timerBarHeight  - fontMap.glyphHeight) / 2), true, true);
					}
				}
				
				// Draw question
				paintQuestion(g, headerHeight);
				
				// Draw answer items
				paintAnswers (g, answersTop);
				
				break;
			case STATE_TIMEOUT:
				paintBackground (g);
				paintMessageBackground(g);
				timeoutPanel.paint(g);
				break;
			case STATE_MESSAGE:
				paintBackground (g);
				paintMessageBackground(g);
				messagePanel.paint(g);
				break;
			case STATE_EXIT_CONFIRM:
				paintBackground (g);
				paintMessageBackground(g);
				exitConfirmPanel.paint(g);
				break;
		}

		super.paint( g );
	}		
	
	/**
	 * Paints the background of the message area in the middle of the screen
	 * @param g
	 */
	private void paintMessageBackground (Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int i;
		int j, top;
		top = AppCanvas.screenHeight / 4;
		j = top;
		if (messageImage != null)
		{
			// set clipping area to smaller rectangle
			g.clipRect (0, top, AppCanvas.screenWidth, AppCanvas.screenHeight / 2);
			// This draws messageTileCount + 1 tiles over the middle half of the screen, and the
			// clip cuts off the overflow.
			for ( i = 0 ; i <= messageTileCount ; i++)
			{
				g.drawImage (messageImage, 0, j, 0);
				j += messageBgHeight;
			}
		}
		else
		{
			if (confirmBgColor != -1)
			{
				g.setColor(confirmBgColor);
				g.fillRect(0, top, AppCanvas.screenWidth, AppCanvas.screenHeight / 2);
			}
		}
		// This restores the caller's clip, which clipRect narrowed above.
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	/**
	 * Paint the background of the whole screen
	 * @param g
	 */
	private void paintBackground (Graphics g)
	{
		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, 0, 0);
		else
		{
			g.setColor(backgroundColor);
			g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);	
		}
	}
	
	/**
	 * Paint question background, text and picture
	 * @param g
	 * @param y 		top position of text area
	 */
	private void paintQuestion (Graphics g, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();					
		int i, j;
		j = y;
		if (questionImage != null)
		{
			// set clipping area to smaller rectangle
			g.clipRect (0, y, AppCanvas.screenWidth, questionAreaHeight);
			for (i = 0 ; i < this.questionTileCount ; i++)
			{	
				g.drawImage (questionImage, 0, j, 0);
				j += questionBgHeight;
			}
		}
		else
		{
			if (questionBgColor != -1)
			{
				g.setColor(questionBgColor);
				// set clipping area to smaller rectangle
				g.clipRect (0, y, AppCanvas.screenWidth, questionAreaHeight);
				g.fillRect(0, y, AppCanvas.screenWidth, questionAreaHeight);
			}
		}
		questionPanel.paint(g);
		g.setClip(clipX, clipY, clipW, clipH);
		
		if (questionPicture != null) 
			g.drawImage (questionPicture,	(AppCanvas.screenWidth - questionPicture.getWidth()) / 2, questionPictureY, Graphics.TOP|Graphics.LEFT);
	}
	
	
	/**
	 * Paint all answer items
	 * @param g
	 * @param y		top position of the first answer item
	 */
	private void paintAnswers(Graphics g, int y) 
	{
		int j;
		int textColor;
		int offset, itemTop, xPosition;
		int xPositionText; // x position of the answer picture
		int picturesY;
		int lineTop;
		int hPos;
		int bulletImageIndex;
		int xPos = AppCanvas.screenWidth / 2;
		int xCenter = (AppCanvas.screenWidth - bulletWidth) / 2 + bulletWidth; // center of the text area
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();		
		if (answerTexts == null || answerScores == null) return;
		if (backgroundImage == null)
		{	
			g.setColor(answerBgColor);		
			// The fill starts answerPadding above y so it also covers the padding above the first
			// item.
			g.fillRect(0, y - answerPadding, AppCanvas.screenWidth, answersAreaHeight);
		}
		itemTop = y;
		int lineY;
		// display arrow in case of more answer items above the visible area
		if (!answersFit)
		{
			lineY = y + 1;
			if (AppCanvas.isTouch())
			{
				if (firstVisible >0 && state != STATE_SHOW_ANSWER)
				{
					g.setColor (arrowColor);
					for (j = 0 ; j < 4 ; j++)
					{
						g.drawLine(xPos - j, lineY, xPos + j, lineY);
						lineY++;
					}
				}
			}
			// This leaves room for the up arrow. onPointerReleased subtracts the same 6 pixels
			// when it maps a tap to an item.
			itemTop += 6;
		}
		int itemPadding =  (answerItemHeight - lineHeight) / 2; // vertical space within the given answer item
		for (j=firstVisible; j<=lastVisible; j++)
		{
			if (answerImage != null)  // Draw background of the answer item
			{
				// An answer picture takes the place of the item background image.
				if (answerPictures[j] == null) // Draw background image only if no picture is defined for the answer item
					g.drawImage (answerImage, 0, itemTop + ((answerItemHeight - answerImageHeight) / 2), 0);
			}
			else
			{
				if (answerItemColor != -1)
				{
					g.setColor(answerItemColor);
					g.fillRect(0, itemTop, AppCanvas.screenWidth, answerItemHeight);
				}
			}
			
			// Draw the answer item picture (if defined) on top of the answer item rectangle or bitmap
			xPositionText = 0;
			if (answerPictures != null)
			{
				if (answerPictures [j] !=  null) 
				{
					xPositionText = (AppCanvas.screenWidth - answerPictures[j].getWidth()) / 2;
					g.drawImage (answerPictures[j], xPositionText, itemTop + ((answerItemHeight - answerPictures[j].getHeight()) / 2),Graphics.TOP |Graphics.LEFT);
				}
			}			
				
			picturesY = itemTop + ((answerItemHeight - bulletHeight)/2);
			xPosition = 0;
			
			bulletImageIndex = j;
			
			if (bulletImages != null && bulletImagesInverse != null
					&& bulletImageIndex >= 0 && bulletImageIndex < bulletImages.length && bulletImageIndex < bulletImagesInverse.length)
			{
				Image bulletImage = null;
				int imageIndex = bulletImageIndex;
				if (bulletImages[bulletImageIndex] == null)
					imageIndex = bulletCount - 1;
				if (imageIndex >= 0 && imageIndex < bulletImages.length)
					bulletImage = bulletImages[imageIndex];
				
				if (bulletImage != null)
				{
					if (xPositionText != 0)
					{
						// With a centered answer picture, the bullet is centered in the space to
						// the left of it.
						xPosition = (xPositionText - bulletWidth) / 2;
					}
					g.drawImage(bulletImage, xPosition, picturesY, Graphics.LEFT | Graphics.TOP);	
				}
			}
			
			// Draw answer item text
			if (j == selectedAnswer) 
			{
				offset = answerX [selectedAnswer];				
				hPos	 = Graphics.LEFT | Graphics.TOP;
				if (state == STATE_SHOW_ANSWER && correctIndicator)  // Paint indicators of correctness of the answer (putting in different color)
				{
					// The correct and wrong colors are used only on touch devices.
					if (answerScores[selectedAnswer] == 0 && AppCanvas.isTouch())
						textColor = answerWrongColor;
					else if (AppCanvas.isTouch()) textColor = answerCorrectColor;
					else
						textColor = answerTextColor;
				}
				else
					 textColor = answerSelectedColor; // the selected answer's color
			}
			else
			{
				if (answerFont.stringWidth(answerTexts[j]) > this.answerLabelWidth) // actual answer label cant fit into container
				{
					offset = answerX [j];
					hPos = Graphics.LEFT | Graphics.TOP;
				}
				else
				{
					hPos = Graphics.TOP | Graphics.HCENTER;
					offset = xCenter;
				}
				textColor = answerTextColor;
			} 
			
			//draw label
			g.setFont (answerFont);
			lineTop = itemTop + itemPadding;
			// The label is clipped to the text area right of the bullet, so scrolling text is cut
			// at its edges.
			g.clipRect((AppCanvas.screenWidth - bulletWidth - answerLabelWidth) / 2 + bulletWidth, lineTop, answerLabelWidth, lineHeight + 1);
			// draw shadow
			g.setColor(0x0);
			g.drawString (""  + answerTexts[j], offset + 1, lineTop + 1 , hPos);
			// draw text
			g.setColor (textColor);
			g.drawString (""  + answerTexts[j], offset, lineTop  , hPos);				
			if (offset != xCenter)
			{
				if (j == selectedAnswer)
				{
					// second copy of the scrolling text following the first one
					int xPosition2 = offset + answerWidths[selectedAnswer] + AppCanvas.screenWidth / 2;
					// draw shadow
					g.setColor (0x0);
					g.drawString (""  + answerTexts[j], xPosition2 + 1, lineTop + 1 , hPos);
					// draw text
					g.setColor (textColor);
					g.drawString (""  + answerTexts[j], xPosition2, lineTop  , hPos);				
				}
			}
			g.setClip(clipX, clipY, clipW, clipH);
			itemTop += answerItemHeight;
		    itemTop += answerSpacing;

			if (j == lastVisible)
			{
				// Removing the last spacing puts the down arrow directly below the last visible
				// item.
				itemTop -= answerSpacing;
			}
		}
		
		// display arrow in case of more answer items below the visible area
		if (!answersFit && state != STATE_SHOW_ANSWER && AppCanvas.isTouch())
		{
			if (lastVisible < answerCount - 1)
			{
				lineY = itemTop + 1;
				g.setColor(arrowColor);
				for (j = 3; j >= 0 ; j--)
				{
					g.drawLine(xPos - j, lineY, xPos + j, lineY);
					lineY++;
				}
			}
		}	
	}
	
	private void recordMistake()
	{
			falseCount++;
			if (livesEnabled)
			{
				lives--;
			}
	}
	
	///////////////////////////////////
	//// Event handling
	///////////////////////////////////

	/** Called on pressing a pointer on the screen, stores the start position of a drag
	 */
	public final void onPointerPressed(int x, int y)
	{pointerStartX = -1;
	pointerLastY = -1;
	dragActive = false;
	
	pointerStartX = x;
	// Dragging and tapping here work on vertical movement only.
	pointerLastY = y;
	dragKeyFired = -1;

	}

	/** Called on dragging the pointer on the screen, scrolls the answer list vertically
	 */
	public final void onPointerDragged(int x, int y) 
	{
		int dY;
		// Both values being -1 means no press has been recorded.
		if (pointerStartX == -1 && pointerLastY == -1) return;
		if (!dragActive)
		{	
			dY = y-pointerLastY;
			if (dY < 0) dY = -dY;
	        // A drag counts only after the pointer moves more than 22 pixels vertically. Shorter
	        // moves end as taps in onPointerReleased.
			if (dY > 22) dragActive = true;
		}
		
		if (dragActive)
		{
			dY = y-pointerLastY;
			pointerLastY = y;
			// Dragging up, with a negative dY, sets rightPressed, which shows later items.
			// Dragging down sets leftPressed.
			int dYUp = dY < 0 ? -dY : 0;
			int dYDown = dY > 0 ? dY : 0;
			
			if (dYUp > 0)
			{
				if (answerCount == 1)
				{
					// With a single answer there is no window to scroll, so one key event is sent
					// per press instead.
					if (dragKeyFired == -1)
					{
					onKeyEvent(Canvas.KEY_NUM8, Canvas.DOWN);
					dragKeyFired = 0;
					}
				}
				else
				{	
					rightPressed = true;		
					dragOffset -= dYUp;
				}
			}
			
			if (dYDown > 0)
			{
				if (answerCount == 1)
				{		
					if (dragKeyFired == -1)
					{
						onKeyEvent(Canvas.KEY_NUM2, Canvas.UP);
						dragKeyFired = 0;
						return;
					}
				}
				else
				{
					leftPressed = true;
					dragOffset += dYDown;
				}
			}
		}
	}

	
	
	public final void onPointerReleased(int x, int y) 
	{int i = -1;
		if (!dragActive)
		{
			int j = y;
			// The 6 pixels undo the offset paintAnswers adds above the first item when the answers
			// do not fit. Both values must change together, or taps select the wrong item.
			if (!answersFit) j-= 6;
			
			int h = j - answersTop;
			if (answerItemHeight + answerSpacing != 0)
				i = firstVisible + h / (answerItemHeight + answerSpacing);
			// A tap while the chosen answer is shown changes nothing.
			if (state != STATE_SHOW_ANSWER && i >= firstVisible && i <= lastVisible)
			{
				int vibrationDuration = 20;				
				// The device vibrates for 20 ms only when the "sys.vibration" setting is "on".
				boolean vibration = (AppCanvas.getSetting("sys.vibration", "").compareTo("on") == 0);

				if (vibration) 
				{
					Display.getDisplay( AppCanvas.midlet ).vibrate( vibrationDuration );
				}
				selectedAnswer = i;
				// The selection is committed by the next update, and only the STATE_SHOW branch
				// acts on it.
				okPressed = true;
			}
		}
	}

	public final void pointerHeld(int x, int y) 
	{
		
	}	
	
	/** Called upon setting active status
	 * 
	 * @param active	true/false according to the status
	 */
	public final void setInputActive( boolean active )
	{
		
	}	

}
