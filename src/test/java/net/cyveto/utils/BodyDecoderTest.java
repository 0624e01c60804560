package net.cyveto.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BodyDecoderTest {

    @Test
    public void decodesFourHexDigitEscapesAndLeavesTheRest() {
        assertEquals("café É A", BodyDecoder.decode("caf\\u00e9 \\u00C9 \\u0041"));
        assertEquals("smile \uD83D\uDE00", BodyDecoder.decode("smile \\ud83d\\ude00"));
        assertEquals("\\u12 \\u00g1 u0041 $1 \\", BodyDecoder.decode("\\u12 \\u00g1 u0041 $1 \\"));
        assertEquals("\\\\", BodyDecoder.decode("\\u005c\\u005C"));
    }
}
