package com.welsafen.magis.rest.model.update;

/**
 * The server's answer to marking the missed messages as seen.
 */
public class MarkMessagesResponse {
}
