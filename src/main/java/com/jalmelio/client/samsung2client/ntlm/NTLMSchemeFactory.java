/*
 * Gives HttpClient a new NTLMScheme backed by a new JalmelioNTLMEngine for each request, and
 * ignores params.
 */
package com.jalmelio.client.samsung2client.ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory
{
	@Override
	public AuthScheme newInstance(HttpParams params) 
	{
		return new NTLMScheme(new JalmelioNTLMEngine());
	}
}
