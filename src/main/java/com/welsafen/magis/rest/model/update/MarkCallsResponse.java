package com.welsafen.magis.rest.model.update;

/**
 * The server's answer to marking the missed calls as seen.
 */
public class MarkCallsResponse {
}
