package engine.ui.core.app;

import app.data.xml.XmlNode;
import engine.data.fields.FieldSet;
import engine.ui.core.views.BaseView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The engine's canvas. Its static members are the engine's API: the layout values, one table of
 * named values, resources, records and the view switch. The canvas itself runs the loop: the
 * current view's process() and paint() once a frame, then the soft-key bar.
 */
public class AppCanvas extends Canvas implements Runnable
{
	public static final int NO_VIEW = -1;
	
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -7;
	private static final int KEY_SOFT_LEFT = -6;
	
	private static final int FRAME_TIME = 40;
	
	public static int screenWidth, screenHeight, canvasHeight, contentHeight, defaultRowHeight;
	
	public static AppMidlet midlet;
	
	/** index of the view shown before the current one */
	public static int returnView = NO_VIEW;
	
	private static Hashtable values, images, fonts;
	private static Random randomizer = new Random();
	static String leftCommand, rightCommand;
	private static boolean textInput;
	private static int requestedView = NO_VIEW;
	
	private boolean running;
	
	public AppCanvas()
	{
		setFullScreenMode(true);
	}
	
	/**
	 * Reads the views, lays out, shows view 0 and starts the loop.
	 */
	final void start()
	{
		values = new Hashtable();
		images = new Hashtable();
		fonts = new Hashtable();
		leftCommand = null;
		rightCommand = null;
		textInput = false;
		requestedView = NO_VIEW;
		ViewManager.load("/views.xml");
		initLayout();
		showView(0);
		running = true;
		new Thread(this).start();
	}
	
	final void stop()
	{
		running = false;
	}
	
	public void initLayout()
	{
		screenWidth = getWidth();
		canvasHeight = getHeight();
		screenHeight = canvasHeight;
		defaultRowHeight = Font.getDefaultFont().getHeight();
		// the soft-key bar is one row and a pixel above and below it
		contentHeight = screenHeight - defaultRowHeight - 2;
	}
	
	/**
	 * The gap initLayout leaves under the header.
	 */
	protected int getMenuOffset()
	{
		return 2;
	}
	
	///////////////////////////////////
	//// Values
	///////////////////////////////////
	
	/**
	 * Stores the key=value lines of a UTF-8 resource; a missing resource is skipped.
	 */
	public static void loadProperties(String path)
	{
		String text;
		try
		{
			InputStream in = AppCanvas.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while((c = in.read()) != -1)
				bytes.write(c);
			in.close();
			text = new String(bytes.toByteArray(), "UTF-8");
		}
		catch(Exception e)
		{
			return;
		}
		
		int start = 0;
		while(start < text.length())
		{
			int end = text.indexOf('\n', start);
			if(end == -1)
				end = text.length();
			String line = text.substring(start, end).trim();
			int eq = line.indexOf('=');
			if(eq > 0)
				setValue(line.substring(0, eq).trim(), line.substring(eq + 1).trim(), true);
			start = end + 1;
		}
	}
	
	/**
	 * Stores a value and hands it to onSetting; with overwrite false a value already there stays.
	 */
	public static void setValue(String key, String value, boolean overwrite)
	{
		if(!overwrite && values.containsKey(key))
			return;
		values.put(key, value);
		midlet.getMainScreen().onSetting(key, value);
	}
	
	/**
	 * Called with every value stored.
	 */
	protected void onSetting(String key, String value)
	{
	}
	
	public static String getString(String key)
	{
		return (String)values.get(key);
	}
	
	public static String getSetting(String key, String defaultValue)
	{
		String value = getString(key);
		if(value == null)
			return defaultValue;
		return value;
	}
	
	public static int getInt(String key, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getString(key));
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * The text of a field, where a text "$name" stands for the value of name.
	 */
	public static String getField(FieldSet fields, String name)
	{
		return expand(fields.getField(name));
	}
	
	static String expand(String text)
	{
		if(text != null && text.startsWith("$"))
			return getString(text.substring(1));
		return text;
	}
	
	///////////////////////////////////
	//// Resources
	///////////////////////////////////
	
	/**
	 * Returns null when the image is missing; with cache the image is loaded once.
	 */
	public static Image loadImage(String path, boolean cache)
	{
		Image img = (Image)images.get(path);
		if(img != null)
			return img;
		try
		{
			img = Image.createImage(path);
		}
		catch(Exception e)
		{
			return null;
		}
		if(cache)
			images.put(path, img);
		return img;
	}
	
	/**
	 * The canvas's createFont(key), made once per key.
	 */
	public static Font getFont(String key)
	{
		Font font = (Font)fonts.get(key);
		if(font == null)
		{
			font = midlet.getMainScreen().createFont(key);
			fonts.put(key, font);
		}
		return font;
	}
	
	protected Font createFont(String key)
	{
		return Font.getDefaultFont();
	}
	
	/**
	 * Keeps the bytes as record 1 of the store.
	 */
	public static void saveRecord(String store, byte[] data) throws RecordStoreException
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		if(rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}
	
	/**
	 * Returns the record, or null when the store or the record is missing.
	 */
	public static byte[] loadRecord(String store, int id)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(id);
			rs.closeRecordStore();
			return data;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * A random number from 0 to n - 1.
	 */
	public static int random(int n)
	{
		return randomizer.nextInt(n);
	}
	
	///////////////////////////////////
	//// Views
	///////////////////////////////////
	
	/**
	 * Creates a view by class name; an unknown name gives a plain BaseView.
	 */
	public View createView(String type)
	{
		try
		{
			return (View)Class.forName(type).newInstance();
		}
		catch(Exception e)
		{
			return new BaseView();
		}
	}
	
	/**
	 * Asks for a switch, which the loop makes on its next frame. NO_VIEW does nothing.
	 */
	public static void showView(int index)
	{
		if(index != NO_VIEW)
			requestedView = index;
	}
	
	protected void switchView(int index, int animation)
	{
		XmlNode node = ViewManager.getDefinition(index);
		if(node == null)
			return;
		if(ViewManager.current != null)
			ViewManager.current.setInputActive(false);
		View view = createView(node.getField("type"));
		returnView = ViewManager.index;
		ViewManager.index = index;
		ViewManager.definition = node;
		view.show(0, 0, node, animation != 0);
		ViewManager.current = view;
	}
	
	public static int getNextView()
	{
		return getViewIndex("next");
	}
	
	public static int getPrevView()
	{
		return getViewIndex("prev");
	}
	
	/**
	 * A field of the current view's definition as a view index, NO_VIEW when absent.
	 */
	private static int getViewIndex(String name)
	{
		try
		{
			return Integer.parseInt(getField(ViewManager.definition, name));
		}
		catch(Exception e)
		{
			return NO_VIEW;
		}
	}
	
	///////////////////////////////////
	//// Input and the soft keys
	///////////////////////////////////
	
	/**
	 * Labels take the "$name" form of a value too; null or "" shows none. This engine highlights
	 * no label.
	 */
	public static void setLeftCommand(String label, boolean highlight)
	{
		leftCommand = label;
	}
	
	public static void setRightCommand(String label)
	{
		rightCommand = label;
	}
	
	public static String getOkLabel()
	{
		return getString("sys.str.ok");
	}
	
	public static String getBackLabel()
	{
		return getString("sys.str.back");
	}
	
	/**
	 * While a native text box is up the canvas passes no keys on.
	 */
	public static void setTextInput(boolean active)
	{
		textInput = active;
	}
	
	public static boolean isTouch()
	{
		return midlet.getMainScreen().hasPointerEvents();
	}
	
	protected void keyPressed(int keyCode)
	{
		if(textInput || ViewManager.current == null)
			return;
		int action = getAction(keyCode);
		if(keyCode == KEY_SOFT_LEFT)
			keyCode = KEY_FIRE;
		ViewManager.current.keyPressed(keyCode, action);
	}
	
	private int getAction(int keyCode)
	{
		try
		{
			return getGameAction(keyCode);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	protected void pointerPressed(int x, int y)
	{
		if(ViewManager.current != null)
			ViewManager.current.pointerPressed(x, y);
	}
	
	protected void pointerDragged(int x, int y)
	{
		if(ViewManager.current != null)
			ViewManager.current.pointerDragged(x, y);
	}
	
	protected void pointerReleased(int x, int y)
	{
		if(ViewManager.current != null)
			ViewManager.current.pointerReleased(x, y);
	}
	
	///////////////////////////////////
	//// The loop
	///////////////////////////////////
	
	public void run()
	{
		while(running)
		{
			int index = requestedView;
			if(index != NO_VIEW)
			{
				requestedView = NO_VIEW;
				ViewManager.busy = true;
				switchView(index, 0);
				ViewManager.busy = false;
			}
			if(ViewManager.current != null)
				ViewManager.current.process();
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(FRAME_TIME);
			}
			catch(InterruptedException e) {}
		}
	}
	
	protected void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, canvasHeight);
		if(ViewManager.current != null)
			ViewManager.current.paint(g);
		
		g.setClip(0, 0, screenWidth, canvasHeight);
		g.setColor(0x202020);
		g.fillRect(0, contentHeight, screenWidth, canvasHeight - contentHeight);
		g.setColor(0xffffff);
		g.setFont(Font.getDefaultFont());
		String label = expand(leftCommand);
		if(label != null)
			g.drawString(label, 2, contentHeight + 1, Graphics.TOP | Graphics.LEFT);
		label = expand(rightCommand);
		if(label != null)
			g.drawString(label, screenWidth - 2, contentHeight + 1, Graphics.TOP | Graphics.RIGHT);
	}
}
