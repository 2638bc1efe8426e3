/*
 * Builds a TLS SSLSocketFactory from optional X.509 certificate streams for trust and an optional
 * BKS key store holding the client's own key. Each part falls back to the platform default when it
 * is not supplied. Any failure surfaces as IllegalStateException.
 */
package com.calsalio.basic.data.http.ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * https证书：给出证书时只信任这些证书，否则用系统信任的证书；bks文件和密码为客户端证书
 */
public class HttpsUtils {

    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManager[] trustManagers = null;
            if (certificates != null && certificates.length > 0) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty key store; without this, setCertificateEntry
                // would throw.
                keyStore.load(null);
                int index = 0;
                for (InputStream in : certificates) {
                    if (in == null) {
                        continue;
                    }
                    Certificate certificate = factory.generateCertificate(in);
                    // Aliases run 0, 1, 2 and so on, counting only non-null streams, so each
                    // certificate gets its own entry.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificate);
                    in.close();
                }
                // If every stream was null, trustManagers stays null and SSLContext.init uses the
                // default trust managers.
                if (index > 0) {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);
                    trustManagers = tmf.getTrustManagers();
                }
            }
            KeyManager[] keyManagers = null;
            if (bksFile != null && password != null) {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The same password opens the key store and its private keys.
                kmf.init(clientKeyStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom takes
            // the default.
            sslContext.init(keyManagers, trustManagers, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Wraps checked errors, such as an unparsable certificate or a wrong password, so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 接受任何主机名
     */
    public static class UnSafeHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
