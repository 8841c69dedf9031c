/*
 * Pins HTTPS server checks to a certificate bundled as an app asset when the leaf subject contains
 * either of two domain suffixes, and hands every other chain to the platform's default X.509 trust
 * manager. The constructor loads the bundled certificate and the default manager into static
 * fields, so all instances share them, and it retries whichever is still null on each new
 * construction. checkServerTrusted routes a chain. With no bundled certificate or a non-matching
 * subject it goes to checkWithDefaultMgr; otherwise each certificate is tried as a signer under
 * the pinned key, isChainLinked confirms the path below it, and the default manager is the last
 * resort.
 */
package com.taobao.tao.util;

import android.taobao.util.TaoLog;

import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class TaoX509TrustManager implements X509TrustManager {
	
	/**
	 * Shared by all instances. It stays null when the asset cannot be read or parsed, and then
	 * every server check goes to the default manager.
	 */
	private static Certificate m_verisignCert = null;
	/**
	 * The first X509TrustManager the platform factory offers for its default store. It is null
	 * when none is found or the lookup fails.
	 */
	private static X509TrustManager m_defaultMgr = null;
	
	public TaoX509TrustManager() throws Exception{
		{
			//先获取本地证书，获取本地证书不成功，则默认会使用验证
			InputStream ins = null;
			try {
				if (null == m_verisignCert) {
					CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
					ins = TaoApplication.context.getAssets().open("verisign.cer");
					m_verisignCert = cerFactory.generateCertificate(ins);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				m_verisignCert = null;
				TBS.Ext.commitEvent("Page_Cert", 26666, "1,verisign.cer load fail");
				TaoLog.Logv("usertrack_data", "1,verisign.cer load fail");
			}finally{
				// Load errors are caught above, so apart from Errors only this close() can make
				// the constructor throw.
				if(ins != null){
					ins.close();
				}
			}
		}

		{//获取原始的证书管理器，以备使用他进行初步的验证。
			try {
				if (null == m_defaultMgr) {
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null KeyStore makes the factory use the platform's default trust store.
					tmf.init((KeyStore) null);
					TrustManager[] tms = tmf.getTrustManagers();
					// If no entry is an X509TrustManager, m_defaultMgr stays null and no event is
					// reported.
					for (int i = 0; i < tms.length; i++) {
						if (tms[i] instanceof X509TrustManager) {
							m_defaultMgr = (X509TrustManager) tms[i];
							break;
						}
					} //for
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_defaultMgr = null;
				TBS.Ext.commitEvent("Page_Cert", 26666, "6,got default trust fail");
				TaoLog.Logv("usertrack_data", "6,got default trust fail");
			}
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {		
		TaoLog.Logd("https", "checkClientTrusted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		TaoLog.Logd("https", "https verify begin");
		
		if (m_verisignCert == null) {
			//没有本地证书时，交给系统的验证机制
			checkWithDefaultMgr(chain, authType);
			return;
		}
		
		boolean isTaobaoUrl = false;
		if (chain.length > 0) {
			try {
				// Only the leaf's subject is examined. getName() gives the whole distinguished
				// name, so a suffix anywhere in it counts, not just in the CN.
				X500Principal x500p = chain[0].getSubjectX500Principal();
				String name = x500p.getName();
				TaoLog.Logd("https", name);		
				isTaobaoUrl = name.contains(".taobao.com");
				if(!isTaobaoUrl){
					isTaobaoUrl = name.contains(".alipay.com");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} //if
					
		// An empty chain also ends up here, and checkWithDefaultMgr rejects it.
		if ( !isTaobaoUrl ) {
			//非taobao和alipay的证书，交给系统的验证机制
			checkWithDefaultMgr(chain, authType);
			return;
		}
		
		String errMeg = "";
		// Example: for [leaf, intermediate, root] where the pinned key signed the intermediate, i
		// = 0 fails verify. At i = 1 the verify succeeds and isChainLinked(chain, 1) checks that
		// the intermediate issued the leaf, so the chain is accepted without the default manager.
		for (int i = 0; i < chain.length; i++) {
			X509Certificate cert = chain[i];
			try {
				// An expired or not-yet-valid certificate at or before the accepting index aborts
				// the whole check. Other validity errors are only reported, and the loop goes on.
				cert.checkValidity();
			} catch ( CertificateExpiredException ce){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");				
				String nowTime = dateFormat.format(new Date());
				TBS.Ext.commitEvent("Page_Cert", 26666, "2,cert checkValidity CertificateExpiredException " + cert.getSubjectDN().toString(), "t:" + nowTime);
				throw ce;
			} catch ( CertificateNotYetValidException cen ) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String nowTime = dateFormat.format(new Date());
				TBS.Ext.commitEvent("Page_Cert", 26666, "3,cert checkValidity CertificateNotYetValidException:" + cert.getSubjectDN().toString(), "t:"+ nowTime);
				TaoLog.Logv("https", "cert checkValidity CertificateNotYetValidException:" + cert.getSubjectDN().toString() + " t:" + nowTime);
				throw cen;
			} catch (Exception e) {
				TBS.Ext.commitEvent("Page_Cert", 26666, "4,cert checkValidity Exception e:" + e.getMessage() + ", cert:" + cert.getSubjectDN().toString());
			}
			
			boolean bException = false;
			
			try {
				// Tests whether the pinned key signed this certificate. errMeg keeps only the
				// latest message from the four named exceptions; the generic catch leaves it
				// unchanged.
				cert.verify(m_verisignCert.getPublicKey());
			} catch (InvalidKeyException e) {
				errMeg = e.getMessage();
				bException = true;
			} catch (NoSuchAlgorithmException e) {
				errMeg = e.getMessage();
				bException = true;
			} catch (NoSuchProviderException e) {
				errMeg = e.getMessage();
				bException = true;
			} catch (SignatureException e) {
				errMeg = e.getMessage();
				bException = true;
			} catch (Exception e) {
				e.printStackTrace();
				bException = true;
			}

			if (!bException && isChainLinked(chain, i)){
				TaoLog.Logv("https", "--- verify success:" + cert.getSubjectDN());
				return;
			}
		} //for
	
		// Reached when no index both verified under the pinned key and linked down to the leaf.
		TaoLog.Logd("https", " customize https verify failed:" + errMeg);

		//taobao的证书不是我们设定的证书。那么，调用系统自己的验证机制进行验证
		if (m_defaultMgr == null) {
			// A matching subject with no default manager is rejected outright.
			throw new CertificateException("default trust manager unavailable");
		} else {
			try {
				// Rejections from the default manager are reported with the leaf subject and
				// rethrown as they are. Any other exception is wrapped, so callers only ever see
				// CertificateException.
				m_defaultMgr.checkServerTrusted(chain, authType);		
			} catch (CertificateException ce) {
				String certString = "";
				if ( chain.length > 0 ){
					certString = chain[0].getSubjectDN().toString();
				}
				TBS.Ext.commitEvent("Page_Cert", 26666, "7,default cert Exception:" + certString);
				throw ce;
			} catch ( Exception e ) {	
				e.printStackTrace();
				String certString = "";
				if ( chain.length > 0 ){
					certString = chain[0].getSubjectDN().toString();					
				}
				TBS.Ext.commitEvent("Page_Cert", 26666, "8,default cert unknown Exception:" + certString + "e:" + e.getMessage());				
				throw new CertificateException(e);
			}
		}
	}

	//检查证书链从第0个到第end个证书是否依次由下一个证书签发
	private static boolean isChainLinked(X509Certificate[] chain, int end) {
		// Requires end < chain.length. For example, end = 2 checks 0→1 and 1→2: issuer name,
		// the issuer's CA flag (basic constraints) and signature.
		for (int j = 0; j < end; j++) {
			X509Certificate cur = chain[j];
			X509Certificate issuer = chain[j + 1];
			// getBasicConstraints() returns -1 for a non-CA certificate, so such an issuer breaks
			// the link even when the names match.
			if (!cur.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
					|| issuer.getBasicConstraints() < 0) {
				return false;
			}
			try {
				cur.verify(issuer.getPublicKey());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	//用系统的证书管理器验证证书链
	private static void checkWithDefaultMgr(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A null or empty chain, or a missing default manager, is rejected instead of being passed
		// on.
		if (m_defaultMgr != null && chain != null && chain.length > 0) {
			m_defaultMgr.checkServerTrusted(chain, authType);
		} else {
			throw new CertificateException("certificate chain cannot be verified");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
