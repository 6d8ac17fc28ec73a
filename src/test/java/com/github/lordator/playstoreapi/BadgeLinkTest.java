/*
 * Round-trips the BadgeLink and BadgeLinkContainer protocol buffer messages through their byte
 * form and checks field presence. A nested message with its string set survives parsing, while an
 * unset message, or an empty byte array, parses to a message whose has-methods report false.
 */
package com.github.lordator.playstoreapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BadgeLinkTest {

    @Test
    public void containerSerialisesAndParsesBack() throws Exception {
        BadgeLinkContainer container = BadgeLinkContainer.newBuilder()
                .setBadgeLinkContainer(BadgeLink.newBuilder().setLink("https://example.org/badge"))
                .build();
        BadgeLinkContainer parsed = BadgeLinkContainer.parseFrom(container.toByteArray());
        assertTrue(parsed.hasBadgeLinkContainer());
        assertTrue(parsed.getBadgeLinkContainer().hasLink());
        assertEquals("https://example.org/badge", parsed.getBadgeLinkContainer().getLink());
    }

    @Test
    public void emptyMessagesParseWithoutFields() throws Exception {
        BadgeLink link = BadgeLink.parseFrom(BadgeLink.newBuilder().build().toByteArray());
        assertFalse(link.hasLink());
        assertEquals("", link.getLink());
        // An empty byte array is a valid encoding of a message with no fields set, so parsing it
        // succeeds.
        assertFalse(BadgeLinkContainer.parseFrom(new byte[0]).hasBadgeLinkContainer());
    }
}
