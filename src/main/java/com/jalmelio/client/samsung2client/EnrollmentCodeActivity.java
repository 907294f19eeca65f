/*
 * Lets a user type or receive an enrollment code, turns it into a short-link URL, and runs a
 * DownloadSeedTask in the background to fetch and parse seed XML from that URL. A 401 reply
 * switches the screen to a username/password form, and the task is re-run with "NTLM" as its first
 * parameter. currentLayout and the alert fields record which screen and dialog are showing; they
 * are saved into the Bundle and rebuilt by restoreScreenState. The running task is detached from
 * the old activity on a configuration change and attached to the new one, so its result reaches
 * the onPostExecute of whichever activity is current.
 */
package com.jalmelio.client.samsung2client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.ntlm.NTLMSchemeFactory;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.CRC8;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Both layouts used here must contain ControlLayout and ProgressLayout, because onCreate,
 * adjustLayout and displayProgressBar look them up whatever the current screen is.
 */
public class EnrollmentCodeActivity extends JalmelioBaseActivity {
	private static final String TAG = "Enrollment";
	/**
	 * Short-link URL built in doneClicked; usernamePasswordEntered requests it again with NTLM
	 * credentials, so it is kept across recreation.
	 */
	private String url;
	/**
	 * Activation code with its spaces removed; it is sent as the Activation header whenever it is
	 * not empty.
	 */
	private String code = "";
	/**
	 * Code shown in the text field on launch; onPostExecute writes it back when it returns the
	 * user to the enrollment screen.
	 */
	private String enrollmentCode = null;
	/**
	 * Null until the first request; the field holds the latest task, and that task is the one
	 * handed over on a configuration change.
	 */
	private DownloadSeedTask task = null;
	static final int RESULT_NTLMAUTH = 1;
	
	/*
	 * Screen states of this activity, kept across configuration changes.
	 */
	private static final int LAYOUT_NONE = 0;
	private static final int LAYOUT_ENROLL = 1;
	private static final int LAYOUT_ENROLL_PROGRESS = 2;
	private static final int LAYOUT_AUTH = 3;
	private static final int LAYOUT_AUTH_PROGRESS = 4;
	private static final int ALERT_NONE = 0;
	
	/* Default to layout_none */
	private int currentLayout = LAYOUT_NONE;
	
	/* Default Alert is none */
	private int currentAlertTitle = ALERT_NONE;
	private int currentAlertMessage = ALERT_NONE;
	private String genericDialogMessage = null;
	/**
	 * Top margin of ControlLayout as inflated; adjustLayout reuses it on narrow portrait screens.
	 */
	private int defaultTopMargin = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run first, because it calls setContentView, and every findViewById below depends on
		// the layout it chooses.
		restoreScreenState(savedInstanceState);
		
		/* If there is a config change, get saved task and attach to this enrollmentcodeactivity */
		task = (DownloadSeedTask)getLastNonConfigurationInstance();
		// The retained task was detached in onRetainNonConfigurationInstance; reattaching it lets
		// its result reach this new instance.
		if(task != null){
			task.attach(this);
		}
			
		/* Before any ui is set, record the top in case the UI changes margins dynamically */
		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		// Read before adjustLayout replaces the LayoutParams, so the value is the margin from the
		// layout XML.
		defaultTopMargin = ((LinearLayout.LayoutParams)layout.getLayoutParams()).topMargin;
		
		/* Dynamically adjust margins based on orientation and screen / device size */
		adjustLayout();
		
		/* If restored state was ntlm then skip identifying enrollment code */
		if(currentLayout == LAYOUT_NONE || currentLayout == LAYOUT_ENROLL || currentLayout == LAYOUT_ENROLL_PROGRESS) {
			// Codes that start with x or X get a space inserted after every four characters while
			// typing. For example, typing "XABCD" becomes "XABC D", and deleting the D leaves
			// "XABC " and then "XABC".
			EditText editText = (EditText) findViewById(R.id.clearable_edit);
		    editText.addTextChangedListener(new TextWatcher() {
		    	// The adding/removing flags mark the watcher's own clear/append calls. Those calls
		    	// fire the watcher again, and the flags stop the nested calls from changing length
		    	// or deletePressed, or from editing the text again.
		    	boolean isActivationCode = false;
		    	boolean deletePressed = false;
		    	boolean addingSpace = false;
		    	boolean removingSpace = false;
		    	int length = 0;
		    	
		    	@Override
		    	public void onTextChanged(CharSequence s, int start, int before,
		    			int count) {
		    		String temp = s.toString();
		    		if ((temp.length() > 0) && (temp.charAt(0) == 'x' || temp.charAt(0) == 'X')) {
		    			isActivationCode = true;
		    		}
		    		else {
		    			isActivationCode = false;
		    		}
		    		
		    		// length counts characters without spaces, taken after the user's edit.
		    		if((!addingSpace) && (!removingSpace))
		    			length = temp.replace(" ", "").length();
		    	}
		    	
		    	@Override
		    	public void beforeTextChanged(CharSequence s, int start, int count,
		    			int after) {
		    		if((!addingSpace) && (!removingSpace)) {
		    			// An edit that inserts fewer characters than it replaces, including a
		    			// plain deletion, counts as a delete.
		    			if(count < after) {
		    				deletePressed = false;
		    			}
		    			else {
		    				deletePressed = true;
		    			}
		    		}	
		    	}
		    	
		    	@Override
		    	public void afterTextChanged(Editable s) {
		    		if(isActivationCode) {
		    			// After a delete that leaves a multiple of four real characters, the
		    			// trailing space left behind is dropped. For example, "XABC " with length
		    			// 4 becomes "XABC".
		    			if(length >= 4 && (length)%4 == 0 && deletePressed && (!removingSpace)) {
		    				removingSpace = true;
		    				String t1 = removeSpace(s);
		    				s.clear();
		    				s.append(t1);
		    				removingSpace = false;
		    			}
		    			// After typing the 5th, 9th, 13th real character, a space is put before
		    			// it.
		    			if(length >= 4 && (length-1)%4 == 0 && (!deletePressed) && (!addingSpace)) {
		    				addingSpace = true;
		    				String t2 = addSpace(s);
		    				s.clear();
		    				s.append(t2);
		    				addingSpace = false;
		    			}
		    		}
		    	}
		    	
		    	// Moves the last character behind a new space: "XABCD" becomes "XABC D".
		    	private String addSpace(CharSequence s) {
		    		String temp = s.toString();
		    		int len = temp.length();
		    		char c = temp.charAt(len - 1);
		    		temp = temp.substring(0, len - 1);
		    		return (temp + " " + c);
		    	}
		    	
		    	// Drops the last character, which the rule above expects to be the leftover space.
		    	private String removeSpace(CharSequence s) {
		    		String temp = s.toString();
		    		return (temp.substring(0, temp.length() - 1));
		    	}
		    });
			
			if(currentLayout == LAYOUT_NONE) {
				/* Get the uri, if there is one or default works */
			    String code = getIntent().getDataString();
			    enrollmentCode = null;
				
				if (code != null) {
					// The scheme prefix is removed from the launch URI so only the code remains.
					enrollmentCode = code.replace("jalmelio://e=", "");
				}else {
					// With no URI, the last code entered in doneClicked is shown again.
					enrollmentCode = ClientProperties.get("Enrollment_Code", null);
				}
				
				editText.setText(enrollmentCode);
				currentLayout = LAYOUT_ENROLL;
			}
		}
	}
	
	/* Restore the layout and the strings etc */
	private void restoreScreenState(Bundle savedInstanceState) {
		// A missing key reads back as 0, which is LAYOUT_NONE or ALERT_NONE, or as null for
		// strings.
		if(savedInstanceState != null) {
			currentLayout = savedInstanceState.getInt("currentLayout");
			currentAlertTitle = savedInstanceState.getInt("currentAlertTitle");
			currentAlertMessage = savedInstanceState.getInt("currentAlertMessage");
			genericDialogMessage = savedInstanceState.getString("genericDialogMessage");
			code = savedInstanceState.getString("code");
			enrollmentCode = savedInstanceState.getString("enrollmentCode");
			url = savedInstanceState.getString("url");
		}
		
		// Progress states show the spinner again, because the saved task is still running and will
		// report back. Other states show again any dialog that was open before recreation.
		switch(currentLayout) {
			case LAYOUT_NONE:
			default:
				setContentView(R.layout.enrollment_code_ui);
				break;
				
			case LAYOUT_ENROLL:
				setContentView(R.layout.enrollment_code_ui);
				if(genericDialogMessage != null)
					showGenericDialog(genericDialogMessage);
				
				// A title and a message are both needed to rebuild the alert; only one of them is
				// not enough.
				if(currentAlertTitle != ALERT_NONE && currentAlertMessage != ALERT_NONE)
					showAlert(currentAlertTitle, currentAlertMessage);
				break;
				
			case LAYOUT_ENROLL_PROGRESS:
				setContentView(R.layout.enrollment_code_ui);
				displayProgressBar(true);
				break;
			
			case LAYOUT_AUTH:
				setContentView(R.layout.ntlm_authentication);
				if(genericDialogMessage != null)
					showGenericDialog(genericDialogMessage);
				
				if(currentAlertTitle != ALERT_NONE && currentAlertMessage != ALERT_NONE)
					showAlert(currentAlertTitle, currentAlertMessage);
				break;
				
			case LAYOUT_AUTH_PROGRESS:
				setContentView(R.layout.ntlm_authentication);
				displayProgressBar(true);
				break;
		}
	}
	
	/* Save the screen title, texts etc. for when we go back */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentLayout", currentLayout);
		outState.putInt("currentAlertTitle", currentAlertTitle);
		outState.putInt("currentAlertMessage", currentAlertMessage);
		outState.putString("genericDialogMessage", genericDialogMessage);
		outState.putString("code", code);
		outState.putString("enrollmentCode", enrollmentCode);
		outState.putString("url", url);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The task is detached so it does not hold on to this instance, which is about to be
		// destroyed.
		if(task != null) {
			task.detach();
		}
		
		return task;
	}
	
	/* Based on orientation and screen size, realign the layouts */
	private void adjustLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = getResources().getDisplayMetrics().density;
		// Width in dp: for example, 1600 px at density 2.0 is 800 dp, which counts as a tablet.
		float dpWidth = metrics.widthPixels / density;
		
		int orientation = getResources().getConfiguration().orientation;
		LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			/* 600 dp and wider is treated as a tablet and realigned vertically */
			if(dpWidth >= 600.0f) {
				// A wide portrait screen pushes the controls down by a third of the screen height,
				// for example 853 px on a 2560 px display.
				int pxHeight = metrics.heightPixels;
				lprm.setMargins(0, pxHeight / 3, 0, 0);
				
			} else {
				lprm.setMargins(0, defaultTopMargin, 0, 0);
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int pxHeight = metrics.heightPixels;
			// In landscape the margin is a quarter of the height. Any other orientation keeps the
			// zero margins of the new LayoutParams.
			lprm.setMargins(0, pxHeight / 4, 0, 0);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		layout.setLayoutParams(lprm);
		
		LinearLayout progress_layout = (LinearLayout) findViewById(R.id.ProgressLayout);
		// The progress layout gets the same params, so the spinner appears where the controls
		// were.
		progress_layout.setLayoutParams(lprm);
	}
	
	/* Called when a url intent is fired again while this activity is already shown */
	@Override
	protected void onNewIntent(Intent intent) {
	    if (intent != null) {
	    	// Unlike onCreate, a URI with no data falls back to nothing and leaves the field as it
	    	// is.
	    	String code = intent.getDataString();
		    enrollmentCode = null;
			EditText editText = (EditText) findViewById(R.id.clearable_edit);
		    if (code != null) {
				enrollmentCode = code.replace("jalmelio://e=", "");
			}
		    
		    if(editText != null && enrollmentCode != null) {
		    	editText.setText(enrollmentCode);
		    }
		}
	}
	
	/* Done button is clicked, first check for the X (activation) format of code, then
	 * resolve the short URL service from the first character.
	 */
	public void doneClicked(View view) {
		/* On click, make http request and see if we get a good response, if not bring up error message */
		EditText ed = (EditText) findViewById(R.id.clearable_edit);
		String originalCode = ed.getText().toString();
		String enrollCode = originalCode;
		char option;
		String shortURL;
		final int ACTIVATION_ID_LENGTH = 4;

		// The raw entry is stored before checking it, so even a rejected code is shown again on
		// the next launch.
		ClientProperties.set("Enrollment_Code", enrollCode);

		// An empty entry maps to 'a', which no case below accepts, so it ends in the
		// incorrect-code dialog.
		if (originalCode.equals(""))
			option = 'a';
		else
			option = originalCode.charAt(0);
		
		if (option == 'x' || option == 'X') {
			ALog.d(TAG, "ActivationEnrollment");

			setCode(originalCode.replace(" ", ""));
			// An activation code needs at least 7 characters once spaces are removed: the X, a
			// checksum character, four ID characters and at least the service letter.
			if (getCode().length() < ACTIVATION_ID_LENGTH + 3) {
				showGenericDialog(getString(R.string.ID_CODE_NOT_VALID));
				return;
			}
			CRC8 crc8 = new CRC8();
			// The second typed character must equal the CRC8 of everything after the first two
			// characters of the code with spaces removed.
			char checksum = originalCode.charAt(1);
			if (checksum != crc8.generateChecksum(getCode().substring(2))) {
				showGenericDialog(getString(R.string.ID_CODE_NOT_VALID));
				return;
			}

			// Skips the X, the checksum and the four ID characters. For "XkABCDb1234", the rest is
			// "b1234", so 'b' picks the service.
			enrollCode = code.substring(ACTIVATION_ID_LENGTH + 2);
			option = enrollCode.charAt(0);
		}

		// The service letter is case-sensitive: only b, t and g are accepted.
		switch(option) {
		case 'b': // bitly
			ALog.d(TAG, "Bitly");
			shortURL = "https://bit.ly/";
			break;

		case 't': // tiny
			ALog.d(TAG, "TinyURL");
			shortURL = "https://tinyurl.com/";
			break;

		case 'g': // google
			ALog.d(TAG, "Google");
			shortURL = "https://goo.gl/";
			break;

		default:
			showGenericDialog(getString(R.string.ID_INCORRECT_CODE));
			return;
		}

		// The service letter is dropped, and the remainder becomes the link path: "b1234" gives
		// the base URL followed by "1234".
		shortURL += enrollCode.substring(1);
		ALog.d(TAG, shortURL);
		
		/* Show progress bar in the place of the keyboard / control buttons*/
		Button done = (Button) findViewById(R.id.EnrollDone);
		done.setEnabled(false);
		displayProgressBar(true);
		// Set before execute, so a rotation during the request brings back the spinner.
		currentLayout = LAYOUT_ENROLL_PROGRESS; 
		setUrl(shortURL);
		
		/* Create an async task and execute */
		task = new DownloadSeedTask(this);
		// The task reads getCode() while it runs, so the Activation header comes from this click.
		task.execute(shortURL);
	}
	
	private boolean isEnrollmentLayout() {
		return (currentLayout == LAYOUT_ENROLL || currentLayout == LAYOUT_ENROLL_PROGRESS);
	}
	
    /**
     * Either message leads to the OK handler in showAlert, which closes the activity.
     */
    public void cancelClicked(View view) {
    	//confirm the cancel is acceptable and then close the activity.
    	if(isEnrollmentLayout())
    		showAlert(R.string.authentication_warning, R.string.enrollment_incomplete);
    	else
    		showAlert(R.string.authentication_warning, R.string.authentication_incomplete);
    }
    
    /* Get the username and password entered by the user */
	public void usernamePasswordEntered(View view) {
		EditText ed1 = (EditText) findViewById(R.id.UsernameEditText);
		EditText ed2 = (EditText) findViewById(R.id.PasswordEditText);
		String username = ed1.getText().toString();
		String password = ed2.getText().toString();
		
		Button done = (Button) findViewById(R.id.UsernamePasswordDone);
		done.setEnabled(false);
		
		/* Give user feedback */
		displayProgressBar(true);
		currentLayout = LAYOUT_AUTH_PROGRESS;
		
		/* Create an async task and execute */
		task = new DownloadSeedTask(this);
		// The "NTLM" marker tells doInBackground to read URL, username and password from the next
		// three parameters.
		task.execute("NTLM" , getUrl(), username, password);
	}
	
	/* Display Progressbar instead of the currently displayed controls */
	private void displayProgressBar(boolean display) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ControlLayout);
		// Only one of the two layouts is visible at a time.
		layout.setVisibility(display?LinearLayout.GONE:LinearLayout.VISIBLE);
		
		LinearLayout progressLayout = (LinearLayout)findViewById(R.id.ProgressLayout);
		progressLayout.setVisibility((display)?LinearLayout.VISIBLE:LinearLayout.GONE);
	}
	
	private void showAlert(int resTitle, int resMessage) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(resTitle));
		alertDialog.setMessage(getString(resMessage));
		
		/* Record the title / message in case of rotation */
		currentAlertTitle = resTitle;
		currentAlertMessage = resMessage;
		 
		alertDialog.setButton(getString(R.string.ID_CAP_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentAlertTitle = ALERT_NONE;
				currentAlertMessage = ALERT_NONE;
				dialog.cancel();
				finish();
			}
		}); 
		alertDialog.show();
	}
	
	/* Show a generic dialog with just an ok button for the message */
	private void showGenericDialog(String text) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(text);
		// Kept until the dialog is closed so it can be shown again after recreation.
		genericDialogMessage = text;
		
		alertDialog.setButton(getString(R.string.ID_CAP_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				genericDialogMessage = null;
				dialog.cancel();
			}
		});
		// Dismissing with back also clears the message, so it is not shown again after recreation.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				genericDialogMessage = null;
			}
		});
		
		alertDialog.show();
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	String getCode() {
		return code;
	}
	
	private void setCode(String code) {
		this.code = code;
	}


	/**
	 * Runs on the UI thread with the task's result: "Success", "401", or a user-facing error
	 * message.
	 */
	protected void onPostExecute(final String result) {
		Button done = (Button) findViewById(R.id.EnrollDone);
		// Only one of the two buttons exists, depending on which layout is inflated.
		if(done == null)
			done = (Button) findViewById(R.id.UsernamePasswordDone);
		
		if(done != null)
			done.setEnabled(true);
		
		if(result.equals("Success")){
			finish();
		} else if (result.equals("401")) {
			// A 401 from the plain request means the server wants NTLM, so the credential form
			// replaces the code screen.
			displayProgressBar(false);
			setContentView(R.layout.ntlm_authentication);
			currentLayout = LAYOUT_AUTH;
			adjustLayout();
		} else {
			displayProgressBar(false);
			
			/* On auth failure or during enrollment stay on the current layout, otherwise
			 * go back to the enrollment layout.
			 */
			if(result.equals(getString(R.string.ID_AUTH_FAILED)) || isEnrollmentLayout()) {
				// An auth failure, or any error during enrollment, keeps the current screen and
				// clears its progress state.
				if(currentLayout == LAYOUT_AUTH_PROGRESS)
					currentLayout = LAYOUT_AUTH;
				else
					currentLayout = LAYOUT_ENROLL;
			} else {
				// Any other error on the auth screen, for example "FAILURE" or a code-not-valid
				// reply, returns to the code screen with the code filled in again.
				setContentView(R.layout.enrollment_code_ui);
				currentLayout = LAYOUT_ENROLL;
				adjustLayout();
				EditText ed = (EditText) findViewById(R.id.clearable_edit);
				ed.setText(enrollmentCode);
			}
			showGenericDialog(result);
		}
	}
	
	/**
	 * The class is static, so it holds no hidden reference to an activity. Its only link is
	 * enrollmentActivity, which is swapped by attach and detach across configuration changes.
	 */
	static class DownloadSeedTask extends AsyncTask<String, Integer, String> {
		EnrollmentCodeActivity enrollmentActivity = null;
		
		DownloadSeedTask(EnrollmentCodeActivity enrollAct) {
			attach(enrollAct);
		}
		
		void detach() {
			enrollmentActivity = null;
		}
		
		void attach(EnrollmentCodeActivity enrollAct) {
			enrollmentActivity = enrollAct;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String retstr;
			
			if(params != null) {
				/* We are doing a basic connection */
				if(!params[0].equals("NTLM")) {			
					// A single parameter is the short-link URL for an unauthenticated request.
					String url = params[0];
					retstr = processNormalConnection(url);
				} else {
					String url = params[1];
					String username = params[2];
					String password = params[3];
					
					if(username != null && password != null)
						retstr = processNTLMConnection(url, username, password);
					else
						retstr = "Invalid user name or password";
				}
			} else retstr = "FAILURE";
			
			return retstr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Assumes the task has been reattached. The result is forwarded to the activity that
			// is current now.
			enrollmentActivity.onPostExecute(result);
		}
		
		/* 
		 * Basic connection, user or password are not needed it's a part of the enrollment code.
		 */
		private String processNormalConnection(String url) {
			String retstr = null;
			String str = enrollmentActivity.getString(R.string.ID_INCORRECT_CODE);
			
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// 30 seconds for both connecting and waiting for data. A timeout is mapped to the
				// enrollment-failed message below.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeoutConnection);
				HttpGet httpget = new HttpGet(url);
				httpget.addHeader("User-Agent", "Jalmelio Android Client");
				
				// Only activation codes carry this header; plain short-link codes leave code
				// empty.
				if (!"".equals(enrollmentActivity.getCode())) {
					httpget.addHeader("Activation", enrollmentActivity.getCode());
				}
				ALog.d("Enrollment", "Enrollment Code Url: " + url);
				HttpResponse response = httpclient.execute(httpget);
				int statusCode = response.getStatusLine().getStatusCode();
				ALog.d("Enrollment", "Enrollment Code Status: " + statusCode);
				/* Parse seed data */
				if(statusCode == 200) {
					// Even a 200 counts as failure unless the body parses as seed data.
					if(extractSeedFileFromResponse(response)) {
						retstr = "Success";
					} else {
						retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
					}
				} else if(statusCode == 401) {
					// Returned as the literal "401" so onPostExecute can switch to the credential
					// form.
					retstr = "401";
				} else if(statusCode == 404) {
					retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
				} else if(statusCode == 412) {
					retstr = enrollmentActivity.getString(R.string.ID_CODE_NOT_VALID);
				} else if (statusCode == 204) {
					retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
				} else {
					retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
				}
			} catch (ConnectException e) {
				ALog.d("Enrollment", e.toString());
				retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
			} catch (SocketTimeoutException e) {
				ALog.d("Enrollment", e.toString());
				retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
			} catch (Exception e) {
				str = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
				retstr = str;
				ALog.d("Enrollment", e.toString());
			}
			
			return retstr;
		}
		
		private String processNTLMConnection(String url, String username, String password) {
			String retstr = null;

			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
				
				AuthSchemeRegistry reg = httpclient.getAuthSchemes();
				reg.register("ntlm", new NTLMSchemeFactory());
				httpclient.setAuthSchemes(reg);
				
				String domain="";
				if (username.indexOf("\\") != -1) {
					domain = username.substring(0, username.indexOf("\\"));
					username = username.substring(username.indexOf("\\") + 1, username.length());
				} else if (username.indexOf("/") != -1) {
					domain = username.substring(0, username.indexOf("/"));
					username = username.substring(username.indexOf("/") + 1, username.length());
				}

				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				NTCredentials creds = new NTCredentials(username, password, "", domain);
				// AuthScope.ANY offers these credentials to whatever host or realm asks for them.
				credsProvider.setCredentials(AuthScope.ANY, creds);
				httpclient.setCredentialsProvider(credsProvider);
				
				HttpGet httpget = new HttpGet(url);
				httpget.addHeader("User-Agent", "Jalmelio Android Client");
				
				if (!"".equals(enrollmentActivity.getCode())) {
					httpget.addHeader("Activation", enrollmentActivity.getCode());
				}
				
				HttpResponse response = httpclient.execute(httpget);
				int statusCode = response.getStatusLine().getStatusCode();
				/* If ok then username and password were good. */
				if(statusCode == 200) {
					/* Parse seed data */
					if(extractSeedFileFromResponse(response)) {
						// Credentials are saved only after seed data is parsed, with the password
						// passed through SrvrToken.encryptPassword.
						ClientProperties.set("NTLMUsername", username);
						String encryptedPass = SrvrToken.encryptPassword(password);
						ClientProperties.set("NTLMPassword", encryptedPass);
						ClientProperties.set("NTLMDomain", domain);
						retstr = "Success";
					} else {
						retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
					}
				} else if (statusCode == 204) {
					retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
				} else if(statusCode == 404) {
					retstr = enrollmentActivity.getString(R.string.ID_EC_ENROLLMENT_FAILED);
				} else if(statusCode == 412) {
					retstr = enrollmentActivity.getString(R.string.ID_CODE_NOT_VALID);
				} else {
					// Any other status, such as another 401, counts as an auth failure, which
					// keeps the user on the credential form.
					retstr = enrollmentActivity.getString(R.string.ID_AUTH_FAILED);
				}
			} catch (Exception e) {
				// "FAILURE" sends the user back to the code screen in onPostExecute.
				retstr = "FAILURE";
				ALog.d("Enrollment", e.toString());
			}	 
			
			return retstr;
		}
		
		/*
		 * Parse the seed data XML from the response body with a pull parser.
		 */
		private boolean extractSeedFileFromResponse(HttpResponse response) {
			boolean ret = false;
			XmlPullParserFactory xpf;
			XmlPullParser xpp;
			BufferedReader in;
			
			try {
				xpf = XmlPullParserFactory.newInstance();
				xpp = xpf.newPullParser();
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				// The response body is read as one stream, so the entity is consumed here.
				xpp.setInput(in);
				
				// Returns false on any exception while parsing, so callers only see success or
				// failure.
				ret = SeedDataProcessor.processXml(xpp, true);
				ALog.d("Enrollment", String.valueOf(ret));
			} catch (Exception e) {
				ALog.e("Enrollment", e.getMessage());
			}
			
			return ret;
		}
	}
}
