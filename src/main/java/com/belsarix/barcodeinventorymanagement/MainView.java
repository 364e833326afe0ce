/*
 * Draws the home screen: a background, a 2x2 grid of icon buttons centred in the view, a menu
 * button at the top-right, a logo near the bottom, and a popup menu. bindActivity must run first,
 * because it stores the weak activity reference, loads icons and drawables, sets listeners and
 * fills the menu. Button presses arrive in onMainMenuItem and menu picks arrive in onMenuItem, and
 * both forward to StartActivity methods. layoutButtons derives every position from the view's
 * shorter side when the size changes.
 */
package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.lang.ref.WeakReference;

public class MainView  extends View implements TouchButton.MainMenuListener
,Menu.MenuListener{
	
	/**
	 * The numbers given to the constructors match the values onMainMenuItem switches on: 5 toggles
	 * the menu and 1 to 4 start the activity flows.
	 */
	protected MenuButton menuButton=new MenuButton(5);
	protected Menu menu=new Menu(this);
	protected boolean menuOpen=false;
	
	protected WeakReference<StartActivity> activityRef=null;
	

	protected Rect bounds=new Rect();
	
	/**
	 * bindActivity sets textPaint to white.
	 */
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG),textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	protected Rect tmpRect=new Rect();
	
	 protected Drawable logo=null;
	 
	 protected int logoW=0;
	 
	 protected int logoH=0;
	 
	 protected int logoX=0;
	 
	 protected int logoY=0;
	 
	 /**
	  * These hold the logo's drawn size, which layoutButtons computes, not its intrinsic size.
	  */
	 protected int logoWDraw=0;
	 
	 protected int logoHDraw=0;
	 
	 protected Drawable drawable=null;
	 
	 protected int drawableW=0;
		
	 protected int drawableH=0;
	 
	 protected IconButton scanButton=new IconButton(1);
	 protected IconButton addButton=new IconButton(2);
	 protected IconButton checkInButton=new IconButton(3);
	 protected IconButton checkOutButton=new IconButton(4);
	
	 public MainView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	 }

	 public MainView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	 }
	 
	 public MainView(Context context) {
		    super(context);
		 }
	 
	/**
	 * Reads the activity through getActivity, so it depends on bindActivity storing the reference
	 * before calling it.
	 */
	private void setupMenu(Context context){
		try{
			StartActivity sa=getActivity();
			if(sa==null)return;
			menu.init(sa);
			menu.clearItems();
			
			menu.addItem("Unlock paid features", 110);
			menu.addItem("Open inventory", 105);
			menu.addItem("Start labels generator", 111);
			menu.addItem("About", 102);
			menu.addItem("Homepage.example", 106);
			
		}
		catch (Throwable th){	
			th.printStackTrace();
		}
	}
	
	 
	 @Override
	public void invalidateView() {
			postInvalidate();
	}
		
	@Override
	public void onMainMenuItem(int what){
		StartActivity sa=getActivity();
		if(sa==null)return;
		try{
		if(what==5){
			if(menuOpen)closeMenu();
			else openMenu();
			return;
		}
		if(what==1){
			sa.startScan();
			return;
		}
		if(what==2){
			sa.startAddEdit();
			return;
		}
		if(what==3){
			sa.startCheckIn();
			return;
		}
		if(what==4){
			sa.startCheckOut();
			return;
		}
		}
		catch (Throwable th){
		}
	}
	
	/**
	 * Uses the same top-left anchored aspect fit as the inventory view. The height fills when fitY
	 * is smaller, otherwise the width does.
	 */
	protected void drawBackground(Canvas c){
		   if(drawable==null)return;
	   		int dx=bounds.left,dy=bounds.top;
	   		float fitX=((float)bounds.width()/(float)drawableW), fitY=((float)bounds.height()/(float)drawableH);
	   		int scaleH,scaleW;
	  
	   		if(fitY<fitX){
	   			scaleH=bounds.height();
	   			scaleW=drawableW*scaleH/drawableH;
	   		}
	   		else{
	   			scaleW=bounds.width();
	   			scaleH=  drawableH*scaleW/drawableW;
	   		}
   			try{drawable.setBounds(dx, dy, dx+scaleW, dy+scaleH);
   			drawable.draw(c);
			}
			catch(Throwable th){
			}
   		}
    
	 
	 
	 public void bindActivity(StartActivity sa){
		 textPaint.setColor(Color.WHITE);
		// This must come before setupMenu below, which reads the activity through this reference.
		activityRef=new WeakReference<StartActivity>(sa);
		
		
		scanButton.setLabel("Scan");
		scanButton.setListener(this);
		Drawable d=ResourcesCompat.getDrawable(sa.getResources(),R.drawable.barcode, null);
		scanButton.setIcon(d);
		scanButton.selectable=true;
		
		addButton.setLabel("Add Items");
		addButton.setListener(this);
		d=ResourcesCompat.getDrawable(sa.getResources(),R.drawable.edit, null);
		addButton.setIcon(d);
		addButton.selectable=true;
		
		checkInButton.setLabel("Check In");
		checkInButton.setListener(this);
		d=ResourcesCompat.getDrawable(sa.getResources(),R.drawable.checkin, null);
		checkInButton.setIcon(d);
		checkInButton.selectable=true;
		
		checkOutButton.setLabel("Check Out");
		checkOutButton.setListener(this);
		d=ResourcesCompat.getDrawable(sa.getResources(),R.drawable.checkout, null);
		checkOutButton.setIcon(d);
		checkOutButton.selectable=true;
		
		menuButton.setLabel("Menu");
		menuButton.setListener(this);
		setupMenu(sa);
		// The intrinsic logo size is kept so that layoutButtons can scale the logo's height to its
		// drawn width.
		logo=sa.getResources().getDrawable(R.drawable.belsarix);
		drawable=sa.getResources().getDrawable(R.drawable.back);			
		if(drawable!=null){
				drawableW=drawable.getIntrinsicWidth();
				drawableH=drawable.getIntrinsicHeight();
				}
					
		if(logo!=null){
			logoW=logo.getIntrinsicWidth();
			logoH=logo.getIntrinsicHeight();
		}
	 } 
	 
	 
	 /**
	  * Consumes only a touch-down outside the menu, and closes the menu when it does.
	  */
	 protected boolean handleMenuTouch(MotionEvent event){
			if(!menuOpen)return false;
			int action=event.getActionMasked();
			if(action==MotionEvent.ACTION_DOWN){
				int x=(int)event.getX(), y=(int)event.getY();
				if(!menu.contains(x, y)){
					closeMenu();
					return true;
				}
			}
			return false;
		}
	 
	 public StartActivity getActivity(){
		 return activityRef==null?null:activityRef.get();
	 }
	 
	 
	@Override
	public void onSelect(int what) {
		
	}
	
	protected void drawFrame(Canvas c){
		drawBackground(c);
	}
	
	
	public void closeMenu(){
	    try{	
	    	menuOpen=false;
	    	postInvalidate();
	    }
	    catch(Throwable th){	
		}
	}

	protected void drawLogo(Canvas c)
    {
    	if(logo==null)return;
    	int dx=logoX,dy=logoY;
    	try{logo.setBounds(dx, dy, dx+logoWDraw, dy+logoHDraw);
    	logo.draw(c);
		}
		catch(Throwable th){
		}
    
    }
	
    @Override
	public void onUpdate() {
			postInvalidate();
	}
    
    @Override
	public void onMenuItem(int id) {
    	try{
    		closeMenu();
    		System.gc();
			switch (id) {
			case 102:{
				getActivity().showAboutDialog();
				}
				break;
			case 103:{
				getActivity().resetCounts();
				}
				break;
			case 104:{
				getActivity().confirmClearInventory();
				}
				break;
			case 105:{
				getActivity().showInventoryDialog();
				}
				break;
			case 106:{
				getActivity().openWebsite();
				}
				break;
			case 112:{
				getActivity().exportCsv();
				}
				break;
			case 111:{
				getActivity().openLabels();
				}
				break;
			case 110:{
				getActivity().showProDialog();
				}
				break;
			case 109:
				getActivity().startAvailabilityCheck();
				break;
			default:
				break;
			}
    	}
    	
    	catch(Throwable th){
    		th.printStackTrace();
    	}
    }
    
    /**
     * Item 110 is disabled first and enabled again only when a live activity reports that pro is
     * not unlocked. It therefore stays disabled when the activity is gone. The assignment to
     * BillingActivity shows StartActivity is one.
     */
    public void updateMenuItems(){
        try{	
      	if(menu==null)return;
      	menu.setItemEnabled(102, true);
      	menu.setItemEnabled(105, true);
      	menu.setItemEnabled(102, true);
      	menu.setItemEnabled(106, true);
      	menu.setItemEnabled(110, false);//disable paid
        BillingActivity ba=getActivity();
      	 if((ba!=null&&!ba.billingState.proUnlocked))
      	 {
      		 	menu.setItemEnabled(110, true);
      	 }
      }
      catch (Throwable th){
    	  th.printStackTrace();
    	 }
    }
       
    /**
     * Example for 1080x1920: d=1080, dBtn=385, gap=48 and the grid side dBtn0=818, giving cx=131
     * and cy=551. The top row spans y 551..936, with scan at x 131..516 and add at 564..949, and
     * the bottom row starts at y 984. Then dM=108 and ofs=27, so the menu button sits at (945,27)
     * with side 108. The menu spans x 378..1067 and y 162..1812.
     */
    protected void layoutButtons(){
    	try{
    	
    	getDrawingRect(bounds);
    	
    	int dw=bounds.width(),dh=bounds.height(), d;
    	d=dw<=dh?dw:dh;
        logoWDraw=d*2/5;
        // Keeps the logo's aspect ratio. Its width is two fifths of the shorter side, and it is
        // centred horizontally and bottom-aligned dM/3 above the edge.
        logoHDraw=logoH*logoWDraw/logoW;
        
        int dBtn=(int)(d/2.8f);
    	int gap=dBtn/8;
    	int dBtn0=dBtn*2+gap;
    	int cx=bounds.left+(bounds.width()-dBtn0)/2;
    	int cy=bounds.top+(bounds.height()-dBtn0)/2;
    	
    	tmpRect.set(cx, cy, cx+dBtn, cy+dBtn);
    	scanButton.setBounds(tmpRect);
    	
    	tmpRect.set(cx+dBtn+gap, cy, cx+2*dBtn+gap, cy+dBtn);
    	addButton.setBounds(tmpRect);
    	
    	
    	 cy=cy+dBtn+gap;
    	 cx=bounds.left+(bounds.width()-dBtn0)/2;
    	
    	tmpRect.set(cx, cy, cx+dBtn, cy+dBtn);
    	checkInButton.setBounds(tmpRect);
    	
    	tmpRect.set(cx+dBtn+gap, cy, cx+2*dBtn+gap, cy+dBtn);
    	checkOutButton.setBounds(tmpRect);
    	
    	
    	int dM=d/10;
    	int ofs=dM/4;
    	if(ofs<0)ofs=0;
    	cx=bounds.right-(dM+ofs);
	    
	    logoX=bounds.left+(dw-logoWDraw)/2;
	    cy=bounds.top+ofs;
	    logoY=bounds.bottom-dM/3-logoHDraw;
	    tmpRect.set(cx, cy, cx+dM,cy+dM);
	    menuButton.setBounds(tmpRect);
	    
		 tmpRect.left=bounds.right-(int)(.65f*d);
		 tmpRect.top=bounds.top+ofs+dM+ofs;
		 
		 tmpRect.right=bounds.right-ofs/2;
		 tmpRect.bottom=bounds.bottom-dM;
		 menu.setBounds(tmpRect);
	    postInvalidate();
    	}
    catch(Throwable th){
    	
    }
    	
    }
    	   
    public void openMenu(){
    	try{
    	menuOpen=true;
    	updateMenuItems();
    	postInvalidate();
    	}
    	catch (Throwable th){
		}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	getDrawingRect(bounds);
    	drawFrame(canvas);
    	drawLogo(canvas);
    	scanButton.draw(canvas);
    	addButton.draw(canvas);
    	checkInButton.draw(canvas);
    	checkOutButton.draw(canvas);
    	menuButton.draw(canvas);
    	if(menuOpen)menu.draw(canvas);
    }
    

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutButtons();
	}

	/**
	 * An open menu sees the touch first. The menu button comes before the outside-tap check, so
	 * tapping it toggles the menu instead of counting as an outside tap. The grid buttons only get
	 * touches that none of these consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(menuOpen)if(menu.handleTouch(event))return true;
		if(menuButton.handleTouch(event, 0))return true;
		if(handleMenuTouch(event))return true;
		
		if(scanButton.handleTouch(event, 0))return true;
		if(addButton.handleTouch(event, 0))return true;
		
		if(checkInButton.handleTouch(event, 0))return true;
		if(checkOutButton.handleTouch(event, 0))return true;
		
		return super.onTouchEvent(event);
	}

}
