/*
 * Lets the user send fuBucks, coins or tokens to a chosen recipient, with a percentage fee added
 * on top. onCreate reads the three fee rates from intent extras, wires the buttons and builds
 * three tabs over one shared form. The current tab index (0 fuBucks, 1 coins, 2 tokens) picks the
 * fee rate, the labels and the currency sent. Each edit of the amount field recomputes amount, fee
 * and totalAmount into fields that sendfuPal later reads. sendfuPal runs the server request on a
 * background thread and reports back through the handler, which shows a toast and refreshes the
 * balance button and tab titles on the UI thread.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.BlingShopItems;
import com.dorvitra.mobile.siteObjects.WebFeatureItem;
import com.dorvitra.mobile.utils.ButtonOnTouch;
import com.dorvitra.mobile.utils.ButtonOnTouchHighlighter;
import com.dorvitra.mobile.siteObjects.TransferTax;
import com.dorvitra.mobile.utils.Server;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class fuPalActivity extends Activity implements TabHost.OnTabChangeListener  {

	
	private TabHost mTabHost;
	public LazyAdapter adapter;
	public BlingAdapter blingAdapter;
	public ArrayList<BlingAdapter> blingAdapters;
	public ArrayList<LazyAdapter> adapters;
	 public ListView list;
	 public GridView blingGrid;
	 public View.OnClickListener listener = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) { }
	 };
	  
	  protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	  public int selectedTab;
	  String selectedItemId;
	  String selectedItemName;
	  private BlingShopItems blingItems[];
	  DisplayImageOptions options;
	  /**
	   * Last toast shown, kept so that sendfuPal can cancel it when a new send starts.
	   */
	  Toast toast;
	  /**
	   * Fee percentages for the fuBucks (fubucks), coins (credits) and tokens (tokens) tabs,
	   * parsed from intent string extras in onCreate.
	   */
	  int credits;
	  int fubucks;
	  int tokens;
	  private ProgressDialog progressDialog;
	
	/**
	 * Text the worker thread leaves for the handler: the server's error text, the generic failure
	 * string, or the server's success message shown when fuPalSent arrives.
	 */
	private String messageString = "";
	/**
	 * Sentinel strings posted as message objects. The handler compares the message text against
	 * them to choose an action, and shows any other non-empty text as a toast.
	 */
	final String blingFetched ="Bling Fetched"; 
	final String fuPalSent ="fuPal Sent";
	private Dialog mDialog;
	
	/**
	 * Last parsed amount, its fee and their sum, written by calcTotalAmount and read by the send
	 * thread.
	 */
	long amount=0;
	long fee=0;
	long totalAmount=0;
	
	/**
	 * Shared by every button's click guard, so a tap on any button blocks taps on all of them for
	 * one second.
	 */
	private long mLastClickTime = 0;
	
	
	 /**
	  * Created during field initialization on the UI thread, so it handles messages there; the
	  * worker in sendfuPal posts to it instead of touching views itself.
	  */
	 Handler handler = new Handler() {
		  public void handleMessage(Message msg) {
			  String msgStr=(String) msg.obj;
			  
			  if(msgStr.equals(blingFetched)){
				  populateTabs();
			  }
			  
			  else if(msgStr.equals(fuPalSent)){
				  
				  // On the success path the worker set messageString before posting, so the
				  // server's confirmation is shown; then the balances are redrawn.
				  if (messageString.length() > 0) {showToast(messageString, Toast.LENGTH_LONG); }
				  
				  updateCreditBtn();
			  }
			  
			  else if(msgStr.length() > 0){
				  showToast(msgStr, Toast.LENGTH_LONG);
				  }
			
		  }
	    };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fupal);
		
		// The shared loader must be initialized before setRecipientInfo below calls displayImage.
		imageLoader= com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// The stub, empty-URI and failure cases all show emptyimage, so a recipient with no photo
		// (setRecipientInfo passes "") gets the placeholder. RGB_565 uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.showStubImage(R.drawable.emptyimage)
		.showImageForEmptyUri(R.drawable.emptyimage)
		.showImageOnFail(R.drawable.emptyimage)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		Intent intent=getIntent();
		
		selectedTab=intent.getIntExtra("tab", 0);
		// The caller must pass these three as numeric strings; Integer.parseInt throws
		// NumberFormatException on a missing or non-numeric extra before any view is set up.
		// Hosted by fuPalFragment (the side menu) the intent has no rates: the transfer tax of the
		// last profile loaded stands in, and 0 when there is none (the site adds its own fee).
		TransferTax tax = Server.getTransferTax();
		credits=rate(intent.getStringExtra("credits"), tax == null ? null : tax.credits);
		fubucks=rate(intent.getStringExtra("fubucks"), tax == null ? null : tax.fubucks);
		tokens=rate(intent.getStringExtra("tokens"), tax == null ? null : tax.tokens);
		
		TextView featureTitle=(TextView)findViewById(R.id.featureTitle);
		 featureTitle.setText("Transfer fuBucks, Coins & Tokens");
		 
		 // Also stores the selected recipient's id in Server, which the send and purchase paths
		 // read.
		 setRecipientInfo();
			
		 
		/* shows the up navigation button and handles its events */
		ImageButton showMenu=(ImageButton)findViewById(R.id.showMenu);
		
		// Without a parent activity the button acts as back and finishes; inside a parent it
		// toggles the side actions panel.
		if(getParent() == null)
		showMenu.setImageDrawable(getResources().getDrawable( R.drawable.backbutton ));
		else
		showMenu.setImageDrawable(getResources().getDrawable( R.drawable.reveal ));
		
		
		showMenu.setOnTouchListener(new ButtonOnTouchHighlighter(showMenu));
		
		showMenu.setOnClickListener(new View.OnClickListener() 
		{
		@Override
		public void onClick(View v) 
		{
		 // prevent multiple clicks and activity re-creation
	        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) return;
	        mLastClickTime = SystemClock.elapsedRealtime();
	         
	     if (getParent()!= null)
	     {
	     	if(MainActivity.viewActionsContentView.isActionsShown())
	     		MainActivity.viewActionsContentView.showContent();
	     	else
	     		MainActivity.viewActionsContentView.showActions();
	     	
	     }
	     else
	     {
	     	finish();
	     }
		}
		});
		
	
		/* Gets credits of user and adds the button, also handles its events */
		
		Button showCredit=(Button)findViewById(R.id.showCredit);
		// Any exception while reading the user, for example a null user or null credits, falls
		// back to an uncoloured label.
		try
        {
	        if(Server.getUser().credits.equals("0"))
	        {
	        	showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
	        }
	        else
	        {
	        	showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>"+Server.getUser().credits+"</font>"));
	        }
        }
        catch(Exception e)
        {
        	showCredit.setText(Html.fromHtml("Get<br>Coins"));
        }
		showCredit.setOnTouchListener(new ButtonOnTouch(showCredit));
		 
		 showCredit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// prevent multiple clicks and activity re-creation
			        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) return;
			        mLastClickTime = SystemClock.elapsedRealtime();
					
			        String recipId;
			        
			        // recipId ends up as the current user's id whichever branch runs, so the
			        // purchase page opens for the signed-in user.
			        recipId=Server.getUser().id;
			        if(Server.getUser().id.equals(Server.getRecipientId()) || recipId.equals(""))
			        	{recipId=Server.getUser().id;}
			        	
					WebFeatureItem webFeatureItem = new WebFeatureItem();
					webFeatureItem.title = "Get Coins";
					webFeatureItem.dest = "https://site.example/mobile/purchase_android.php?recipient="+recipId ;
					webFeatureItem.id = 2000;
					
					Server.setWebFeatureItem(webFeatureItem);
					
					Intent intent = new Intent(fuPalActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			});
		 
		 Button changeRecipient=(Button)findViewById(R.id.changeRecipient);
		 changeRecipient.setOnTouchListener(new ButtonOnTouch(changeRecipient));
		 
		 
		 changeRecipient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// prevent multiple clicks and activity re-creation
			        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) return;
			        mLastClickTime = SystemClock.elapsedRealtime();
				   
							
					// onResume picks up the chosen recipient when this activity returns to the
					// foreground.
					Intent intent = new Intent(fuPalActivity.this, RecipientsActivity.class);
					startActivity(intent);
					
					
				}
			});
		 final EditText amount=(EditText) findViewById(R.id.amount);
		 
		 // Recomputes on every edit, so fee and total follow the field as the user types; only
		 // onTextChanged does any work.
		 amount.addTextChangedListener(new TextWatcher(){

			  public void afterTextChanged(Editable s) {   }
			  
			  public void beforeTextChanged(CharSequence s, int start,  int count, int after) {  }
			  
			  public void onTextChanged(CharSequence s, int start, int before, int count)
			  {
				  calcTotalAmount(); 
			   
			  }

			  });
		 
		 final EditText msg=(EditText) findViewById(R.id.msg);
		 
		 Button send=(Button)findViewById(R.id.send);
		 send.setOnTouchListener(new ButtonOnTouch(send));
		
		 send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prevent multiple clicks and activity re-creation
		        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) return; 
		        mLastClickTime = SystemClock.elapsedRealtime();
				
				// Hides the keyboard for both fields before the progress dialog appears.
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			 	
				imm.hideSoftInputFromWindow(amount.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(msg.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				sendfuPal();
				
			}
		});
		
		
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before adding tabs when the TabHost is found by id rather than
        // through TabActivity.
        mTabHost.setup();
        
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider); 
        
        TextView feeLbl=(TextView)findViewById(R.id.feeLbl);
        // The initial label matches tab 0; onTabChanged rewrites it for the other tabs.
        feeLbl.setText("Fee ("+fubucks+"%)");
        
        populateTabs();
        
      }

	
	/**
	 * A fee rate from the intent extra, else from the fallback, else 0.
	 */
	private static int rate(String extra, String fallback) {
		try {
			return Integer.parseInt(extra != null ? extra : fallback);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The percentage fee of amount at the given rate, rounded up, in whole-number arithmetic.
	 */
	private static long ceilFee(long amount, int rate) {
		long p = amount * rate;
		return p / 100 + (p % 100 > 0 ? 1 : 0);
	}

	/**
	 * Parses the amount field and recomputes amount, fee and totalAmount, rounding the fee up at
	 * the rate chosen by the current tab. Example: amount 250 at a rate of 3 gives ceil(250 *
	 * 0.03) = ceil(7.5) = 8, so the total shown is 258. An empty field shows 0 for both fee and
	 * total and resets the three fields to 0.
	 */
	public void calcTotalAmount() {
		 
		 EditText amountEdit=(EditText) findViewById(R.id.amount);
		 if(amountEdit.getText().length()>0)
		 {
		 amount=Long.parseLong(amountEdit.getText().toString());
		 
		 if(mTabHost.getCurrentTab()==0)
		 {
			 // Because the fee is rounded up, any nonzero amount at a nonzero rate costs at least
			 // 1 extra.
			 fee=ceilFee(amount, fubucks);
		 }
		 
		 else if(mTabHost.getCurrentTab()==1)
		 {
			 fee=ceilFee(amount, credits);
		 }
		 
		 else
		 {
			 fee=ceilFee(amount, tokens);
		 }
		 
		 totalAmount=amount + fee;
		 
		 
		 TextView feeVal=(TextView)findViewById(R.id.fee);
		 feeVal.setText(fee+"");
		 
		 
		 TextView totalAmountVal=(TextView)findViewById(R.id.totalAmount);
		 totalAmountVal.setText(totalAmount+"");
		 }
		 
		 else
		 {
			 amount=0;
			 fee=0;
			 totalAmount=0;
			 TextView feeVal=(TextView)findViewById(R.id.fee);
			 feeVal.setText("0");
			 
			 TextView totalAmountVal=(TextView)findViewById(R.id.totalAmount);
			 totalAmountVal.setText("0");
		 }
		 
	}


	/**
	 * Redraws the coins button and the three tab titles from the current Server balances after a
	 * send and on resume. Tabs are looked up by child index 0 to 2, so populateTabs must already
	 * have added them. Any exception, including a missing tab, lands in the catch, which only
	 * resets the button label.
	 */
	public void updateCreditBtn() {
		Button showCredit=(Button)findViewById(R.id.showCredit);
		 try
         {
	         if(Server.getUser().credits.equals("0"))
	         {
	        	 showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Get<br>Coins</font>"));
	         }
	         else
	         {
        		 showCredit.setText(Html.fromHtml("<font color='#FFFF00'>Coins:<br>"+Server.getUser().credits+"</font>"));
	         }
	         
	         TextView tab0=(TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
         	tab0.setText("Transfer fuBucks\n("+Server.getUser().fubucks+")");
         	
         	TextView tab1=(TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
         	tab1.setText("Transfer Coins\n("+Server.getUser().credits+")");
         	
         	TextView tab2=(TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
         	tab2.setText("Transfer Tokens\n("+Server.getGameRoomTokens()+")");
         	
         }
         catch(Exception e)
         {
        	 showCredit.setText(Html.fromHtml("Get<br>Coins"));
         }
	}

	
	/**
	 * Shows a one-button alert with the given text. Empty text shows nothing, and any exception
	 * from show() is swallowed, so a failed display leaves no dialog.
	 */
	public void showDialog(String message) {
		if (message.length() == 0) return;
    	AlertDialog.Builder alert = new AlertDialog.Builder(fuPalActivity.this,R.style.MyAlertDialogStyle);
	    alert.setTitle("");
	    alert.setMessage(message);
	    		    
	    alert.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.cancel();
	        }
	    });
	    AlertDialog d = alert.create();
	
		try {
			d.show();
		} catch (Exception e) {} }
 
     
	/**
	 * Builds a centred toast from the toast_custom layout and skips empty messages. The toast is
	 * stored in the field so that sendfuPal can cancel it.
	 */
	public void showToast(String message, int duration) {
		 
		   if (message.length() == 0) return;
		   LayoutInflater inflater = getLayoutInflater();
		   View layout = inflater.inflate(R.layout.toast_custom,
		     (ViewGroup) findViewById(R.id.toast_custom));

		   TextView text = (TextView) layout.findViewById(R.id.texttoast);
		   text.setText(message);

		   toast = new Toast(getBaseContext());
		   
		   toast.setGravity(Gravity.CENTER, 0, 0);
		   toast.setView(layout);
		   
		   toast.setDuration(duration);
		   toast.show();
		   
		  }



/**
 * Adds the fuBucks, coins and tokens tabs in that fixed order, because calcTotalAmount,
 * onTabChanged, sendfuPal and updateCreditBtn map indices 0, 1 and 2 to those currencies. Every
 * tab's factory returns the same contentLayout, so all three share one form. Each title shows the
 * current balance in parentheses.
 */
public void populateTabs() {
	 TabHost.TabSpec spec;
	
	 
	 spec=mTabHost.newTabSpec("Transfer fuBucks\n("+Server.getUser().fubucks+")").setIndicator("Transfer fuBucks\n("+Server.getUser().fubucks+")")
			    .setContent(new TabHost.TabContentFactory(){
			        public View createTabContent(String tag) {
			        	
			            LinearLayout cl=(LinearLayout)findViewById(R.id.contentLayout);
			            return cl;
			        }});
				
			    mTabHost.addTab(spec);
			    
	 spec=mTabHost.newTabSpec("Transfer Coins\n("+Server.getUser().credits+")").setIndicator("Transfer Coins\n("+Server.getUser().credits+")")
			    .setContent(new TabHost.TabContentFactory(){
			        public View createTabContent(String tag) {
			        	
			            LinearLayout cl=(LinearLayout)findViewById(R.id.contentLayout);
			            return cl;
			        }});
				
			    mTabHost.addTab(spec);
	
	 
	 spec=mTabHost.newTabSpec("Transfer Tokens\n("+Server.getGameRoomTokens()+")").setIndicator("Transfer Tokens\n("+Server.getGameRoomTokens()+")")
			    .setContent(new TabHost.TabContentFactory(){
			        public View createTabContent(String tag) {
			        	
			            LinearLayout cl=(LinearLayout)findViewById(R.id.contentLayout);
			            return cl;
			        }});
				
			    mTabHost.addTab(spec);
			    // Registered after the three tabs exist, so the first addTab, which selects tab 0,
			    // does not call onTabChanged; only later switches do.
			    mTabHost.setOnTabChangedListener(this);

			    
			    
			    int numTabs=mTabHost.getTabWidget().getTabCount();

			    for (int i=0;i<numTabs;i++) {
			    	 View tab=mTabHost.getTabWidget().getChildTabViewAt(i);
			        if (tab!=null) {  // the tab view may be null

			            ViewGroup.LayoutParams lp=tab.getLayoutParams();
			            // Shrinks each tab to 80% of its layout height.
			            lp.height=(int) (lp.height*0.8);
			            
			            View title = tab.findViewById(android.R.id.title);
				        
				        if(title instanceof TextView)
				        {
				        	TextView tv = (TextView) title;
				        	tv.setGravity(Gravity.CENTER);
				        	tv.setSingleLine(false);
				        	
				        	
				        	tv.setTypeface(null, Typeface.BOLD);
				        	title.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
				        	title.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
				        	
				        	float currentTextSize = tv.getPaint().getTextSize();
				        	
				        	
				        	TextPaint text = tv.getPaint();
				        	float x = text.measureText(tv.getText().toString());
				        	
				        	
				        	// Enlarges the title text to fill the tab width. For a view 200 px
				        	// wide and text measuring 100 px, scale_width is 2 and the size
				        	// becomes 1.6 times the old one. A view not yet laid out has width 0,
				        	// so the check fails and the size stays unchanged.
				        	float maxWidth=tv.getWidth();
				        	
				        	float scale_width=0;
				        	
				        	
				        	if(maxWidth>x)
				        	{
				        		 scale_width = maxWidth/x;				        		
				        		 text.setTextSize(currentTextSize*scale_width*0.8f);
				        	}
				        	
				        }
			        }
			    }

			    
				if(selectedTab > 0)
					mTabHost.setCurrentTab(selectedTab);
			    selectedTab = 0;
	 }



/**
 * Resets the form for the new currency and sets the fee label to that tab's rate. Clearing the
 * amount fires the TextWatcher, whose calcTotalAmount writes 0 into fee and total. The next lines
 * replace those values with empty text, so after a switch both show blank rather than 0.
 */
public void onTabChanged(String tabId) {
    EditText amountEdit=(EditText) findViewById(R.id.amount);
	amountEdit.setText("");
	 
	TextView feeVal=(TextView)findViewById(R.id.fee);
	feeVal.setText("");
	 
	TextView totalAmountVal=(TextView)findViewById(R.id.totalAmount);
	totalAmountVal.setText("");
	
    if(mTabHost.getCurrentTab()==0)
    {
    	TextView feeLbl=(TextView)findViewById(R.id.buying);
    	feeLbl.setText("You are sending fuBucks to");
    	
    	TextView feeLbl1=(TextView)findViewById(R.id.feeLbl);
    	feeLbl1.setText("Fee ("+fubucks+"%)");
    	
    }
    
    else if(mTabHost.getCurrentTab() ==1 )
    {
    	TextView feeLbl1=(TextView)findViewById(R.id.feeLbl);
    	feeLbl1.setText("Fee ("+credits+"%)");
    	
    	TextView feeLbl=(TextView)findViewById(R.id.buying);
    	feeLbl.setText("You are sending Coins to");
   
    }
    
    else
    {
    	TextView feeLbl=(TextView)findViewById(R.id.buying);
    	feeLbl.setText("You are sending tokens to");
    	
    	TextView feeLbl1=(TextView)findViewById(R.id.feeLbl);
    	feeLbl1.setText("Fee ("+tokens+"%)");
    	
    }
}

/**
 * Inflates tabs_bg without a parent and sets its label at 16 sp.
 */
private static View createTabTextView(final Context context, final String text) {
    View v = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
    TextView tv = (TextView) v.findViewById(R.id.tabsText);
    tv.setTextSize(16f);
    tv.setText(text);
    return v;
}

public void adjustHeights() {
	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
super.onConfigurationChanged(newConfig);
}



/**
 * Shows the selected recipient's photo, name and colour, and copies the recipient's user_id into
 * Server.setRecipientId, which sendfuPal and the purchase flows read. When no recipient is
 * selected, only the heading text is reset and the stored recipient id stays unchanged.
 */
public void setRecipientInfo()
{
	
	
	TextView buying=(TextView)findViewById(R.id.buying);
	buying.setText("You are sending fuBucks to");
	
	if(Server.getSelectedRecipient() != null)
	{
		String photoUrl = Server.getSelectedRecipient().photo_url;
		// Relative paths get the site host prefixed; absolute http or https URLs pass through
		// unchanged.
		if (photoUrl != null && !photoUrl.startsWith("http"))
		{
		photoUrl = "https://site.example" + photoUrl;
		}
		
		// A null URL becomes empty so that the loader shows the empty-URI placeholder.
		if (photoUrl == null) photoUrl = "";
		
		imageLoader.displayImage(photoUrl,(ImageView)findViewById(R.id.recipientImage),options);
		
		String recipientName=Server.getSelectedRecipient().dname;
		Server.setRecipientId(Server.getSelectedRecipient().user_id);
		
		try
		{
			// The name reads Self when the recipient is the current user or the id is empty; any
			// exception keeps the recipient's display name.
			if(Server.getUser().id.equals(Server.getRecipientId()) ||Server.getRecipientId().equals(""))
			{recipientName="Self";}
			
		}catch(Exception e){}
		
		
		
		((TextView)findViewById(R.id.recipientName)).setText(recipientName);
		
		int color;
		
		// lclass_color is stored without the leading hash; null or empty falls back to white,
		// FFFFFF.
		String colorLClass=Server.getSelectedRecipient().lclass_color;
		
		if(colorLClass == null)
		colorLClass="";
		if(colorLClass.length()==0)
			colorLClass="FFFFFF";
		
		
		color=(Color.parseColor("#"+colorLClass));
		
		((TextView)findViewById(R.id.recipientName)).setTextColor(color);
	}
	
	
	
	
}



/**
 * Runs on return from RecipientsActivity or the purchase page, so the recipient and the balances
 * reflect any change made there.
 */
@Override
protected void onResume() {
	super.onResume();
	setRecipientInfo();
	
	Button selectRecipient=(Button)findViewById(R.id.changeRecipient);
	selectRecipient.setTextColor(0xffffffff);
	
	updateCreditBtn();
	
}
@Override
public void onDestroy(){
	super.onDestroy();
	
}




/**
 * Takes the currency from the current tab and the message from its field on the UI thread, then
 * shows a progress dialog. It sends on a new thread, using the recipient id and the amount and
 * totalAmount last computed by calcTotalAmount. Every path posts exactly one message to the
 * handler and then dismisses the dialog.
 */
public void sendfuPal() {
	// Cancels the last toast before a new send starts.
	if(toast != null) toast.cancel();		
	 
	String currency;
	 if(mTabHost.getCurrentTab() == 1) {
		 currency = "credits";
	 } else if(mTabHost.getCurrentTab() == 2) {
		 currency = "tokens";
	 } else {
		 currency = "fuBucks";
	 }
	 // Read here because views must be accessed on the UI thread, not in the worker below.
	 String msg=((EditText) findViewById(R.id.msg)).getText().toString();
	 progressDialog  = ProgressDialog.show(this, "", "Sending "+currency+"...");  

	    new Thread() {
	      public void run() {
	        try{ 
	        	Server.Requests.sendfuPal(Server.getRecipientId(), amount,totalAmount,currency,msg);
	      
	        }
		    catch(Server.Requests.ErrorException eEx) {
		    	
			 // The server's error text is posted directly; the handler shows it as a toast because
			 // it matches neither sentinel.
			 messageString = eEx.response.html;
		
			 Message msg = handler.obtainMessage(1, messageString);
		     handler.sendMessage(msg);
		     
		          try{
		        	  
		        	
		        	  progressDialog.dismiss();
		          }
		          catch(IllegalArgumentException e) { }
		      	
		    return;
	        }
	        catch(Exception e) { 
	        // Unexpected failures are reported to crash reporting, and the user sees the generic
	        // something_wrong text instead.
	        FirebaseCrash.report(e);
	        	
	        	
	        	Log.d("SendBlingException",e.toString());
	        	
	        	messageString = e.toString();
	        	messageString = getString(R.string.something_wrong);
	        	  	
		 Message msg = handler.obtainMessage(1, messageString);
	     handler.sendMessage(msg);
	            try{ progressDialog.dismiss(); }
	            catch(IllegalArgumentException l) { }
	        
	        	return;
	        }
	        
	       // Set before posting fuPalSent so that the handler finds the success text when it runs.
	       messageString = Server.getMessage().message_text; 
	    		   
	    		   Message msg = handler.obtainMessage(1, fuPalSent);
		     handler.sendMessage(msg);    
		
		        

	       // dismiss() throws IllegalArgumentException if the dialog's window is already detached,
	       // and that exception is ignored here and in the two error paths.
	       try{
	        	  progressDialog.dismiss();
	          }
	          catch(IllegalArgumentException e) { }

	    }
	    }.start();
	  
	 

}
/**
 * For a signed-in user at zero coins, offers the purchase page. Otherwise it shows managed dialog
 * 10, whose message onPrepareDialog fills with the selected item and recipient name.
 */
public void creditCheck() {
	 if(Server.getUser()!=null && Server.getUser().credits.equals("0"))
    {
			 AlertDialog.Builder alert = new AlertDialog.Builder(fuPalActivity.this,R.style.MyAlertDialogStyle);
			    alert.setTitle("No Coins").setCancelable(true);
			    alert.setMessage("Do you wanna get some coins?").setCancelable(true);
			    
			    alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
			        	 String recipId;
							 
							 recipId=Server.getUser().id;
							 if(Server.getUser().id.equals(Server.getRecipientId()) || recipId.equals(""))
				        	{recipId=Server.getUser().id;}
				        	
							WebFeatureItem webFeatureItem = new WebFeatureItem();
							webFeatureItem.title = "Get Coins";
							webFeatureItem.dest = "https://site.example/mobile/purchase_android.php?recipient="+recipId ;
							webFeatureItem.id = 2000;
							
							Server.setWebFeatureItem(webFeatureItem);
							
							Intent intent = new Intent(fuPalActivity.this, WebViewActivity.class);
							startActivity(intent);
							
			        }
			    });
			    
			    alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	// Canceled.
			        }
			    });
			    AlertDialog d = alert.create();
		 
		    
				try {
					d.show();
				} catch (Exception e) {} 
    }
	 else
	 
	 { showDialog(10); }
}



/**
 * Takes the clicked item from the bling shop group at the current tab's index and stores its id
 * and name for the dialog text, then runs the coin check.
 */
public void onBlingClick(int position) {
	
	selectedItemId=Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].item_id;
	selectedItemName=Server.getBlingShopItems()[mTabHost.getCurrentTab()].items[position].name;
	creditCheck();
	
	
}

/**
 * Sets the message just before a managed dialog is shown: dialog 10 asks to confirm the bling
 * purchase for the named recipient, and dialog 20 shows messageString.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	case 10:
		((AlertDialog) dialog).setMessage("Would you like to buy " + selectedItemName + " bling for "+((TextView) findViewById(R.id.recipientName)).getText()+" ?"); break;
	case 20:
		((AlertDialog) dialog).setMessage(messageString); break;
	
	default: mDialog = null;
	}
}


/**
 * Inside a parent, the first back press opens the actions panel, and a second press while the
 * panel is shown finishes the activity. A standalone activity just finishes.
 */
public void onBackPressed()
{
	Log.i("fuPalActivity", "fuPalActivity onBackPressed");
	
	if(getParent() != null )
	{
		if(MainActivity.viewActionsContentView.isActionsShown())
    		finish();
    	else
    		MainActivity.viewActionsContentView.showActions();
	}
	else
	{
	finish();
	}
}


@Override
protected void onStart()
{
  Log.i("fuPalActivity", "fuPalActivity onStart");
  super.onStart();
}
 
@Override
protected void onStop()
{
  Log.i("fuPalActivity", "fuPalActivity onStop");
  super.onStop();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.activity_main, menu);
	return true;
}

/**
 * Every menu item returns to MainActivity; CLEAR_TOP closes activities above an existing
 * MainActivity instead of stacking a new one on top.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent = new Intent(getApplicationContext(), 
		    MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    return super.onOptionsItemSelected(item);
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	return true;
}

}
