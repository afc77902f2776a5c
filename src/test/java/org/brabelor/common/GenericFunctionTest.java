/*
 * Checks three GenericFunction helpers: getMessageBody puts a newline before paragraph and break
 * tags, setFormattedMessageBody strips every tag, and isNullOrEmpty treats whitespace-only text as
 * empty.
 */
package org.brabelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GenericFunctionTest {

    @Test
    void getMessageBodyTurnsTheLineMarkersIntoNewlines() {
        String body = GenericFunction.getMessageBody("<p>Hello</p>there<br>friend");

        assertTrue(body.contains("\n<p>Hello</p>there\n<br>friend"), body);
        // The two-character text backslash-n must not survive, so the markers have to be real
        // newline characters.
        assertFalse(body.contains("\\n"), body);
    }

    @Test
    void setFormattedMessageBodyRemovesEveryTag() {
        assertEquals("Hello world", GenericFunction.setFormattedMessageBody("<p>Hello <b>world</b></p>"));
    }

    @Test
    void isNullOrEmptyCountsWhitespaceAsEmpty() {
        assertTrue(GenericFunction.isNullOrEmpty(" \t"));
        assertFalse(GenericFunction.isNullOrEmpty(" a "));
    }
}
