/*
 * Implements X509TrustManager with check methods that return without inspecting the chain or auth
 * type, so they never throw CertificateException, and it reports an empty array of accepted
 * issuers.
 */
package net.fenmetor.hackguardenterprise.ssl;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	TrustAllManager(SslCertificates sslCertificates) {
		super();
		this.owner = sslCertificates;
	}

	private final SslCertificates owner;

	@Override
	public void checkClientTrusted(
			java.security.cert.X509Certificate[] chain, String authType) {
		// Don't do anything.
	}

	@Override
	public void checkServerTrusted(
			java.security.cert.X509Certificate[] chain, String authType) {
		// Don't do anything.
	}

	@Override
	public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		return new java.security.cert.X509Certificate[0];
	}
}
