/*
 * Points the shared server settings form at the app server: readServerPreferences fills the form's
 * fields from the stored app server values, and saveServerPreferences copies them back and
 * persists them, with every input accepted. onCreate relabels the directory field and hides the
 * exchange username controls.
 */
package com.jalmelio.client.samsung2client.applist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.JalmelioSettings;
import com.jalmelio.client.samsung2client.ConfigUI;
import com.jalmelio.client.samsung2client.R;

/**
 * This reuses the ConfigUI form for the app server, reading and writing the mApp fields of
 * JalmelioSettings.
 */
public class AppListConfigUI extends ConfigUI
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Set before super.onCreate so the flag is already in place while the base class builds
    	// the form.
    	mEditAppServerSettings = true;

        super.onCreate(savedInstanceState);

        TextView tv = (TextView)findViewById( R.id.channelDirectoryLabel );
        tv.setText( getString(R.string.ID_CFG_VIRTUALDIRECTORY) );

        findViewById( R.id.exchangeUserNameLabel ).setVisibility( View.GONE );
        findViewById( R.id.exchangeUserName      ).setVisibility( View.GONE );

        setTitle( getString(R.string.ID_CFG_APP_SERVER_SETTINGS) );
    }

    @Override
    protected boolean readServerPreferences()
    {
        // Loads from storage first so the fields below copy the stored values.
        JalmelioSettings.LoadAppServerSettings(this);

        mServerIPString       = JalmelioSettings.mAppServerIPString;
        mRSFarmIDString       = JalmelioSettings.mAppRSFarmIDString;
        mRSPrefixString       = JalmelioSettings.mAppRSPrefixString;
        mServerChannelString  = JalmelioSettings.mAppDirectoryString;
        mServerUsernameString = JalmelioSettings.mAppUsernameString;
        mServerDomainString   = JalmelioSettings.mAppDomainString;
        mServerPasswordString = JalmelioSettings.mAppPasswordString;

        return true;
    }

    @Override
    protected boolean saveServerPreferences()
    {
        // Field order mirrors readServerPreferences; SaveAppServerSettings then persists the new
        // values.
        JalmelioSettings.mAppServerIPString = mServerIPString;
        JalmelioSettings.mAppRSFarmIDString = mRSFarmIDString;
        JalmelioSettings.mAppRSPrefixString = mRSPrefixString;
        JalmelioSettings.mAppDirectoryString = mServerChannelString;
        JalmelioSettings.mAppUsernameString = mServerUsernameString;
        JalmelioSettings.mAppDomainString   = mServerDomainString;
        JalmelioSettings.mAppPasswordString = mServerPasswordString;

        JalmelioSettings.SaveAppServerSettings(this);

        return true;
    }

    @Override
    protected boolean validInput()
    {
        // No checks: any entry is accepted.
        return true;
    }
}
