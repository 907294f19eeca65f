/*
 * On first creation, starts MakekitActivationUI for a result. When a code comes back with
 * RESULT_OK, it stores the code in ClientProperties under makekitCode and opens StatusUI. It
 * finishes itself once the activation screen returns, whether the user confirmed or cancelled.
 */
package com.jalmelio.client.samsung2client;

import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

public class MakekitActivationUIActivity extends JalmelioBaseActivity
{
	final static String TAG = "Jalmelio";
    /**
     * Request code for the activation screen; onActivityResult acts only on this value.
     */
    static final int RESULT_MAKEKITCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Skipped when the activity is recreated from saved state, so the activation screen is not
        // launched a second time.
        if (savedInstanceState == null)
        {
            startMakekitActivationUI();
        }
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    private void startSession()
    {
        Intent data = new Intent(this, StatusUI.class);
        startActivity(data);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		switch (requestCode) 
		{
			case RESULT_MAKEKITCODE: 
			{
				if (resultCode == RESULT_OK) 
				{

					ALog.i(TAG, "Makekit code entered");
					String actCode = data.getStringExtra("MAKEKITACTIVATIONCODE");

					try 
					{
						// A failure here is only logged; the code is still stored afterwards.
						ClientProperties.Initialize(this);
					} 
					catch (Exception e) 
					{
						ALog.e(TAG, e.getMessage());
					}

					ClientProperties.set("makekitCode", actCode);
					startSession();
				} 
				else 
				{
					ALog.i(TAG, "Makekit dialog canceled!");
				}
				
		        // Finishing on both OK and cancel leaves no screen of this flow on the back stack.
		        finish();
			}
		}
		
        super.onActivityResult(requestCode, resultCode, data);
	}
    
    public void startMakekitActivationUI()
    {
        Intent intent = new Intent(this, MakekitActivationUI.class);
        startActivityForResult(intent, RESULT_MAKEKITCODE);    	
    }
}
