/*
 * An X509TrustManager whose client and server checks return without throwing for any certificate
 * chain, and whose accepted-issuers list is null.
 */
package com.obterel.javaclient;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager
	{
		public X509Certificate[] getAcceptedIssuers()
		{
			return null;
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType)
		{
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType)
		{
		}
	}
