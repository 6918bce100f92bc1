/*
 * Supplies TLS contexts: createSslContext trusts only the one certificate stored as Base64 text in
 * encodedCertificate, while createDefaultTrustContext relies on the platform's trust managers.
 * loadCaKeyStore decodes that text on each call and puts the certificate into a fresh in-memory
 * KeyStore. That store feeds a TrustManagerFactory and then SSLContext.init. readPemBytes
 * separately turns PEM text from a stream into raw bytes. Besides the singleton reference,
 * instances hold no state, so every context is built anew per call.
 */
package net.fenmetor.hackguardenterprise.ssl;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslCertificates {
	private static SslCertificates instance = null;

	/**
	 * Base64 text that loadCaKeyStore decodes and parses as one X.509 certificate on every call.
	 */
	private static String encodedCertificate = "MIIEkjCCA3qgAwIBAgIQCgFBQgAAAVOFc2oLheynCDANBgkqhkiG9w0BAQsFADA/MSQwIgYDVQQKExtE"
			+ "aWdpdGFsIFNpZ25hdHVyZSBUcnVzdCBDby4xFzAVBgNVBAMTDkRTVCBSb290IENBIFgzMB4XDTE2MDMx"
			+ "NzE2NDA0NloXDTIxMDMxNzE2NDA0NlowSjELMAkGA1UEBhMCVVMxFjAUBgNVBAoTDUxldCdzIEVuY3J5"
			+ "cHQxIzAhBgNVBAMTGkxldCdzIEVuY3J5cHQgQXV0aG9yaXR5IFgzMIIBIjANBgkqhkiG9w0BAQEFAAOC"
			+ "AQ8AMIIBCgKCAQEAnNMM8FrlLke3cl03g7NoYzDq1zUmGSXhvb418XCSL7e4S0EFq6meNQhY7LEqxGiH"
			+ "C6PjdeTm86dicbp5gWAf15Gan/PQeGdxyGkOlZHP/uaZ6WA8SMx+yk13EiSdRxta67nsHjcAHJyse6cF"
			+ "6s5K671B5TaYucv9bTyWaN8jKkKQDIZ0Z8h/pZq4UmEUEz9l6YKHy9v6Dlb2honzhT+Xhq+w3Brvaw2V"
			+ "Fn3EK6BlspkENnWAa6xK8xuQSXgvopZPKiAlKQTGdMDQMc2PMTiVFrqoM7hD8bEfwzB/onkxEz0tNvjj"
			+ "/PIzark5McWvxI0NHWQWM6r6hCm21AvA2H3DkwIDAQABo4IBfTCCAXkwEgYDVR0TAQH/BAgwBgEB/wIB"
			+ "ADAOBgNVHQ8BAf8EBAMCAYYwfwYIKwYBBQUHAQEEczBxMDIGCCsGAQUFBzABhiZodHRwOi8vaXNyZy50"
			+ "cnVzdGlkLm9jc3AuaWRlbnRydXN0LmNvbTA7BggrBgEFBQcwAoYvaHR0cDovL2FwcHMuaWRlbnRydXN0"
			+ "LmNvbS9yb290cy9kc3Ryb290Y2F4My5wN2MwHwYDVR0jBBgwFoAUxKexpHsscfrb4UuQdf/EFWCFiRAw"
			+ "VAYDVR0gBE0wSzAIBgZngQwBAgEwPwYLKwYBBAGC3xMBAQEwMDAuBggrBgEFBQcCARYiaHR0cDovL2Nw"
			+ "cy5yb290LXgxLmxldHNlbmNyeXB0Lm9yZzA8BgNVHR8ENTAzMDGgL6AthitodHRwOi8vY3JsLmlkZW50"
			+ "cnVzdC5jb20vRFNUUk9PVENBWDNDUkwuY3JsMB0GA1UdDgQWBBSoSmpjBH3duubRObemRWXv86jsoTAN"
			+ "BgkqhkiG9w0BAQsFAAOCAQEA3TPXEfNjWDjdGBX7CVW+dla5cEilaUcne8IkCJLxWh9KEik3JHRRHGJo"
			+ "uM2VcGfl96S8TihRzZvoroed6ti6WqEBmtzw3Wodatg+VyOeph4EYpr/1wXKtx8/wApIvJSwtmVi4MFU"
			+ "5aMqrSDE6ea73Mj2tcMyo5jMd6jmeWUHK8so/joWUoHOUgwuX4Po1QYz+3dszkDqMp4fklxBwXRsW10K"
			+ "XzPMTZ+sOPAveyxindmjkW8lGy+QsRlGPfZ+G6Z6h7mjem0Y+iWlkYcV4PIWL1iwBi8saCbGS5jN2p8M"
			+ "+X+Q7UNKEkROb3N6KOqkqm57TH2H3eDJAkSnh6/DNFu0Qg==";

	private SslCertificates() {
	}

	public static SslCertificates getInstance() {
		if (instance == null) {
			instance = new SslCertificates();
		}
		return instance;
	}

	private KeyStore loadCaKeyStore() throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {

		// The decoded bytes must form one X.509 certificate; otherwise generateCertificate throws
		// CertificateException, which passes out of createSslContext.
		byte[] sslCertBytes = Base64.decode(encodedCertificate,
				Base64.DEFAULT);

		ByteArrayInputStream derInputStream = new ByteArrayInputStream(
				sslCertBytes);
		CertificateFactory certificateFactory = CertificateFactory
				.getInstance("X.509");
		X509Certificate cert = (X509Certificate) certificateFactory
				.generateCertificate(derInputStream);
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		// As the store's only entry, this certificate is the only trust anchor the factory sees.
		keyStore.setCertificateEntry("ca", cert);
		return keyStore;
	}

	/**
	 * Drops lines beginning with "--", such as the BEGIN and END markers, then joins and decodes
	 * the rest. For example, a three-line PEM block yields the bytes of its middle line.
	 */
	byte[] readPemBytes(InputStream keyStream) throws IOException {
		String line;
		BufferedReader br = null;

		try {
			StringBuilder pemString = new StringBuilder();

			br = new BufferedReader(new InputStreamReader(keyStream));
			while ((line = br.readLine()) != null) {
				if (!line.startsWith("--")) {
					pemString.append(line);
				}
			}

			return Base64.decode(pemString.toString(), Base64.DEFAULT);

		} finally {
			// Closing the reader also closes the caller's keyStream, which it wraps.
			if (br != null) {
				br.close();
			}
		}
	}

	/**
	 * Builds a new context on every call, so callers wanting reuse must keep the returned object.
	 */
	public SSLContext createSslContext() throws IOException,
			KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		KeyStore trustStore = loadCaKeyStore();

		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(tmfAlgorithm);
		tmf.init(trustStore);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tmf.getTrustManagers(), null);

		return sslContext;
	}

	public SSLContext createDefaultTrustContext() throws KeyManagementException,
			NoSuchAlgorithmException {

		// Use the platform's default trust managers to validate certificate chains
		TrustManager[] defaultTrustManagers = null;

		// Install the default trust managers
		SSLContext sc = SSLContext.getInstance("TLS");
		// A SecureRandom is passed explicitly here, while createSslContext passes null and gets
		// the provider's default.
		sc.init(null, defaultTrustManagers, new SecureRandom());

		return sc;
	}

}
