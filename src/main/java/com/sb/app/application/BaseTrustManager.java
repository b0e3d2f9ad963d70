package com.sb.app.application;

import javax.net.ssl.X509TrustManager;

/**
 * Base X509TrustManager extended by {@link PinnedTrustManager}.
 */
public abstract class BaseTrustManager implements X509TrustManager {
}
