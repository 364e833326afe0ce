/*
 * Hosts the inventory screen in one custom view with software rendering. onSizeChanged stacks the
 * scan overlay strip, the panel and the bottom button bar, and floats the menu over the right
 * side. onTouchEvent offers touches to these parts in a fixed order. The view also listens to the
 * panel, menu, overlay, editor, button bar and confirm dialogs, and routes their callbacks to the
 * panel or to the activity. The editing flag, set by the panel, switches the bar between "Close/+"
 * and "Cancel/-". The editor, confirmations and adding items do nothing until setActivity has
 * supplied the activity.
 */
package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Inventory screen: draws a background, the panel, the scan overlay, an optional menu and a
 * bottom button bar, and passes touches to them in a fixed order.
 */
public class InventoryView extends View implements InventoryPanel.InventoryPanelListener
	, Menu.MenuListener
	,ScanOverlay.ScanOverlayListener,EditorDialog.EditorListener,ButtonBarView.ButtonBarListener,ConfirmDialog.ConfirmListener{
	

	private int IdMenu=101;
	/**
	 * The right bar item uses this id in both modes, so onItemSelected uses the editing flag to
	 * choose between opening the editor and asking to remove items.
	 */
	private int IdAdd=102;
	/**
	 * These ids are handed to ConfirmDialog and come back in onConfirmed, which uses them to tell
	 * the remove confirmation from the reset confirmation.
	 */
	private int IdRemoveConfirm=1;
	private int IdResetConfirm=2;

	private InventoryPanel panel=new InventoryPanel();
	private Rect bounds=new Rect();
	private ScanOverlay scanOverlay=new ScanOverlay();
	
	protected int bkColor=0xff101010;
	
	private Paint paint = new Paint();
	
	protected Menu menu=new Menu(this);
	protected boolean menuOpen=false;
	/**
	 * Held weakly so the view does not keep the activity alive. getActivity returns null once it
	 * is collected, and callers return early in that case.
	 */
	protected WeakReference<StartActivity> activity=null;

	protected WeakReference<InventoryDialog> dialogRef=null;

	private Rect tmpRect=new Rect();
	protected float density=1;
	
	private int btnHeight=20;
	private ButtonBarView btnBar=new ButtonBarView();
	
	/**
	 * Set only through setEditing. It chooses the bar labels, whether the scan overlay is active,
	 * and what both bar items do.
	 */
	private boolean editing=false;
	
	protected Drawable drawable=null;
	
	protected int drawableW=0;
	
	protected int drawableH=0;
	
	public InventoryView(Context context) {
		super(context);
		//disable hardware acceleration for this view
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initialize(context);
	}
	
	public InventoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//disable hardware acceleration for this view
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initialize(context);
	}

	public InventoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//disable hardware acceleration for this view
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initialize(context);
	}

	/**
	 * The numbers given to addItem are the ids that onMenuItem switches on, so the menu can be
	 * reordered without touching the dispatch code. Failures are printed and leave the menu as far
	 * as it got.
	 */
	private void setupMenu(Context context){
		try{
			menu.init(context);
			menu.clearItems();
			menu.addItem("Clear counts", 200);
			menu.addItem("Clear inventory", 201);
			menu.addItem("Sort by name", 203);
			menu.addItem("Sort by count", 204);
			menu.addItem("Open as CSV", 202);
		}
		catch (Throwable th){	
			th.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no dialog was registered through setDialog or when it has been collected.
	 * Errors from dismiss are ignored.
	 */
	private void dismissDialog(){
		try{
			InventoryDialog dlg=getDialog();
			if(dlg==null)return;
			dlg.dismiss();
		}
		catch (Throwable th){
		}
	}
	
	private void openEditor()
	{
		try{
			showEditor(null);
		}
		catch (Throwable th){
			th.printStackTrace();
		}
	}
	
	/**
	 * Density must be read before any toPixels call, because toPixels scales by it.
	 */
	private void initialize(Context context) {
		density=context.getResources().getDisplayMetrics().density;
		panel.init(context);
		panel.setListener(this);
		scanOverlay.setListener(this);
		scanOverlay.init(context);
		// At density 2, toPixels(15) = 15*160/72*2 ≈ 66.7, so btnHeight is 66. It is set here
		// because onSizeChanged reads it for the top strip.
		btnHeight=(int)toPixels(15);
		btnBar.reset();
		btnBar.setListener(this);
				// The intrinsic size is cached for drawBackground's scaling. If no drawable loads,
				// drawBackground draws nothing.
				drawable=context.getResources().getDrawable(R.drawable.back);
				if(drawable!=null){
					drawableW=drawable.getIntrinsicWidth();
					drawableH=drawable.getIntrinsicHeight();
				}
		setupMenu(context);
		// Starts in non-editing mode, with "Close" on the left and "+" on the right.
		setCloseButton();
	}
	
	public void setInventory(Inventory inventory){
		panel.setInventory(inventory);	
		postInvalidate();
	}
	
	/**
	 * Treats the input as points at 72 per inch, converts them to 160-per-inch units and scales by
	 * density. For example, 3 points at density 3 gives 3*160/72*3 ≈ 20 px.
	 */
	protected float toPixels(float points){
	    return (points*160f/72f) * density;
	}
	
	@Override
    public void invalidateView() {
		postInvalidate();
	}

    
    /**
     * The touch position is ignored. Each call only flips the menu between open and closed.
     */
    @Override
	public void toggleMode(float x, float y){
    	try{
    	if(menuOpen){closeMenu();}
    	else{openMenu();}
    	}
    	catch (Throwable th){	
		}
    }

	/**
	 * Id 0 dismisses the registered dialog and id 4 clears the panel's selection. Any other id is
	 * ignored.
	 */
	@Override
	public void onDialogAction(int id) {
		try{
		if(id==0){
			dismissDialog();
		}
		else if (id==4) {
			panel.deselect();
		}
		}
		catch (Throwable th){
		}
	}
    	
	   protected void drawBackground(Canvas c){
		   if(drawable==null)return;
		   // The image is anchored at the top-left, not centred. For a 1080x1920 view and a
		   // 540x540 drawable, fitX=2 and fitY≈3.56, so the width fills: scaleW=1080 and
		   // scaleH=540*1080/540=1080, which leaves the lower 840 px uncovered.
		   int dx=bounds.left,dy=bounds.top;
		   float fitX=((float)bounds.width()/(float)drawableW), fitY=((float)bounds.height()/(float)drawableH);
		   int scaleH,scaleW;
		  
		   // When fitY is smaller, the height fills the view; otherwise the width does. The other
		   // side keeps the drawable's intrinsic aspect ratio.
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
    
  //----------------------//TOUCH--------------------------------------------------------------------------------------
    
    @Override
    public void handleTouch(MotionEvent event){
    	try{	
    	closeIfOutside(event);
    	}
    	catch (Throwable th){	
    	}
    }
    
    @Override
    public void editProduct(ProductInfo pi){
    	if(pi==null)return;
    	try{
    	showEditor(pi);
    	}
    	catch (Throwable th){
    		th.printStackTrace();
    	}
     }
    
    /**
     * Needs a product name, a code, a live activity and an inventory, otherwise it returns
     * silently. A null result from add shows no message. After a successful add, the message
     * reports whether save succeeded, and the panel is reloaded and notified so that it lists the
     * new item. Any exception shows "item was not added".
     */
    @Override
    public void onItemAdded(String sProduct, String sCode, Double price, String sDesc, int count ) { 
    	if(sProduct==null ||sCode==null)return;
    	StartActivity ma=getActivity();
    	if(ma==null)return;
    	Inventory inventory= panel.inventory;
    	if(inventory==null)return;
    	try{
    	ProductInfo pi=inventory.add(sProduct, sCode, count,price, sDesc);
    	if(pi!=null){
    		ma.showMessage(panel.inventory.save() ? "item was added" : "item was not saved");
    		panel.reload();//refresh	  
    		panel.notifyChanged();
    			
    		postInvalidate();
    		}
    	}
    	catch (Throwable th){	
    		ma.showMessage("item was not added");
		}
    }
    
    @Override
    public void setEditing(boolean on)
    {
    	try{
    	this.editing=on;
    	if(!editing)setCloseButton();else setCancelButton();
    	// The overlay's active state always mirrors the editing flag, and refresh lets it react to
    	// the change.
    	scanOverlay.active=editing;
    	scanOverlay.refresh();
    	postInvalidate();
    	}
    	catch (Throwable th){	
		}
    }
    
    @Override
    public void onTouchStateChanged() {
    	postInvalidate();
    }
    
   @Override
   public void onItemSelected(int id) {
	   try{
	   if(id==ButtonBarView.ITEM_LEFT){
		   if(editing)panel.refresh();
		   else dismissDialog();
		 }    		    
	   else {
	    	if(!editing){if(id==IdAdd)openEditor();}
	    	else{
	    		if(id==IdAdd)showRemoveConfirm();
	    	}
	    }
	   }
	   catch (Throwable th){
		}
   }
    
    
    /**
     * Returns without an activity. A null pi opens an empty form with price 0 and count 0 for a
     * new product, otherwise the form is prefilled from pi.
     */
    protected void showEditor(ProductInfo pi){
    	if(this.getActivity()==null)return;
    	String name=null,note=null, code=null;
    	double price=0;
    	int defCount=0;
    	if(pi!=null){
    	 name=pi.name;
    	 code=pi.code;
    	 price=pi.price;
    	 note=pi.note;
    	 defCount=pi.count;
    	}
    	EditorDialog.show(this.getActivity(), this, name, code,"Enter product info", price, note, defCount);
    }
    
  
    
    /**
     * Only a touch-down outside the menu bounds closes the menu and consumes the event. Moves and
     * ups pass through even while the menu is open.
     */
    protected boolean closeIfOutside(MotionEvent event){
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
    
    @Override    
	public void vibrate() { 
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
    
    @Override
    public void onConfirmed(int id){
    	try{
    	// Removal acts on whatever the panel has selected. The reset is handed to the activity and
    	// is skipped if the activity is gone.
    	if(id==IdRemoveConfirm){
    	    panel.removeSelected();
    	    postInvalidate();
	    }
    	else if(id==IdResetConfirm){
    		//inventory reset
    		StartActivity ma=this.getActivity();
    		if(ma==null)return;
    		ma.resetCounts();
    		postInvalidate();
    		}
	    	}
    	catch (Throwable th){	
		}
    } 
    
    @Override
    public void onUpdate(){
    	postInvalidate();
    }

   //----------------------MenuListener-----------------------------------------------------------------------------
    
    @Override
	public void onMenuItem(int id) {
    	try{
    		// The menu is closed before dispatch, so it is hidden even when the chosen action
    		// throws.
    		closeMenu();
    		System.gc();
			switch (id) {
			case 200: {
				showResetConfirm();
				}
				break;
			case 201: {//delete all
				getActivity().confirmClearInventory();
				}
				break;
			case 202: {//open as CSV
				getActivity().exportCsv();
				}
				break;
			case 203: {//sort by name
				panel.sortByName();
				}
				break;
			case 204: {//sort by count
				panel.sortByCount();
				}
				break;
			default:
				break;
			}
    	}
    	
    	catch(Throwable th){
    		th.printStackTrace();
    	}
    }
    
    public StartActivity getActivity(){
    	return activity==null?null:activity.get();
    }
    
    /**
     * Passing null clears the reference. The same pattern applies in setDialog below.
     */
    public void setActivity(StartActivity activity){
    	this.activity=null;
    	if(activity!=null)this.activity=new WeakReference<StartActivity>(activity);
    }

    //----------------- Menu handling -----------------------------------------------------------------------------
    
    
    protected void showResetConfirm(){
    	try{
    		StartActivity ma=getActivity();
    		if(ma==null)return;
    		ConfirmDialog cd=new ConfirmDialog(ma,this,IdResetConfirm, "All counts will be set to 0. Do you want to proceed?");
    		cd.show();
    	}
    	catch(Throwable th){

    	}
    }
    
    protected void showRemoveConfirm(){
    	try{
    		StartActivity ma=getActivity();
    		if(ma==null)return;
    		ConfirmDialog cd=new ConfirmDialog(ma,this,IdRemoveConfirm, "Selected items will be removed. Do you want to proceed?");
    		cd.show();
    	}
    	catch(Throwable th){

    	}
    }
    
    public InventoryDialog getDialog(){
    	return dialogRef==null?null:dialogRef.get();
    }
    
    public void setDialog(InventoryDialog dlg){
    	 dialogRef=null;
    	 if(dlg!=null)dialogRef=new WeakReference<InventoryDialog>(dlg);
    }
    
    /**
     * Detaches the overlay listener, and in this class only initialize sets it again, so overlay
     * callbacks stop reaching this view.
     */
    public void clearState(){
    	panel.clearSelection();
    	scanOverlay.setListener(null);
    }
    public void closeMenu(){
    	try{
    	menuOpen=false;
    	postInvalidate();
    	}
    	catch(Throwable th){	
    	}
    }
    
    /**
     * Runs each time the menu opens and re-enables all five item ids added in setupMenu.
     */
    public void enableMenuItems(){
      try{	
    	if(menu==null)return;
  		menu.setItemEnabled(200, true);
  		menu.setItemEnabled(201, true); 
  		menu.setItemEnabled(202, true);
  		menu.setItemEnabled(204, true);
  		menu.setItemEnabled(203, true);
  		
      }
      catch (Throwable th){
    	  th.printStackTrace();
  	  }
    }
    
    /**
     * Only asks the activity to save its state. Nothing is opened here.
     */
    public void openSettings(){
    	StartActivity ma=getActivity();
    	if(ma==null)return;
    	ma.saveOnPause();
    }
    
    void setCloseButton(){
    	btnBar.setLeftItem("Close");
    	btnBar.setRightItem("+",IdAdd);
    }
    
    void setCancelButton(){
    	btnBar.setLeftItem("Cancel");
    	btnBar.setRightItem("-",IdAdd);
    }
    public void openMenu(){
    	try{
    	menuOpen=true;
    	enableMenuItems();
    	postInvalidate();
    	}
    	catch (Throwable th){	
		}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	try{
    	getDrawingRect(bounds);
    	paint.setStyle(Paint.Style.FILL_AND_STROKE);
    	paint.setColor(bkColor);
    	drawBackground(canvas);
    	// Paint order sets stacking: the scan overlay over the panel, the menu over both, and the
    	// button bar on top.
    	panel.draw(canvas);
    	scanOverlay.draw(canvas);
    	if(menuOpen)menu.draw(canvas);
    	btnBar.draw(canvas);
    	}
    	catch (Throwable th){	
		}
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		getDrawingRect(bounds);
		// For 1080x1920: d=1080 and btnOffs=135. The scan overlay gets the top btnHeight strip,
		// the panel runs down to 135 px above the bottom, and the button bar takes that bottom
		// 135 px.
		int pw=bounds.width(),ph=bounds.height(), d;
    	d=pw<ph?pw:ph;
    	int btnOffs=d/8;
    	
    	// The top strip, btnHeight tall, goes to the scan overlay.
    	tmpRect.left=bounds.left;tmpRect.right=bounds.right;
    	tmpRect.top=bounds.top;
    	tmpRect.bottom=tmpRect.top+btnHeight;
    	scanOverlay.setBounds(tmpRect);
    	
    	// The panel starts where the strip ends, so the two never overlap.
    	tmpRect.top=tmpRect.bottom;
    	tmpRect.bottom=bounds.bottom-btnOffs;
    	panel.setBounds(tmpRect);
    	
    	// d is reused as the menu's inset. At density 2, toPixels(3) ≈ 13 px.
    	d=(int)toPixels(3);
    	 
    	 
    	// The menu covers the right 65% of the width, inset by toPixels(3) and starting below the
    	// top strip.
    	int dw=(int)(.65f*bounds.width());
    	// For a 1080-wide view, dw=702, so the menu spans from 378 to 1080-d.
    	tmpRect.left=bounds.right-dw;
    	tmpRect.top=bounds.top+d+btnHeight;
    	
    	tmpRect.right=bounds.right-d;
    	tmpRect.bottom=bounds.bottom-d;
    	menu.setBounds(tmpRect);
    	
    	tmpRect.left=bounds.left;tmpRect.right=bounds.right;
    	tmpRect.bottom=bounds.bottom;
    	tmpRect.top=tmpRect.bottom-btnOffs;
    	btnBar.setBounds(tmpRect);
    	postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		try{
		// An open menu sees the touch first, then a tap outside closes it. Only after that do the
		// button bar, the scan overlay and the panel get the touch.
		if(menuOpen)if(menu.handleTouch(event))return true;
		if(closeIfOutside(event))return true;
		if(btnBar.handleTouch(event))return true;
		if(scanOverlay.handleTouch(event))return true;
		if(panel.handleTouch(event))return true;
		
		return super.onTouchEvent(event);
		}
		catch (Throwable th){
			// A failure in any handler consumes the event instead of passing it to View.
			return true;
		}
	}

	
}
