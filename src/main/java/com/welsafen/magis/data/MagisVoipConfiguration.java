/*
 * Holds one set of SIP account settings as plain fields with getters and setters, persisted by
 * MagisVoipConfigurationDao. It has no logic of its own, and every string field may be null.
 */
package com.welsafen.magis.data;

/**
 * SIP account settings of a user's phone line, as the server configured them.
 */
public class MagisVoipConfiguration {

    /**
     * Null until the row is inserted, after which the DAO sets it to the new row id.
     */
    private Long id;
    private String voipUsername;
    private String voipPassword;
    /**
     * The port is kept as text rather than a number, and it is stored in a TEXT column.
     */
    private String voipPort;
    private String voipServer;
    private String voipRealm;
    private String voipProxy;
    /**
     * A primitive, so it is 0 until set and is never NULL in the table.
     */
    private int voipConfigurationServerId;
    private String voipSipProviderIntPrefix;

    public MagisVoipConfiguration() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoipUsername() {
        return voipUsername;
    }

    public void setVoipUsername(String voipUsername) {
        this.voipUsername = voipUsername;
    }

    public String getVoipPassword() {
        return voipPassword;
    }

    public void setVoipPassword(String voipPassword) {
        this.voipPassword = voipPassword;
    }

    public String getVoipPort() {
        return voipPort;
    }

    public void setVoipPort(String voipPort) {
        this.voipPort = voipPort;
    }

    public String getVoipServer() {
        return voipServer;
    }

    public void setVoipServer(String voipServer) {
        this.voipServer = voipServer;
    }

    public String getVoipRealm() {
        return voipRealm;
    }

    public void setVoipRealm(String voipRealm) {
        this.voipRealm = voipRealm;
    }

    public String getVoipProxy() {
        return voipProxy;
    }

    public void setVoipProxy(String voipProxy) {
        this.voipProxy = voipProxy;
    }

    public int getVoipConfigurationServerId() {
        return voipConfigurationServerId;
    }

    public void setVoipConfigurationServerId(int voipConfigurationServerId) {
        this.voipConfigurationServerId = voipConfigurationServerId;
    }

    public String getVoipSipProviderIntPrefix() {
        return voipSipProviderIntPrefix;
    }

    public void setVoipSipProviderIntPrefix(String voipSipProviderIntPrefix) {
        this.voipSipProviderIntPrefix = voipSipProviderIntPrefix;
    }
}
