/*
 * Shows the contents of a file from the app's private storage, plus optional package server
 * information, under a custom action bar with back and about controls. onCreate builds the action
 * bar, reads the file named by an intent extra into mTextViewString through read, and sets an
 * uppercased copy of the name as the header only when that read succeeds. FormatText then shows
 * the file section only when both the text and the header exist, and shows the package server
 * section whenever its extra is present. The options menu and the about icon both hand their work
 * to a shared MenuCommon helper.
 */
package com.jalmelio.client.samsung2client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.actionbar.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class  FileViewer extends JalmelioBaseActivity 
{
	/**
	 * Base icon height before scaling; createActionBar turns it into device units with
	 * ActionBar.scale and adds vertical padding.
	 */
	private static final int ACTIONBAR_ICON_HEIGHT = 32;
	/**
	 * Static, so the height computed in createActionBar is shared by every FileViewer instance; it
	 * must be computed before the create*ActionBarItem methods read it, which the call order in
	 * createActionBar ensures.
	 */
	private static int actionbar_icon_height = ACTIONBAR_ICON_HEIGHT;
	
	private MenuCommon mMenuCommon;	
	private ActionBar mActionBar;
	/**
	 * Accumulated file text; it stays null when no file is read or the file is empty, and that
	 * keeps the file section hidden in FormatText.
	 */
	private String mTextViewString = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, because the window accepts features only before
        // its content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);    
 
        setContentView(R.layout.fileviewer);
        mMenuCommon = new MenuCommon(this);
        // Runs after setContentView because it looks up fileviewer_root in the inflated layout.
        createActionBar();
        
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        
        // The extra's key is itself a string resource, so the sender has to use the same resource
        // value as the key.
        String sFilename = intent.getStringExtra(getString(R.string.fileviewer_cla_intent));
        String fileHeader = null;
        if(sFilename != null && sFilename.length() > 0)
        {
            setProgressBarIndeterminateVisibility(true);

        	// The header is set only on success, so a missing, unreadable or empty file leaves it
        	// null and FormatText hides the file section; for example "log.txt" becomes the header
        	// "LOG.TXT".
        	if(this.read(sFilename))
        		fileHeader = sFilename.toUpperCase();
        	
            setProgressBarIndeterminateVisibility(false);
        }    
        
        // May be null, in which case the package server section stays hidden.
        String packageServerInfo = intent.getStringExtra(getString(R.string.fileviewer_package_server_info));
        
    	FormatText(fileHeader, packageServerInfo);     
    }  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{  
		super.onCreateOptionsMenu(menu);
		
		mMenuCommon.createOptionsMenu(menu);
		
        return true;
    }     
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		
		return mMenuCommon.prepareOptionsMenu(menu);
	}    
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // All handling is left to the helper, and its return value tells the framework whether the
	    // item was consumed.
	    boolean ret = mMenuCommon.optionsItemSelected(item); 
	    
	    return ret;
	}    
	
	/**
	 * Each of the two sections is made visible only when its data is present; otherwise its
	 * header, rule and text views are not touched at all.
	 */
	private void FormatText(final String fileHeader, final String packageServerInfo)
	{
       	// Get and format the textView that displays the file contents
    	if((mTextViewString != null) && fileHeader != null)
    	{
    		TextView fileTextHeader1 = (TextView)findViewById(R.id.fileTextHeader1);
    		fileTextHeader1.setText(fileHeader);
    		fileTextHeader1.setVisibility(View.VISIBLE);
    		
       		View fileTextRule1 = findViewById(R.id.fileTextRule1);
       		fileTextRule1.setVisibility(View.VISIBLE);    		
    		
            TextView fileTextView1 = (TextView)findViewById(R.id.fileTextView1);
            fileTextView1.setText(mTextViewString);    
            fileTextView1.setVisibility(View.VISIBLE);
    	}
    	 
    	// Show these values if any Package Server Information available
    	if(packageServerInfo != null)
    	{
    		TextView fileTextHeader2 = (TextView) findViewById(R.id.fileTextHeader2);
    		// The section heading comes from a fixed resource, while the body shows the raw extra
    		// text.
    		fileTextHeader2.setText(getString(R.string.fileviewer_package_server_header));
    		fileTextHeader2.setVisibility(View.VISIBLE);
    		
       		View fileTextRule2 = findViewById(R.id.fileTextRule2);
       		fileTextRule2.setVisibility(View.VISIBLE);             		
    		
			TextView fileTextView2 = (TextView) findViewById(R.id.fileTextView2);
			fileTextView2.setVisibility(View.VISIBLE);			
			fileTextView2.setText(packageServerInfo);
    	}
    } 
    
    /**
     * Reads the whole private file named sName, turns the bytes into a String with the platform
     * default charset and appends it to mTextViewString. Returns true only when at least one byte
     * was read. A zero-length file raises a dialog instead, and a missing file or read error
     * returns false without a message.
     */
    private boolean read(String sName)
    {
    	boolean ret = false;
    	
        try 
        {
	    // Read the whole file from the application's private storage.
        	InputStream inputStream = getApplicationContext().openFileInput(sName);
    	    
        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    	    // Copies in 1 KB chunks; a 2500-byte file takes reads of 1024, 1024 and 452 bytes, and
    	    // then -1 ends the loop.
    	    byte[] buffer = new byte[1024]; 	    
    	    
    	    int bytesRead;
    	    
    	    while ((bytesRead = inputStream.read(buffer)) != -1) 
    	    	outputStream.write(buffer, 0, bytesRead);
    	    
    	    // mTextViewString starts out null, so test for null before appending
    	    byte[] bytes = outputStream.toByteArray();

    	    // Equal to bytes.length; zero bytes means the file exists but is empty.
    	    int nBytes = outputStream.size();
    	    
    	    if(nBytes > 0)
    	    {
    	        String sContent = new String(bytes);
    	        if(mTextViewString == null)
    	        	mTextViewString = sContent;
    	        else
    	        	mTextViewString += sContent;
    	        
    	        ret = true;
    	    }
    	    else
    	    {
        		String sTitle  = getString(R.string.fileviewer_cla_zerosize);
        		String sButton = getString(R.string.ID_CAP_OK);
    			
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				
				ad.setTitle(sTitle);
				ad.setMessage(sName);
				// OK finishes the activity, so an empty file closes the viewer; the dialog is
				// cancelable, so dismissing it with back leaves the viewer open with both file
				// views still hidden.
				ad.setPositiveButton(sButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { finish(); } } );
				ad.setIcon(R.drawable.alertyellow);
				ad.setCancelable(true);
				ad.show();	            	        
    	    }
        }
    	catch (FileNotFoundException fe)
    	{
            String sMsg = fe.getMessage();
    	} 
    	catch (IOException ioe) 
    	{
            String sMsg = ioe.getMessage();
		}

    	// Either exception leaves ret false, so onCreate sets no header for that file.
    	return ret;
    }
    
    private void createActionBar()
    {
    	// The root view in fileviewer must be a LinearLayout for this cast to succeed.
    	LinearLayout rootLayout = (LinearLayout)findViewById(R.id.fileviewer_root);

    	mActionBar = new ActionBar(this);
    	
    	// Worked example: if scale(32) returns 48 and vpadding_size is 4, every action bar icon is
    	// capped at 48 + 8 = 56.
    	actionbar_icon_height = mActionBar.scale(ACTIONBAR_ICON_HEIGHT) + mActionBar.vpadding_size * 2;
    	
    	mActionBar.addActionBarItemToLeft(createBackActionBarItem());
    	mActionBar.addActionBarItemToLeft(createTitleActionBarItem());

    	mActionBar.addActionBarItemToRight(createAboutActionBarItem());
    	
    	// Index 0 places the action bar above the layout's existing children.
    	rootLayout.addView(mActionBar, 0);
    }
    
    private View createBackActionBarItem()
    {
    	// The back arrow and app icon share one clickable row, so a tap on either finishes the
    	// activity and returns to the previous screen.
    	ImageView back_icon=new ImageView(this);
    	ImageView app_icon=new ImageView(this);
    	
    	back_icon.setImageResource(R.drawable.back);
    	app_icon.setImageResource(R.drawable.icon);

    	LinearLayout resultView=new LinearLayout(this);
    	// The row height is fixed to the computed icon height, and its width wraps the two icons.
    	LinearLayout.LayoutParams lprm=new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT,
    			actionbar_icon_height);
    	

    	// setMaxHeight only takes effect with adjustViewBounds enabled, which lets each icon
    	// shrink to the bar height while keeping its aspect ratio.
    	back_icon.setAdjustViewBounds(true);
    	back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	back_icon.setMaxHeight(actionbar_icon_height);
    	
    	app_icon.setAdjustViewBounds(true);
    	app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	app_icon.setMaxHeight(actionbar_icon_height);
    	
    	resultView.setLayoutParams(lprm);
    	resultView.addView(back_icon);
    	resultView.addView(app_icon);
    	resultView.setClickable(true);
    	
    	resultView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileViewer.this.finish();
				
			}
		});
    	
    	return resultView;
    }
    
    private View createTitleActionBarItem()
    {
    	TextView titleActionBarItemView=new TextView(this);
    	
    	titleActionBarItemView.setText(getString(R.string.ID_CFG_LOG));
    	titleActionBarItemView.setTextColor(Color.rgb(253, 185, 19));
    	// A dip size is not changed by the user's font scale, so the title keeps a fixed size
    	// relative to the icons.
    	titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 18.0);
    	
 	
    	return titleActionBarItemView;
    }
    
    private View createAboutActionBarItem()
    {
    	ImageView aboutActionBarItemView=new ImageView(this);
    	aboutActionBarItemView.setImageResource(R.drawable.hint_grey_32);
    	
    	aboutActionBarItemView.setAdjustViewBounds(true);
    	aboutActionBarItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	aboutActionBarItemView.setMaxHeight(actionbar_icon_height);
    	
    	
    	aboutActionBarItemView.setClickable(true);
    	
    	aboutActionBarItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap opens the same about information that the shared menu helper provides.
				mMenuCommon.showAboutInfo();
				
			}
		});
    	return aboutActionBarItemView;
    }
    
}
