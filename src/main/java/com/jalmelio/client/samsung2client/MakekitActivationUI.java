/*
 * Asks for a makekit activation code and hands it back to the activity that started this screen
 * for a result. One shared click listener serves both buttons. OK returns the trimmed code as the
 * MAKEKITACTIVATIONCODE extra with RESULT_OK, and does so only when the field is not empty. Cancel
 * returns RESULT_CANCELED with no data, and both paths finish the activity.
 */
package com.jalmelio.client.samsung2client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MakekitActivationUI extends JalmelioBaseActivity
{
    private EditText mMakekitActivationCodeEditText = null;
    private String mActivationCode = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mActivationCode = null;
        
        setContentView(R.layout.makekitactivation);
        
        String sTitle = new String();
        
        mMakekitActivationCodeEditText = (EditText) findViewById(R.id.makekitActivationCodeEditText);
        
        Button okButton = (Button) findViewById(R.id.activationOkButton);
        okButton.setOnClickListener(mButtonListener);
        
        Button cancelButton = (Button) findViewById(R.id.activationCancelButton);
        cancelButton.setOnClickListener(mButtonListener);
    }

    /**
     * Checks the text before trimming, so input made only of spaces passes and is returned as an
     * empty string; for example "   " has length 3 here and trims to "".
     */
    private boolean validInput()
    {
        boolean retval = false;
        String sTmp = mMakekitActivationCodeEditText.getText().toString();
        if (sTmp != null && sTmp.length() > 0)
        {
            retval = true;
        }
        return retval;
    }
    
    /**
     * The buttons are told apart by comparing the clicked view with findViewById results, so both
     * ids must stay in this layout.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View bClicked)
        {
            if (bClicked == findViewById(R.id.activationOkButton))
            {
                // Retrieve the input value and return it to the caller
                if (validInput())
                {
                   	// When the field is empty the OK tap does nothing and the screen stays open.
                   	mActivationCode = mMakekitActivationCodeEditText.getText().toString();
                	
                	// trim the makekit code to remove leading and/or trailing spaces
                	mActivationCode = mActivationCode.trim();
                	
                    Intent resultIntent = new Intent();
                    // This key must match the one MakekitActivationUIActivity reads from the
                    // result.
                    resultIntent.putExtra("MAKEKITACTIVATIONCODE", mActivationCode);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
            else if (bClicked == findViewById(R.id.activationCancelButton))
            {
                mActivationCode = "";
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        }

    };
}
