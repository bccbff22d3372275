package com.solrilor.payShield;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

/**
 * The stand-in page's reference keys and PAN, and the blocks that the tests build from hex.
 */
final class Fixtures
{
    static final String K1 = "0123456789ABCDEFFEDCBA9876543210";
    static final String K2 = "89ABCDEF0123456776543210FEDCBA98";
    static final String PAN = "4123456789012345";

    private Fixtures() { }

    static byte[] hex(String digits)
    {
        return HexFormat.of().parseHex(digits);
    }

    /** A NybbleBlock of the given hex digits; an odd count gets a low nybble of 0. */
    static SPP.NybbleBlock nybbles(String digits)
    {
        // parseHex needs whole bytes, so an odd count is padded here while the count keeps the
        // real length: "371" gives bytes 37 10 with count 3.
        return new SPP.NybbleBlock(hex(digits.length() % 2 == 1 ? digits + "0" : digits),
                                   digits.length());
    }

    /** Stores key_hex under name, replacing any key of that name, and loads it. */
    static SPP.Key key(String name, String key_hex)
    {
        // importKey refuses a name that already exists. The erase result is ignored because
        // erasing an absent name only returns UnknownKey.
        SPP.eraseKey(name);
        assertEquals(SPP.Status_OK, SPP.importKey(name, 0, key_hex.getBytes()));
        return new SPP.Key(name);
    }
}
