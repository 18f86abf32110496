package engine.ui.core.app;

import engine.data.fields.FieldSet;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the application. The canvas runs the current view: process() once a frame,
 * paint() on each repaint, and the key and pointer events.
 */
public interface View
{
	/**
	 * Called once when the view becomes current, with its definition.
	 */
	void show(int x, int y, FieldSet fields, boolean fade_animation);
	
	void paint(Graphics gc);
	
	void process();
	
	void keyPressed(int keyCode, int action);
	
	void keyReleased(int keyCode, int action);
	
	void pointerPressed(int px, int py);
	
	void pointerHeld(int px, int py);
	
	void pointerDragged(int px, int py);
	
	void pointerReleased(int px, int py);
	
	/**
	 * Called with false when the view stops being current.
	 */
	void setInputActive(boolean active);
	
	void resize(int x, int y, int w, int h);
}
