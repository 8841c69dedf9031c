/*
 * Builds short EC certificate chains with Bouncy Castle and plants a self-signed root in
 * TaoX509TrustManager's private static m_verisignCert by reflection. A leaf issued by an
 * intermediate marked as a CA must pass checkServerTrusted. The same chain shape with an
 * intermediate that lacks basic constraints must throw CertificateException. The static is reset
 * to null after each test, so the planted root does not leak into other tests.
 */
package com.taobao.tao.util;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server chain is taken on the bundled certificate only when each certificate is signed by the next, a CA. */
@RunWith(RobolectricTestRunner.class)
public class TaoX509TrustManagerTest {

	/**
	 * A fresh EC key pair on the provider's default curve; each certificate in a chain gets its
	 * own.
	 */
	public static KeyPair keys() throws Exception {
		return KeyPairGenerator.getInstance("EC").generateKeyPair();
	}

	/** A certificate for subject's key, signed by issuerKeys under the issuer name; ca sets basic constraints. */
	@SuppressWarnings("deprecation")
	public static X509Certificate cert(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys,
			Boolean ca) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		// nanoTime gives certificates made in one run different serial numbers.
		gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		gen.setSubjectDN(new X500Principal(subject));
		gen.setIssuerDN(new X500Principal(issuer));
		// Valid from one day before now to one day after (86400000 ms each way), so date checks
		// pass while the test runs.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(subjectKeys.getPublic());
		gen.setSignatureAlgorithm("SHA256withECDSA");
		// null adds no basic-constraints extension at all; true or false add it, marked critical,
		// with that CA flag.
		if (ca != null) {
			gen.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		}
		// Signed with the issuer's private key, so a link verifies only when issuerKeys is the key
		// pair inside the issuer's own certificate.
		return gen.generate(issuerKeys.getPrivate());
	}

	private static void bundle(X509Certificate root) throws Exception {
		Field field = TaoX509TrustManager.class.getDeclaredField("m_verisignCert");
		field.setAccessible(true);
		field.set(null, root);
	}

	@After
	public void noBundledCertificate() throws Exception {
		bundle(null);
	}

	@Test
	public void chainIsTakenOnlyThroughCertificateAuthorities() throws Exception {
		KeyPair rootKeys = keys(), caKeys = keys(), eeKeys = keys(), leafKeys = keys();
		X509Certificate root = cert("CN=Root", rootKeys, "CN=Root", rootKeys, true);
		TaoX509TrustManager manager = new TaoX509TrustManager();
		bundle(root);
		String host = "CN=shop.taobao.com";

		X509Certificate ca = cert("CN=Issuer", caKeys, "CN=Root", rootKeys, true);
		// Leaf first, then its issuer. The root is not in the array; it is reached only through
		// the bundled field.
		manager.checkServerTrusted(new X509Certificate[] {cert(host, leafKeys, "CN=Issuer", caKeys, null), ca}, "ECDHE_ECDSA");

		// the same chain, but its issuer is an end-entity certificate (no CA flag)
		X509Certificate ee = cert("CN=Issuer", eeKeys, "CN=Root", rootKeys, null);
		try {
			// Names and signatures line up exactly as in the passing chain, so the missing CA flag
			// on the intermediate is the only difference that can cause the rejection.
			manager.checkServerTrusted(new X509Certificate[] {cert(host, leafKeys, "CN=Issuer", eeKeys, null), ee}, "ECDHE_ECDSA");
			fail("a leaf issued by an end-entity certificate was taken");
		} catch (CertificateException expected) {
		}
	}
}
