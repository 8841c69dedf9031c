/*
 * Decides whether a server's certificate chain is trusted. It loads one certificate from an asset
 * file and picks the platform's default X509 trust manager. When the leaf's subject names
 * ".taobao.com" or ".alipay.com", the chain is first checked against the bundled certificate's
 * key; any other chain, or one that check does not accept, goes to the default manager. A load
 * failure for either piece is logged and leaves its field null. Only an error while closing the
 * asset stream leaves the constructor.
 */
package android.taobao.windvane.connect;

import android.app.Application;
import android.content.res.AssetManager;
import android.taobao.windvane.util.TaoLog;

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

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TaoX509TrustManager implements X509TrustManager {
	/**
	 * Stays null when the asset could not be read or parsed, which turns off the custom check.
	 */
	Certificate m_verisignCert = null;
	/**
	 * Stays null if no X509TrustManager was found; server checks then always throw.
	 */
	X509TrustManager m_defaultMgr = null;
	public TaoX509TrustManager(Application context, String assertfilename) throws Exception{
		InputStream ins = null;
		try { 
		    CertificateFactory cerFactory = CertificateFactory.getInstance("X.509"); 
			AssetManager am = context.getAssets();
		    ins = am.open(assertfilename);		    			      
		    m_verisignCert = cerFactory.generateCertificate(ins); 
		} catch (Exception e) { 
			 e.printStackTrace();
			 m_verisignCert = null;
			 TaoLog.e("usertrack_data", "1,verisign.cer load fail"); 		 
		} finally { 
		    if (ins != null) ins.close(); 
		}
		
    	try {
    		TrustManagerFactory tmf = TrustManagerFactory.getInstance(
    				TrustManagerFactory.getDefaultAlgorithm());
    		// A null KeyStore makes the factory use the system's default CA store.
    		tmf.init((KeyStore)null);
    		TrustManager[] tms = tmf.getTrustManagers();
    		// The first X509TrustManager in the array is used.
    		for(int i = 0; i < tms.length; i++){
    			if(tms[i] instanceof X509TrustManager) {
    				m_defaultMgr = (X509TrustManager)tms[i];
    				break;
    			}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		m_defaultMgr = null;	
    		TaoLog.e("usertrack_data", "6,got default trust fail");
    	}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Only logs; this method never throws.
		TaoLog.d("https", "checkClientTrusted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		TaoLog.d("https", "https verify begin");
		boolean needCustomVerify = false;
		// An empty chain or a missing bundled certificate skips straight to the default manager.
		if(m_verisignCert != null && chain.length > 0) {
			try {
			    String subjectInfo = chain[0].getSubjectX500Principal().getName();
			    TaoLog.d("https", subjectInfo);
				needCustomVerify = subjectInfo.contains(".taobao.com");
				if(!needCustomVerify)
					needCustomVerify = subjectInfo.contains(".alipay.com");
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}

    	if (needCustomVerify) {
	    	// Keeps only the message of the most recent key or signature failure, for the log.
	    	String paramsError = "";
	    	// An expired or not-yet-valid certificate anywhere in the chain rejects the whole
	    	// chain. The first certificate whose signature verifies against the bundled key
	    	// accepts it, when every certificate before it is signed by the next one, a CA.
	    	for (int i = 0; i < chain.length; i++) {
	    		X509Certificate cert = chain[i];
	            try {
	                cert.checkValidity();
	            } catch (CertificateExpiredException ce) {
	        		throw(ce);
	            } catch (CertificateNotYetValidException ce) {
	        		throw(ce);
	            } catch (Exception e) {
					e.printStackTrace();
	            }
	            boolean exceptionOccur = false;
	            try {
					// Throws unless this certificate was signed by the bundled certificate's key.
					cert.verify(m_verisignCert.getPublicKey());
	            } catch (InvalidKeyException e) {
	            	paramsError = e.getMessage();
	            	exceptionOccur = true;
	            } catch (NoSuchAlgorithmException e) {
					paramsError = e.getMessage();
					exceptionOccur = true;
	            } catch (NoSuchProviderException e) {
					paramsError = e.getMessage();
					exceptionOccur = true;
	            } catch (SignatureException e) {
	            	paramsError = e.getMessage();
	            	exceptionOccur = true;
	            } catch (Exception e) { 
	            	e.printStackTrace();
	            	exceptionOccur = true;
	            } 
	            // Example: for chain [leaf, intermediate], the leaf fails against the bundled key,
	            // then the intermediate passes at i = 1. isChainLinked(chain, 1) then requires
	            // that the leaf's issuer equals the intermediate's subject, that the intermediate
	            // is a CA, and that the leaf verifies with the intermediate's key.
	            if(!exceptionOccur && isChainLinked(chain, i)) {
		            TaoLog.d("https", "--- verify success:"+cert.getSubjectDN());
		            return;
	            }
	        }
	        // No certificate was accepted, so the chain falls through to the default manager.
	        TaoLog.d("https", " customize https verify failed:"+paramsError);
    	}
    	// chains not accepted by the bundled certificate go through the platform's default checks
        if (m_defaultMgr == null) {
        	throw new CertificateException("default trust manager unavailable");
        }
        try {
            m_defaultMgr.checkServerTrusted(chain, authType);
        } catch (CertificateException ce) {
        	throw(ce);
        } catch (Exception e) {
        	e.printStackTrace();
        	// Other errors are wrapped, so callers only ever get a CertificateException.
        	throw new CertificateException(e);
        }
    }

	// Whether chain[0..end] are each signed by the next certificate, which names them and is a CA.
	private static boolean isChainLinked(X509Certificate[] chain, int end) {
		// For end = 0 the loop never runs, so a leaf signed directly by the bundled key is
		// accepted on its own.
		for (int j = 0; j < end; j++) {
			X509Certificate issuer = chain[j + 1];
			if (!chain[j].getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
					|| issuer.getBasicConstraints() < 0) {
				return false;
			}
			try {
				chain[j].verify(issuer.getPublicKey());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
