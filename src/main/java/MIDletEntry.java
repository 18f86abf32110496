/*
 * Application canvas for a quiz app. It maps view names to view objects, computes screen-dependent
 * layout values, turns a reported total quiz score into a rank string, and reroutes switches to
 * the main view through an ad view. initLayout loads /channel.prop and stores sizes and positions
 * as named values with setValue, so other code can read them by key; it ends by asking QuizView to
 * load its quiz id. onSetting and switchView hook base-class callbacks, and each then passes
 * control on to the base implementation.
 */
import engine.ui.core.app.AppCanvas;
import engine.ui.core.app.View;
import engine.ui.core.app.ViewManager;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MIDletEntry extends AppCanvas
{
	/**
	 * Index of the main view held back while the ad view is shown; NO_VIEW when nothing is held.
	 */
	private int pending_view;
	
	public MIDletEntry()
	{
		int ans_test[]={40, 44, 46, 48, 49, 51, 53, 55, 57, 58,
			60, 62, 64, 66, 67, 69, 71, 73, 75, 76, 
			78, 80, 82, 83, 85, 87, 89, 91, 92, 94, 
			96, 98, 100, 101, 103, 105, 107, 109, 110, 112, 
			114, 116, 118, 120, 122, 124, 126, 128, 131, 133, 
			135, 137, 139, 141, 143, 145, 147, 149, 151, 153, 155};
		pending_view = NO_VIEW;	
	}
		
	/**
	 * Names not matched here fall through to the base class, so only the quiz, intro and text
	 * input views are added.
	 */
	final public View createView(String name)
	{
		View view=null;
			
		if(name.compareTo("quiz")==0)
			view = new QuizView();
		else if (name.compareTo("intro")==0)
			view = new IntroView();
		else if(name.compareTo("app.TextInputView")==0)
			view = new TextInputView();
		else
			view = super.createView(name);
		
		return view;
	}
	
	
	final public void initLayout()
	{
		int w, y;
		super.initLayout();
		
		
		loadProperties("/channel.prop");
		
		w = screenWidth;
		
		y = 0;
		
		int tw = 0, th = 0;
		Image menu_bg_img = null, menu_sel_img = null;
		Image img = loadImage("/top_header.png", true);
		if(img != null)
		{
			th = img.getHeight();
			tw = img.getWidth();
		}
		
		menu_bg_img = loadImage("/menu_bg.png", true);
		menu_sel_img = loadImage("/menu_sel.png", true);
		Font ft = getFont("quiz");
		int fsh = ft.getHeight();
		int menu_sel_width = 0;
		if(menu_sel_img != null)
			menu_sel_width = menu_sel_img.getWidth();
					
		int profile_y = 0;
		img = loadImage("/graph.png", false);
		if(img != null)
			profile_y=(screenHeight+img.getHeight())/2 + 10;
		else
			profile_y=screenHeight/2;
		
		
		setValue("iq.result.y", ""+profile_y, true);	
		
		int i = 0;		
		// Stores width and height percentages, for example szw-50 is 120 on a 240 px wide screen.
		for(i=10; i <= 100; i+=10)
			setValue(("szw-"+i), ""+(screenWidth*i/100), false);			
			
		for(i=10; i <= 100; i+=10)
			setValue(("szh-"+i), ""+(screenHeight*i/100), false);
			
		int mmh = 2, exth=0;
		// menu
		exth = 5;
		if(canvasHeight >= 128)
			exth = 5;
		else
			exth = 0;
		
			
		int mh = screenHeight - (th+2), ih = menu_bg_img.getHeight()+exth;
		// Splits the leftover height evenly above and below six menu rows. A 320 px screen, a 40
		// px header and rows of 30+5 give mh 278, gmh (278-210)/2 = 34 and a menu y of 34+42 = 76.
		// If the rows do not fit, the menu starts under the header at the base menu offset.
		int gmh = (mh - (6 * ih)) / 2;
		mmh = th + 2;
		if(gmh < 0)
		{
			y = th + getMenuOffset();
		}
		else
		{
			y = gmh + mmh;
		}
		
		// body
		setValue("sz-text-y", ""+(th+1), false);
		setValue("sz-text-h", ""+(screenHeight-th-2), false);	
		
		setValue("sz-header-w", ""+tw, false);
		setValue("sz-header-h", ""+th, false);
		
		setValue("sz-body-x", "4", false);
		// Body width leaves sz-body-x on both sides, so 4 px each side.
		setValue("sz-body-w", ""+(screenWidth-(getInt("sz-body-x", 0)<<1)), false);
		setValue("sz-body-y", ""+(th+1), false);
		setValue("sz-body-h", ""+(screenHeight-getInt("sz-body-y", 0)-1), false);
	
		setValue("sz-menu-y", ""+y, false);
		
		setValue("sz-menu-title-y", ""+((th - fsh)/2), false);
		setValue("sz-menufull-h", ""+(screenHeight-getInt("sz-menu-y", 0)-1-8), false);
		
		setValue("sz-profile-y", ""+(getInt("sz-body-y", 0) + 8), false);
		setValue("sz-profile-h", ""+(screenHeight-getInt("sz-profile-y", 0)-1-8), false);
		
		setValue("sz-menu-x", ""+(screenWidth/2-menu_bg_img.getWidth()/2), false);
		setValue("sz-menu-w", ""+menu_bg_img.getWidth(), false);
		setValue("sz-menu-h", ""+(menu_bg_img.getHeight()+exth), false);
		setValue("sz-menubottom", ""+(menu_bg_img.getHeight()-1), false);
	
		setValue("intro-title-y", ""+(screenHeight-screenHeight/4), true);
		
		// quiz
		setValue("sz-menu-text-w", ""+(w-menu_sel_width-8), false);
		setValue("sz-menu-text-x", ""+(menu_sel_width+8), false);
		
		QuizView.loadQuizId();
	}

	
	final protected void onSetting(String key, String val)
	{
		if(key.compareTo("quiz.total.score")==0)
		{
			try{
				int score = Integer.parseInt(val);
				setValue("score.iq", ""+score, true);
				String rank_text="";
				
				// Ranks by hundreds, for example 250 maps to str.normal. A value that is not an
				// integer throws before any key is set, and the exception is ignored.
				if(score < 100)
					rank_text = getString("str.handicapped");
				else if(score < 200)
					rank_text = getString("str.weak");
				else if(score < 300)
					rank_text = getString("str.normal");
				else if(score < 400)
					rank_text = getString("str.gifted");
				else 
					rank_text = getString("str.genius");
				setValue("score.iq.class",""+rank_text, true);
			}catch(Exception e){}
		}
		super.onSetting(key, val);
	}		
	
	final protected Font createFont(String key)
	{
		Font ft=null;
						
		if(key.compareTo("quiz")==0)
		{						
			// Falls back to the base font for an empty key if no font is returned.
			ft=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			
			if(ft==null)
					ft=super.createFont("");			
		}
		else
			ft=super.createFont(key);
		
			
		return ft;
	}
	
	final protected void switchView(int index, int animation)
	{
		// A held main view means the ad is finishing, so the requested index is replaced by the
		// held main view index.
		if(pending_view != NO_VIEW){
			index = pending_view;
			pending_view = NO_VIEW;
			if(!ViewManager.isBusy()){
				showView(returnView);
			}
		}else{
			pending_view = NO_VIEW;
			// A switch to the main view is first sent to view.ad, and the main view is remembered
			// for the following switch.
			if(index == getInt("view.main", 0))
				pending_view=index;

			if(pending_view != NO_VIEW)
				index = getInt("view.ad", 0);
		}
		super.switchView(index, animation);
	}
}
