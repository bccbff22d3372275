/*
 * Checks the PIN calls of SPP: dynamic CVC, random and derived PIN generation, PVV and offset
 * verification and change, and PIN translation. k1 and k2 hold K1 and K2; they are loaded once
 * before the tests and destroyed after them. The four encrypted PIN blocks are named by PIN and
 * key, and the tests bear that out: translating PIN1234_K1 from k1 to k2 gives PIN1234_K2, and
 * checking a block under the wrong key returns DecryptFailed. Values that one call generates are
 * passed to a verify call, so each operation is checked in both directions.
 */
package com.solrilor.payShield;

import static com.solrilor.payShield.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SPPPinTest
{
    static final String PIN1234_K1 = "DDDED427C7FC1DC9";
    static final String PIN1234_K2 = "31D4BEB2D4BC4E03";
    static final String PIN4321_K1 = "29BECF655E2590E8";
    static final String PIN4321_K2 = "765686A0EE11AD62";
    /**
     * Passed as an int where a call takes the PIN block format as an int, and cast to byte where a
     * call takes a byte, as generateRandomPIN does for its second format.
     */
    static final int ISO0 = SPP.PINBlockFormat_ANSIx98f0;

    static SPP.Key k1, k2;

    @BeforeAll
    static void loadKeys()
    {
        k1 = key("pin-k1", K1);
        k2 = key("pin-k2", K2);
    }

    @AfterAll
    static void destroyKeys()
    {
        k1.destroy();
        k2.destroy();
    }

    @Test
    void dynamicCvcChecksTheKeyCheckValue()
    {
        SPP.NybbleBlock dcvc = new SPP.NybbleBlock();
        assertEquals(SPP.Status_OK, SPP.generateDynamicCVC(k1, nybbles("0001"), hex("12345678"),
                                                           nybbles("08D7B4FB"), dcvc));
        // The CVC has 3 digits, but toString prints whole bytes, so the value 371 shows with a
        // trailing padding nybble of 0.
        assertEquals("3710", dcvc.toString());
        // An empty NybbleBlock takes the place of the check value here, and null takes it in the
        // next call; both calls still reach a verify result.
        assertEquals(SPP.Status_OK, SPP.verifyDynamicCVC(k1, nybbles("0001"), hex("12345678"),
                                                         new SPP.NybbleBlock(), nybbles("371")));
        // With "0002" in place of "0001", the same CVC 371 no longer verifies.
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyDynamicCVC(k1, nybbles("0002"),
                     hex("12345678"), null, nybbles("371")));
        // Changing the last digit of the check value from B to C makes generation refuse the data.
        assertEquals(SPP.Status_InvalidData, SPP.generateDynamicCVC(k1, nybbles("0001"),
                     hex("12345678"), nybbles("08D7B4FC"), dcvc));
    }

    @Test
    void randomPinGetsAnOffsetThatVerifies()
    {
        SPP.ByteBlock block = new SPP.ByteBlock();
        SPP.NybbleBlock clear = new SPP.NybbleBlock(), offset = new SPP.NybbleBlock();
        assertEquals(SPP.Status_OK, SPP.generateRandomPIN(6, k1, block, ISO0, nybbles(PAN), k2,
                                                          (byte) ISO0, clear));
        assertEquals(6, clear.getNybbleCount());
        // The 8-byte block is wrapped again below as a 16-nybble NybbleBlock, the form that
        // changeOffsetPIN takes for the PIN block.
        assertEquals(8, block.getBytes().length);
        // The two nulls stand where changedOffsetVerifies passes ASCII digit arrays; with them
        // null, the call still returns an offset that verifyOffsetPIN accepts.
        assertEquals(SPP.Status_OK, SPP.changeOffsetPIN(k1, k2, nybbles(PAN),
                     new SPP.NybbleBlock(block.getBytes(), 16), null, ISO0, null, ISO0, offset));
        assertEquals(SPP.Status_OK, SPP.verifyOffsetPIN(k1, k2, block.getBytes(), ISO0,
                                                        nybbles(PAN), offset));
        // A PIN length of 3 is refused, while 6 above succeeds.
        assertEquals(SPP.Status_InvalidParameter, SPP.generateRandomPIN(3, k1, block, ISO0,
                     nybbles(PAN), k2, (byte) ISO0, clear));
    }

    @Test
    void derivedPinVerifiesWithOffsetZero()
    {
        SPP.ByteBlock block = new SPP.ByteBlock();
        SPP.NybbleBlock pin = new SPP.NybbleBlock();
        assertEquals(SPP.Status_OK, SPP.generateDerivedPIN(0, nybbles(PAN), pin, k1, k2, block, ISO0));
        // With the first argument set to 0, the derived PIN is 8055, and the block for it verifies
        // with an offset of 0000.
        assertEquals("8055", pin.toString());
        assertEquals(SPP.Status_OK, SPP.verifyOffsetPIN(k1, k2, block.getBytes(), ISO0,
                                                        nybbles(PAN), nybbles("0000")));
        assertEquals(SPP.Status_OK, SPP.generateDerivedPIN(1, nybbles(PAN), pin, k1, k2, block, ISO0));
        assertEquals(4, pin.getNybbleCount());
    }

    @Test
    void pvvVerifiesAgainstTheReference()
    {
        // 1894 is the PVV that verifies for the block under k1 with 1 as the last argument; the
        // second case uses k2 and 2 for the other PIN.
        assertEquals(SPP.Status_OK, SPP.verifyPVV(k1, k1, hex(PIN1234_K1), ISO0, nybbles("1894"),
                                                  nybbles(PAN), (byte) 1));
        assertEquals(SPP.Status_OK, SPP.verifyPVV(k2, k2, hex(PIN4321_K2), ISO0, nybbles("8845"),
                                                  nybbles(PAN), (byte) 2));
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyPVV(k1, k1, hex(PIN1234_K1), ISO0,
                     nybbles("1895"), nybbles(PAN), (byte) 1));
        // The same PVV, checked against the block encrypted under k2, returns DecryptFailed rather
        // than VerifyFailed.
        assertEquals(SPP.Status_DecryptFailed, SPP.verifyPVV(k1, k1, hex(PIN1234_K2), ISO0,
                     nybbles("1894"), nybbles(PAN), (byte) 1));
    }

    @Test
    void offsetVerifiesAgainstTheReference()
    {
        assertEquals(SPP.Status_OK, SPP.verifyOffsetPIN(k1, k1, hex(PIN1234_K1), ISO0,
                                                        nybbles(PAN), nybbles("3289")));
        assertEquals(SPP.Status_OK, SPP.verifyOffsetPIN(k1, k2, hex(PIN4321_K2), ISO0,
                                                        nybbles(PAN), nybbles("6376")));
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyOffsetPIN(k1, k1, hex(PIN1234_K1), ISO0,
                     nybbles(PAN), nybbles("3288")));
    }

    @Test
    void changedPvvVerifies()
    {
        SPP.NybbleBlock pvv = new SPP.NybbleBlock();
        // The old PVV 1894 (byte 1) is checked against the old block, and then the PVV for the new
        // block is written under byte 2. The result, 8845, equals the reference PVV for PIN 4321
        // checked in pvvVerifiesAgainstTheReference.
        assertEquals(SPP.Status_OK, SPP.changePVVPIN(nybbles(PAN), k1, k2, k1, nybbles("1894"), pvv,
                     (byte) 2, (byte) 1, hex(PIN1234_K1), ISO0, hex(PIN4321_K1), ISO0));
        assertEquals("8845", pvv.toString());
        // The block is under k1 here and under k2 in the reference check, yet the PVV 8845
        // verifies in both, with k2 in the first argument.
        assertEquals(SPP.Status_OK, SPP.verifyPVV(k2, k1, hex(PIN4321_K1), ISO0, pvv,
                                                  nybbles(PAN), (byte) 2));
        // A wrong old PVV, 1895, stops the change with VerifyFailed.
        assertEquals(SPP.Status_VerifyFailed, SPP.changePVVPIN(nybbles(PAN), k1, k2, k1,
                     nybbles("1895"), pvv, (byte) 2, (byte) 1, hex(PIN1234_K1), ISO0,
                     hex(PIN4321_K1), ISO0));
    }

    @Test
    void changedOffsetVerifies()
    {
        SPP.NybbleBlock offset = new SPP.NybbleBlock();
        assertEquals(SPP.Status_OK, SPP.changeOffsetPIN(k1, k1, nybbles(PAN),
                     nybbles(PIN4321_K1), "0123456789012345".getBytes(), ISO0,
                     "345678901234".getBytes(), ISO0, offset));
        // 6376 is the same offset that offsetVerifiesAgainstTheReference accepts for PIN 4321,
        // even though that check takes the block under k2.
        assertEquals("6376", offset.toString());
        assertEquals(SPP.Status_OK, SPP.verifyOffsetPIN(k1, k1, hex(PIN4321_K1), ISO0,
                                                        nybbles(PAN), offset));
    }

    @Test
    void translatedPinIsUnderTheZpk()
    {
        SPP.ByteBlock out = new SPP.ByteBlock();
        assertEquals(SPP.Status_OK, SPP.translatePIN(k2, k1, hex(PIN1234_K1), out));
        // out holds the block encrypted under k2; toString gives lowercase hex, which is why the
        // expected value is lowercased.
        assertEquals(PIN1234_K2.toLowerCase(), out.toString());
    }
}
