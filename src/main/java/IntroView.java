/*
 * Plays an intro slideshow of the images /intro_1.png, /intro_2.png and so on. It moves to the
 * next index once the current frame's time has passed, and stops when a numbered image fails to
 * load. process drives a small state machine: it first allocates an off-screen image the size of
 * the canvas, then loadFrame draws each frame into it. paint copies that buffer to the screen and,
 * once the state is done, also draws the base view over the last frame.
 */
import engine.ui.core.app.AppCanvas;
import engine.ui.core.views.BaseView;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroView extends BaseView 
{		
	private final static int STATE_INIT=0;
	private final static int STATE_FRAME=1;
	private final static int STATE_DONE=2;
	private final static int STATE_INIT_CANVAS=3;
	
	/**
	 * Starts by building the off-screen buffer, because loadFrame and paint draw into
	 * canvas_image.
	 */
	private int state=STATE_INIT_CANVAS;
	private int index=1;
	private Image canvas_image, img=null;
	private int color;
	private boolean hcentered;
	private long next_change_time;
	
	IntroView(){
		color=AppCanvas.getInt("intro.color", 0);
		hcentered=AppCanvas.getInt("intro.center", 0)==1;	
	}
	
	final public void process() 
	{
		switch(this.state){
		case STATE_INIT:
			loadFrame();
			if(img!=null)
				this.state=STATE_FRAME;
			else
				this.state=STATE_DONE;
			break;
		case STATE_INIT_CANVAS:
			try {
				// If creation throws, the state is kept, so the next process call tries again.
				canvas_image=Image.createImage(AppCanvas.screenWidth, AppCanvas.canvasHeight);
				loadFrame();
				this.state=STATE_FRAME;				
			} catch (Exception e) {
			}
			break;
		case STATE_FRAME:
			if(System.currentTimeMillis() >= next_change_time){
				index++;
				this.state=STATE_INIT;
			}
			break;
		}
	}
	
	private void loadFrame(){
		String resource_path = "/intro_"+index+".png";					
		try {
			img = Image.createImage(resource_path);
			// A color of -1 skips the clear, so the new frame is drawn over the previous one.
			if(color!=-1){
				Graphics g=canvas_image.getGraphics();
				g.setColor(color);
				g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.canvasHeight);
			}
			if(hcentered)
				canvas_image.getGraphics().drawImage(img, AppCanvas.screenWidth/2, AppCanvas.canvasHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			else
				canvas_image.getGraphics().drawImage(img, 0, 0, 0);							
			// Each frame is due to change 1 ms after it is drawn, so the switch happens on the
			// next process call.
			next_change_time=System.currentTimeMillis() + 1;			
		} catch (Exception e) {
			img=null;
		}
	}

	final public void paint(Graphics gc)
	{		
		switch(this.state){
		case STATE_INIT:
		case STATE_FRAME:
		case STATE_DONE:
			if(canvas_image!=null)
				gc.drawImage(canvas_image, 0, 0, Graphics.TOP|Graphics.LEFT);
			break;
		}
		
		if(state==STATE_DONE)
			super.paint(gc);
	}
		
}
