/*
 * Shows a native text box for typing one value and writes the result into a canvas value named by
 * the view's fields. show reads the title, initial text, maximum length, input mode and output key
 * from the field set, reuses one TextBox across calls and makes it the current display.
 * commandAction only records which command was chosen; process acts on that record. On OK it
 * stores the text and moves to the next view, on back it returns to the previous view, and in both
 * cases it restores the main screen. state is 0 before show, 1 while waiting, and 2 after leaving.
 */
import engine.data.fields.FieldSet;
import engine.ui.core.app.AppCanvas;
import engine.ui.core.app.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputView implements View, CommandListener 
{
	private TextBox textBox = null;
	/**
	 * Set in commandAction and cleared in process once handled.
	 */
	private boolean ok_pressed=false, ko_pressed=false;
	private int state=0;
	private Command okCommand=null, koCommand=null;
	private String out_key=null;
	
	public TextInputView()
	{
		ok_pressed=false;
		ko_pressed=false;
		
		state=0;
	}

	final public void show(int x, int y, FieldSet fields, boolean fade_animation)
	{
		state=0;		
		
            	ok_pressed=false;
		ko_pressed=false;
                
		AppCanvas.setTextInput(true);
		String lb_ok=null, lb_ko=null;
		
		lb_ok=AppCanvas.getOkLabel();
		lb_ko=AppCanvas.getBackLabel();
			
		String title="", str="";
		
		title = AppCanvas.getField(fields, "ti-title");
		if(title==null)
			title = "";
		
		str=AppCanvas.getField(fields, "ti-content");
		if(str==null)
			str = "";
		
		int max_chars=255;
		try{
			// A missing or non-numeric value throws and is caught, leaving 255; zero or negative
			// sizes also fall back to 255.
			max_chars=Integer.valueOf(AppCanvas.getField(fields, "ti-maxchars"));
		}catch(Exception e){}
		if(max_chars <= 0)
			max_chars=255;
		
		String prop_val=null;
		int constraints=TextField.ANY;
		
		prop_val=AppCanvas.getField(fields, "ti-inputmode");
		// Unrecognised modes keep TextField.ANY.
		if(prop_val!=null)
		{
			String lc_str=prop_val.toLowerCase();
			if(lc_str.compareTo("any")==0)
				constraints=TextField.ANY;
			else if(lc_str.compareTo("numeric")==0)
				constraints=TextField.NUMERIC;
			else if(lc_str.compareTo("phone")==0)
				constraints=TextField.PHONENUMBER;
		}
		
		out_key=AppCanvas.getField(fields, "ti-output");
		if(out_key==null)
			out_key="";
		
		if(textBox == null)
		{
			textBox = new TextBox(title, str, max_chars, constraints);
		}else{
			textBox.setTitle(title);
			textBox.setMaxSize(max_chars);
			textBox.setConstraints(constraints);
			textBox.setString(str);
		}			
		
		// Commands are built only on the first show that has a non-empty label, so later label
		// changes are not picked up.
		if(okCommand==null && 
		   lb_ok!=null && lb_ok.compareTo("")!=0)
			okCommand=new Command(lb_ok, Command.OK, 0);
		
		if(koCommand==null && 
				   lb_ko!=null && lb_ko.compareTo("")!=0)
			koCommand=new Command(lb_ko, Command.BACK, 0);
			    
		if(textBox!=null)
		{
			if(okCommand!=null)
				textBox.addCommand(okCommand);
			
			if(koCommand!=null)
				textBox.addCommand(koCommand);
		
			textBox.setCommandListener(this);
			
			Display.getDisplay(AppCanvas.midlet).setCurrent(textBox);
		}
		state=1;

	}
	
	final public void paint(Graphics gc)
	{
	}
	
	final public void commandAction(Command cmd, Displayable d) 
	{	
		if(cmd == okCommand){
			ok_pressed=true;
		}else if(cmd == koCommand){
			ko_pressed=true;
		}
	}
	
	final public void process() 
	{
		switch(state)
		{
			case 0:
				break;
			case 1:
				if(ok_pressed)
				{
					ok_pressed=false;

					if(textBox!=null)
					{
						// OK with empty text just clears the flag and keeps the box open in state
						// 1.
						if(textBox.getString().compareTo("")!=0)	
						{					
							AppCanvas.setValue(out_key, textBox.getString(), true);
							AppCanvas.showView(AppCanvas.getNextView());
							Display.getDisplay(AppCanvas.midlet).setCurrent(AppCanvas.midlet.getMainScreen());
							state=2;
						}
					}					
				}
				else if(ko_pressed)
				{
					ko_pressed=false;					
					
					
					AppCanvas.showView(AppCanvas.getPrevView());
					Display.getDisplay(AppCanvas.midlet).setCurrent(AppCanvas.midlet.getMainScreen());
					state=2;
				}
				break;
			case 2:
				break;
		}
	}

	final public void keyPressed(int keyCode, int time) 
	{
	}

	final public void keyReleased(int keyCode, int time) 
	{
	}

	
	final public void pointerPressed(int px, int py) 
	{
	}
	
	final public void pointerHeld(int px, int py) 
	{
	}
	
	final public void pointerDragged(int px, int py) 
	{
	}
	
	final public void pointerReleased(int px, int py) 
	{
	}

	/**
	 * Turns text-input mode off whatever the argument is.
	 */
	final public void setInputActive(boolean active) 
	{
		AppCanvas.setTextInput(false);	
	}


	final public void resize(int x, int y, int w, int h) 
	{
	}
}
