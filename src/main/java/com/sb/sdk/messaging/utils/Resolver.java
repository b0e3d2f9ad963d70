package com.sb.sdk.messaging.utils;

import com.sb.sdk.messaging.databasemanager.ResolverResultsDataModel;

/**
 * Resolution of an XMPP domain to the host the account connects to (DNS SRV).
 */
public class Resolver {

    /** One resolved host for a domain, as the resolver cache stores it. */
    public static class ResolverResult {
        private String hostname;
        private String ip;
        private int port;
        private int priority;
        private boolean directTls;
        private boolean authenticated;

        public static ResolverResult fromModel(ResolverResultsDataModel model) {
            ResolverResult result = new ResolverResult();
            result.hostname = model.getHostname();
            result.ip = model.getIp();
            result.port = model.getPort();
            result.priority = model.getPriority();
            result.directTls = model.getDirectTls();
            result.authenticated = model.getAuthenticated();
            return result;
        }

        public String getHostname() {
            return hostname;
        }

        /** The row stored for this result; the caller sets its domain. */
        public ResolverResultsDataModel toDataModel() {
            ResolverResultsDataModel model = new ResolverResultsDataModel();
            model.setHostname(hostname);
            model.setIp(ip);
            model.setPort(port);
            model.setPriority(priority);
            model.setDirectTls(directTls);
            model.setAuthenticated(authenticated);
            return model;
        }
    }
}
