package net.gotev.sipservice;

import android.text.TextUtils;

/**
 * Stand-in for the SIP service's SipAccountData (the SIP stack is native telephony code): the
 * account to register, known by its id "sip:username@host".
 */
public class SipAccountData {

    private String host;
    private long port = 5060;
    private boolean tcpTransport;
    private String username;
    private String password;
    private String realm;
    private String proxyUri;
    private String authenticationType = "digest";

    public SipAccountData setHost(String host) {
        this.host = host;
        return this;
    }

    public SipAccountData setPort(long port) {
        this.port = port;
        return this;
    }

    public SipAccountData setTcpTransport(boolean tcpTransport) {
        this.tcpTransport = tcpTransport;
        return this;
    }

    public SipAccountData setUsername(String username) {
        this.username = username;
        return this;
    }

    public SipAccountData setPassword(String password) {
        this.password = password;
        return this;
    }

    public SipAccountData setRealm(String realm) {
        this.realm = realm;
        return this;
    }

    public SipAccountData setProxyUri(String proxyUri) {
        this.proxyUri = proxyUri;
        return this;
    }

    public SipAccountData setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The account id, "sip:username@host".
     */
    public String getIdUri() {
        return "sip:" + username + "@" + host;
    }

    /**
     * The SIP code a registration of this account gets: 400 without host, port, username or
     * realm, 401 without a password, else 200.
     */
    int getRegistrationCode() {
        if (TextUtils.isEmpty(host) || port <= 0 || TextUtils.isEmpty(username) || TextUtils.isEmpty(realm)) {
            return 400;
        }
        return TextUtils.isEmpty(password) ? 401 : 200;
    }

    @Override
    public String toString() {
        return getIdUri();
    }
}
