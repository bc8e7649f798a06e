/*
 * Holds a label, value and detail triple, and separately trims a certificate chain down to the
 * prefix in which each certificate issued the one before it. trimChain walks the chain from the
 * leaf and uses isIssuerOf to test each link. It asks the trust anchor index about each kept
 * certificate, then appends a trusted issuer for the last one when the index has one.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

public class CertificateChainUtil {
    public String detail;
    public String label;
    public String value;

    public CertificateChainUtil(String label, String value, String detail) {
        this.label = label;
        this.value = value;
        this.detail = detail;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getDetail() {
        return this.detail;
    }

    private CertificateChainUtil() {
    }

    /**
     * Needs at least one certificate, since chain[0] is read first; returns the linked prefix plus
     * any trusted issuer, or throws CertificateException when none of them is an anchor.
     */
    public static X509Certificate[] trimChain(X509Certificate[] chain, TrustAnchorIndex trustAnchorService) throws CertificateException {
        boolean foundAnchor;
        LinkedList linkedList = new LinkedList();
        if (trustAnchorService.isTrustAnchor(chain[0])) {
            foundAnchor = true;
        } else {
            foundAnchor = false;
        }
        linkedList.add(chain[0]);
        int i = 1;
        // Follow the chain as long as each certificate issued the one before it
        while (i < chain.length) {
            if (!isIssuerOf(chain[i], chain[i - 1])) {
                break;
            }
            if (trustAnchorService.isTrustAnchor(chain[i])) {
                foundAnchor = true;
            }
            linkedList.add(chain[i]);
            i++;
        }
        // The loop leaves i one past the last linked certificate; for [leaf, intermediate,
        // unrelated] it stops at 2, so i becomes 1 and the intermediate's issuer is looked up.
        i--;
        X509Certificate anchor = trustAnchorService.findTrustedIssuer(chain[i]);
        if (anchor != null) {
            linkedList.add(anchor);
            foundAnchor = true;
        }
        if (foundAnchor) {
            return (X509Certificate[]) linkedList.toArray(new X509Certificate[linkedList.size()]);
        }
        throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
    }

    /**
     * True only when the names match and the subject's signature verifies with the issuer's public
     * key; a failed verification counts as no link.
     */
    public static boolean isIssuerOf(X509Certificate issuer, X509Certificate subject) {
        if (issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) {
            try {
                subject.verify(issuer.getPublicKey());
                return true;
            } catch (GeneralSecurityException e) {
            }
        }
        return false;
    }
}
