package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

/**
 * The trusted root certificates of a key store, by subject name: tells whether a certificate is
 * one of them and which of them issued a certificate.
 */
public final class TrustAnchorIndex {
    private final HashMap<X500Principal, X509Certificate> anchors = new HashMap<X500Principal, X509Certificate>();

    public TrustAnchorIndex(KeyStore keyStore) throws KeyStoreException {
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            Certificate certificate = keyStore.getCertificate(aliases.nextElement());
            if (certificate instanceof X509Certificate) {
                X509Certificate x509 = (X509Certificate) certificate;
                anchors.put(x509.getSubjectX500Principal(), x509);
            }
        }
    }

    public final boolean isTrustAnchor(X509Certificate certificate) {
        X509Certificate anchor = anchors.get(certificate.getSubjectX500Principal());
        return anchor != null && anchor.getPublicKey().equals(certificate.getPublicKey());
    }

    /**
     * The root that signed the certificate, or null; a root is not its own issuer here.
     */
    public final X509Certificate findTrustedIssuer(X509Certificate certificate) {
        X509Certificate anchor = anchors.get(certificate.getIssuerX500Principal());
        if (anchor == null || anchor.getSubjectX500Principal().equals(certificate.getSubjectX500Principal())) {
            return null;
        }
        return CertificateChainUtil.isIssuerOf(anchor, certificate) ? anchor : null;
    }
}
