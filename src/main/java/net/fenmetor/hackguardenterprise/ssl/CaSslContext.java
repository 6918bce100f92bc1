/*
 * Holds one lazily built SSLContext whose trust store contains only the X.509 certificate parsed
 * from certificatePem. getInstance creates the instance under the class lock on first use and
 * returns it afterwards. getSslContext exposes the context for configuring connections. The
 * constructor's checked exceptions pass straight out of getInstance, and instance stays null on
 * failure, so the next call tries again.
 */
package net.fenmetor.hackguardenterprise.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CaSslContext {
	private static CaSslContext instance = null;

	private SSLContext sslContext = null;

	private CaSslContext() throws IOException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream stream = new ByteArrayInputStream(
				certificatePem.getBytes(StandardCharsets.UTF_8));
		Certificate ca;
		try {
			// Closing in finally releases the stream even when parsing throws.
			ca = cf.generateCertificate(stream);
		} finally {
			stream.close();
		}
		// Create a KeyStore containing our trusted CAs
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream and password creates an empty in-memory store before the
		// single entry is added.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tmf.getTrustManagers(), null);

	}

	public static synchronized CaSslContext getInstance()
			throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		if (instance == null) {
			instance = new CaSslContext();
		}
		return instance;

	}

	public SSLContext getSslContext() {

		return sslContext;

	}

	private static String certificatePem = "";

}
