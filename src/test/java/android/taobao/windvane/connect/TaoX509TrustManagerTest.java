package android.taobao.windvane.connect;

import static com.taobao.tao.util.TaoX509TrustManagerTest.cert;
import static com.taobao.tao.util.TaoX509TrustManagerTest.keys;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A server chain is taken on the bundled certificate only when each certificate is signed by the next, a CA. */
@RunWith(RobolectricTestRunner.class)
public class TaoX509TrustManagerTest {

	@Test
	public void leafMustBeSignedByTheIssuerInTheChain() throws Exception {
		KeyPair rootKeys = keys(), caKeys = keys(), leafKeys = keys();
		TaoX509TrustManager manager = new TaoX509TrustManager(RuntimeEnvironment.getApplication(), "verisign.cer");
		// A self-signed test root replaces the bundled certificate, so every chain built here ends
		// at a key the test holds.
		manager.m_verisignCert = cert("CN=Root", rootKeys, "CN=Root", rootKeys, true);
		X509Certificate ca = cert("CN=Issuer", caKeys, "CN=Root", rootKeys, true);
		String host = "CN=shop.taobao.com";

		// The leaf is signed by the CA's key and the CA by the root's key, so this chain must be
		// accepted.
		manager.checkServerTrusted(new X509Certificate[] {cert(host, leafKeys, "CN=Issuer", caKeys, null), ca}, "ECDHE_ECDSA");

		// a leaf the server signed itself, sent with the genuine issuer
		try {
			// The issuer name is right, but the signature is made with the leaf's own key.
			manager.checkServerTrusted(new X509Certificate[] {cert(host, leafKeys, "CN=Issuer", leafKeys, null), ca}, "ECDHE_ECDSA");
			fail("a leaf not signed by its issuer was taken");
		} catch (CertificateException expected) {
		}
	}
}
