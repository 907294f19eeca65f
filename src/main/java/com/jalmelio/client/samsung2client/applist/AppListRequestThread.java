/*
 * Worker thread that takes entries from the shared AppListRequest queue and performs each one as
 * an HTTP GET, building a fresh HttpClient for every attempt. A first plain attempt that returns
 * 401 is retried with NTLM credentials, and one that returns 403 is retried with a Base64 XML
 * credential token in custom headers; only the final outcome reaches the entry's
 * CompletionHandler. Cookies from a 401 challenge are kept in this thread's mCookies so the NTLM
 * retry, which runs on the same thread right after, can send them back. The loop ends when
 * GetRequest returns null or a REQ_Shutdown entry is taken.
 */
package com.jalmelio.client.samsung2client.applist;

import android.text.TextUtils;

import com.jalmelio.client.samsung2client.JalmelioSettings;
import com.jalmelio.client.samsung2client.ntlm.Base64;
import com.jalmelio.client.samsung2client.ntlm.NTLMSchemeFactory;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AppListRequestThread extends Thread {
	
	/**
	 * Header names and value sent only on the retry after a 403.
	 */
	public static final String AUTH_TOKEN_HEADER = "JalmelioToken";
    public static final String AUTH_VERSION_HEADER = "JalmelioAuth";
    public static final String AUTH_VERSION = "1";
	
	private static final String TAG = "Apps";
	
	private AppListRequest mOwner;
	/**
	 * Owned by this thread alone; holds the Set-Cookie values of the last 401 challenge until the
	 * next response replaces or clears them.
	 */
	private List<String> mCookies;
	
	public AppListRequestThread(AppListRequest owner) {
		mOwner = owner;
	}
	
	@Override
	public void run() {
		for (;;) {
			AppListRequest.RequestEntry req = mOwner.GetRequest();
			if (req == null) {
				// Shut down or interrupted
				break;
			}
			switch (req.mAction) {
			case AppListRequest.REQ_Shutdown:
				return;
				
			case AppListRequest.REQ_GetImage:
			case AppListRequest.REQ_GetList:
			case AppListRequest.REQ_GetPackage:
				// A -1 result means the failure was already reported through RequestFailed, so no
				// retry is made; any status other than 401 or 403 was already delivered.
				int httpResult = HandleRequest(req, false, false);
				if (httpResult == HttpStatus.SC_UNAUTHORIZED) {
					// Each retry's result is ignored here because HandleRequest has already passed
					// it to the handler; there is no second retry.
					HandleRequest(req, true, false);
				} else if (httpResult == HttpStatus.SC_FORBIDDEN) {
					ALog.v(TAG, "Trying custom Jalmelio authentication");
					HandleRequest(req, false, true); 				
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the HTTP status, or -1 after reporting an exception. The ntlm and jalmelioAuth flags
	 * mark a retry, whose result is always delivered, while a first attempt hides a 401 or 403
	 * from the handler.
	 */
	private int HandleRequest(AppListRequest.RequestEntry requestEntry, boolean ntlm, boolean jalmelioAuth)  {
		InputStream is = null;
		HttpResponse res = null;
		int httpResult;
		ALog.v(TAG, "Handle req " + requestEntry.mRequestNo + " to " + requestEntry.mUri);
		try {
			DefaultHttpClient client = CreateHttpClient(ntlm);
			// The prefix captured at queue time is compared with the current one; a mismatch is
			// thrown into the catch below, so the handler sees RequestFailed instead of a fetch
			// from the new server.
			if (!requestEntry.mServerPrefix.equals(mOwner.mServerPrefix)) {
				throw new HttpException("Server Changed");
			}
			
			HttpGet request = new HttpGet(requestEntry.mUri);
			request.addHeader("Pragma", "no-cache");
			
			if(jalmelioAuth) {
				request.addHeader(AUTH_VERSION_HEADER, AUTH_VERSION);
				request.addHeader(AUTH_TOKEN_HEADER, buildJalmelioAuthToken());
			}
			
			//EG Send the cookies saved from the NTLM challenge, if there are any
			if(ntlm && mCookies != null) {
				for(String cookie : mCookies) {
					request.addHeader("Cookie", cookie);
				}
			}
			

			res = client.execute(request);
			
			httpResult = res.getStatusLine().getStatusCode();
	        Header [] cookies = res.getHeaders("Set-Cookie");
			// Only a 401 carrying cookies replaces the saved list; any other response empties it,
			// so stale cookies are not sent on a later request.
			if ((httpResult == HttpStatus.SC_UNAUTHORIZED) && (cookies.length > 0)) {
	           //EG Save the cookies that came with the authentication challenge for the NTLM retry
				mCookies = new ArrayList<String>(cookies.length);
		        for (int ctr = 0; ctr < cookies.length; ++ctr) {
		        	mCookies.add(cookies[ctr].getValue());
		        }
	        } else if(mCookies != null) {
	        	
	        	//EG Not a challenge with cookies, so drop any saved cookies
	        	mCookies.clear();
	        }
	        
			HttpEntity entity = res.getEntity();
	        if (entity != null) {
	        	is = entity.getContent();
	        }
		} catch (Exception ex) {
			ALog.w(TAG, "Request failed: " + requestEntry.mUri);
			ALog.w(TAG, ex.toString());
			requestEntry.mHandler.RequestFailed(requestEntry.mRequestNo, ex);
			return -1;
		}
		
		//EG A 401/403 on the first attempt is not passed to the handler, as an authenticated retry follows.
		//Otherwise pass the result through.
		if(jalmelioAuth || ntlm || (httpResult != HttpStatus.SC_UNAUTHORIZED && httpResult != HttpStatus.SC_FORBIDDEN) ) {
		
			try {
				ALog.v(TAG, "Done req " + requestEntry.mRequestNo + " to " + requestEntry.mUri);
				
		        BufferedInputStream bufstrim = is == null ? null : new BufferedInputStream(is, 4096);
		        requestEntry.mHandler.RequestSucceeded(requestEntry.mRequestNo, httpResult, bufstrim);
			} catch (Exception ex) {
				ALog.w(TAG, "Handler failed: " + requestEntry.mUri);
				ALog.w(TAG, ex.toString());
			}
		}
		return httpResult;		
	}

	/**
	 * Produces Base64 of an XML document with escaped username, password and password time, or an
	 * empty string when the username or password is empty or encoding throws.
	 */
	private String buildJalmelioAuthToken(){
		String retVal = "";
		String un =     JalmelioSettings.mAppUsernameString;
		String pwd = 	JalmelioSettings.mAppPasswordString;
		String date=    JalmelioSettings.mAppPasswordTimeString;
		String xmlBase = "<?xml version=\"1.0\" encoding=\"utf-8\"?><cred>";
		
		try{
			if(un.length()>0&& pwd.length()> 0){
				// Escape the values so they cannot break the XML
				String xmlUser = "<u>"+TextUtils.htmlEncode(un)+"</u>";
				String xmlPwd = "<p>"+TextUtils.htmlEncode(pwd)+"</p>";
				String xmlDate = "<d>"+(date == null ? null : TextUtils.htmlEncode(date))+"</d>";

				retVal =  Base64.encodeBytes((xmlBase+xmlUser+xmlPwd+xmlDate+"</cred>").getBytes());
			}else{
				retVal =  "";
			}
		}catch(Exception ex){}
		
		return retVal;
	}
	
	DefaultHttpClient CreateHttpClient(boolean ntlm) {
		HttpParams params = new BasicHttpParams();
		// Each attempt waits at most 20 seconds to connect and 20 seconds between reads; with
		// redirects off, a 3xx status reaches the handler as the result.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 20000 );
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, "RemoteWare Client");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    // If the SSL socket factory cannot be set up, the client still works for http URLs and
	    // only https requests fail.
	    try{
		    SocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
	    	schemeRegistry.register(new Scheme("https", sslFactory, 443));
	    } catch (Exception ex) {
	    	ALog.w(TAG,"Cannot init SSL");
	    }
	    
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		// The overridden context carries the auth schemes, cookie specs and credentials provider,
		// so settings made on the client below, such as the NTLM scheme and credentials, are used
		// when it executes.
		DefaultHttpClient	client = new DefaultHttpClient(cm, params) {
			@Override
			protected HttpContext createHttpContext() {
				HttpContext context = new BasicHttpContext();
				context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
				context.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
				context.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());					
				return context;
			}
	    };

	    // NTLM is registered only for the retry, with credentials from the app settings offered
	    // for any host and realm.
	    if(ntlm)
	    {
	    	ALog.v(TAG, "Trying NTLM authentication");
	    	String domain = JalmelioSettings.mAppDomainString;
	    	String username = JalmelioSettings.mAppUsernameString;
	    	String password = JalmelioSettings.mAppPasswordString;

			AuthSchemeRegistry reg = client.getAuthSchemes();
			reg.register( "ntlm", new NTLMSchemeFactory() );
			client.setAuthSchemes( reg );


			CredentialsProvider credsProvider = new BasicCredentialsProvider();
			NTCredentials creds = new NTCredentials( username, password, "", 			domain );
			credsProvider.setCredentials( AuthScope.ANY, creds	);
			client.setCredentialsProvider( credsProvider);
	    }
	   
		return client;
	}
}
