/*
 * Exercises the EMV cryptogram calls of SPP with fixed inputs and expected outputs. K1 is imported
 * once as the LMK under "emv-lmk" before any test, and its Key is destroyed after all of them. The
 * three ARQC helpers pass the same transaction fields each time, so a test varies only the card
 * key, the user data length, the two MChip4 flags or the expected cryptogram. Each test expects OK
 * for the reference value and an error status when one input is changed.
 */
package com.solrilor.payShield;

import static com.solrilor.payShield.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SPPEmvTest
{
    /** K2 under the LMK K1. */
    static final String CARD_KEY = "4230EF1CB268495597F4494DD23D8A72";
    /**
     * Each half is 16 hex digits, so LEFT and RIGHT are the first and last 8 bytes of CARD_KEY;
     * the ARPC and SMI calls take the key as these two arrays instead of one nybble block.
     */
    static final byte[] LEFT = hex(CARD_KEY.substring(0, 16)), RIGHT = hex(CARD_KEY.substring(16));

    /**
     * Set once in loadKeys and shared by every test, so no single test may destroy it.
     */
    static SPP.Key lmk;

    @BeforeAll
    static void loadKeys()
    {
        lmk = key("emv-lmk", K1);
    }

    @AfterAll
    static void destroyKeys()
    {
        lmk.destroy();
    }

    /**
     * The two leading nulls and every field except cardKey, userDataLen and arqc are fixed; the
     * user data "11223344" is 4 bytes, which is why 4 is the length that verifies.
     */
    static int ukis(SPP.Key lmk, String cardKey, int userDataLen, String arqc)
    {
        return SPP.verifyARQC_UKIS(null, null, nybbles(cardKey), hex("01"), nybbles("0A"),
                                   nybbles("0B"), (byte) 0x80, hex("0000"), hex("000000001000"),
                                   hex("0001"), hex("06010A03A00000"), lmk, nybbles("11223344"),
                                   (byte) userDataLen, hex(arqc));
    }

    static int mchip21(String arqc)
    {
        return SPP.SPP_VerifyARQC_MChip21(null, null, nybbles(CARD_KEY), hex("01"), nybbles("0A"),
                                          nybbles("0B"), (byte) 0x80, hex("0000"),
                                          hex("000000001000"), hex("0001"), hex("06010A03A00000"),
                                          lmk, nybbles("11223344"), (byte) 4, hex(arqc));
    }

    /**
     * Takes the same fields as mchip21, plus two int flags; the tests show that each flag changes
     * which cryptogram verifies.
     */
    static int mchip4(int encodedIAD, int encodedAT, String arqc)
    {
        return SPP.SPP_VerifyARQC_MChip4(null, null, nybbles(CARD_KEY), hex("01"), nybbles("0A"),
                                         nybbles("0B"), (byte) 0x80, hex("0000"),
                                         hex("000000001000"), hex("0001"), hex("06010A03A00000"),
                                         lmk, nybbles("11223344"), (byte) 4, encodedIAD, encodedAT,
                                         hex(arqc));
    }

    @Test
    void arqcUkisVerifies()
    {
        assertEquals(SPP.Status_OK, ukis(lmk, CARD_KEY, 4, "2C03A134011B3DC0"));
        // Only the last hex digit differs from the call above, and that is enough to give
        // VerifyFailed.
        assertEquals(SPP.Status_VerifyFailed, ukis(lmk, CARD_KEY, 4, "2C03A134011B3DC1"));
    }

    @Test
    void arqcRefusesBadInput()
    {
        // Dropping the first two hex digits leaves a 30-digit card key, which is refused as a
        // parameter rather than failing verification.
        assertEquals(SPP.Status_InvalidParameter, ukis(lmk, CARD_KEY.substring(2), 4,
                                                       "2C03A134011B3DC0"));
        // 5 does not match the 4 bytes of user data that the helper passes.
        assertEquals(SPP.Status_InvalidParameter, ukis(lmk, CARD_KEY, 5, "2C03A134011B3DC0"));
    }

    @Test
    void arqcMChipUsesTheSessionKey()
    {
        assertEquals(SPP.Status_OK, mchip21("D4AF62BDCC28184F"));
        // With both flags set, MChip4 accepts the MChip 2.1 cryptogram; with encodedIAD cleared a
        // different cryptogram is the right one, and with encodedAT cleared the first one fails.
        assertEquals(SPP.Status_OK, mchip4(1, 1, "D4AF62BDCC28184F"));
        assertEquals(SPP.Status_OK, mchip4(0, 1, "7057E12D9B6EAD2A"));
        assertEquals(SPP.Status_VerifyFailed, mchip4(1, 0, "D4AF62BDCC28184F"));
    }

    @Test
    void arpcMatchesTheReference()
    {
        SPP.ByteBlock ukis = new SPP.ByteBlock(), mchip21 = new SPP.ByteBlock();
        SPP.ByteBlock mchip4 = new SPP.ByteBlock(), method2 = new SPP.ByteBlock();
        SPP.NybbleBlock data = nybbles("11223344");
        assertEquals(SPP.Status_OK, SPP.generateARPC_UKIS(LEFT, RIGHT, lmk, data, (byte) 4, ukis));
        assertEquals(SPP.Status_OK, SPP.generateARPC_Mchip21(LEFT, RIGHT, lmk, data, (byte) 4, mchip21));
        assertEquals(SPP.Status_OK, SPP.generateARPC_Mchip4(LEFT, RIGHT, lmk, data, (byte) 4,
                                                            hex("01"), 1, 1, mchip4));
        // Method "02" gives a 4-byte ARPC, equal to the first 4 bytes of the 8-byte results
        // checked below.
        assertEquals(SPP.Status_OK, SPP.generateARPC_Mchip4(LEFT, RIGHT, lmk, data, (byte) 4,
                                                            hex("02"), 1, 1, method2));
        // ByteBlock.toString gives lowercase hex, so the expected values are written in lowercase.
        assertEquals("71c36874edfc5be4", ukis.toString());
        assertEquals("71c36874edfc5be4", mchip21.toString());
        assertEquals("71c36874edfc5be4", mchip4.toString());
        assertEquals("71c36874", method2.toString());
    }

    @Test
    void smiMatchesTheReference()
    {
        SPP.ByteBlock smi = new SPP.ByteBlock();
        assertEquals(SPP.Status_OK, SPP.generateSMI_UKIS(LEFT, RIGHT, hex("01"), hex("0001"),
                                                         hex("01"), lmk, nybbles("11223344"),
                                                         (byte) 4, smi));
        assertEquals("3a2c67ef2ab146d0", smi.toString());
    }

    @Test
    void dacVerifies()
    {
        // This IMK exists only for this test; key() erases any earlier "emv-imk" so a rerun can
        // import it again.
        SPP.Key imk = key("emv-imk", K2);
        assertEquals(SPP.Status_OK, SPP.verifyDAC(imk, nybbles(PAN), (byte) 1, hex("9758")));
        // The same DAC checked with 2 instead of 1 in the byte argument fails.
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyDAC(imk, nybbles(PAN), (byte) 2, hex("9758")));
        imk.destroy();
    }

    @Test
    void idnVerifies()
    {
        assertEquals(SPP.Status_OK, SPP.verifyIDN(lmk, nybbles("123"), (byte) 5, hex("0A0B"),
                                                  hex("A03F73AECDB707E1")));
        // As with the DAC, only the byte argument changes, from 5 to 6, and verification fails.
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyIDN(lmk, nybbles("123"), (byte) 6,
                                                            hex("0A0B"), hex("A03F73AECDB707E1")));
    }
}
