/*
 * Wraps an X509TrustManager: client checks and accepted issuers go straight to the delegate. A
 * server chain the delegate rejects is still accepted only when expiry caused the rejection and
 * the chain passes PKIX validation at the latest notBefore in the chain. That second check uses
 * the delegate's accepted issuers as trust anchors and has revocation checking off. Any failure in
 * it rethrows the delegate's original exception.
 */
package com.renvivel.netlib.base;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * 委托给系统的证书校验，但接受仅因过期而失败的证书链：
 * 过期时在链中各证书都有效的时刻重新校验，其余检查照常生效
 */
public class IgnoreExpirationTrustManager implements X509TrustManager {

    public final X509TrustManager delegate;

    public IgnoreExpirationTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (!isExpiry(e)) {
                throw e;
            }
            checkAtValidTime(chain, e);
        }
    }

    // 以链中最晚的生效时间校验，信任锚取自系统；链从未同时有效或有其他问题时仍抛出原异常
    private void checkAtValidTime(X509Certificate[] chain, CertificateException expiry) throws CertificateException {
        // The latest notBefore is the earliest instant at which every certificate in the chain has
        // started. A leaf that starts after its intermediate, for example, gives the leaf's start.
        Date date = chain[0].getNotBefore();
        for (X509Certificate cert : chain) {
            if (cert.getNotBefore().after(date)) {
                date = cert.getNotBefore();
            }
        }
        Set<TrustAnchor> anchors = new HashSet<>();
        for (X509Certificate issuer : delegate.getAcceptedIssuers()) {
            // A null name-constraints argument means the anchors impose no name constraints.
            anchors.add(new TrustAnchor(issuer, null));
        }
        try {
            PKIXParameters params = new PKIXParameters(anchors);
            params.setDate(date);
            params.setRevocationEnabled(false);
            // A certificate whose notAfter falls before the chosen date still fails here, so the
            // chain is accepted only if all its certificates were valid at once.
            CertPathValidator.getInstance("PKIX").validate(
                    CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain)), params);
        } catch (GeneralSecurityException e) {
            // Every validation failure is reported as the delegate's original exception, so
            // callers see the same error they would get from the delegate alone.
            throw expiry;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    // 异常链中含有CertificateExpiredException时视为过期
    private static boolean isExpiry(Throwable e) {
        // Walks the whole cause chain, because a delegate may wrap the expiry inside another
        // CertificateException.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CertificateExpiredException) {
                return true;
            }
        }
        return false;
    }
}
