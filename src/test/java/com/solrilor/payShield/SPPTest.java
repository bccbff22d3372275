/*
 * Covers the library calls of SPP, the status names, the named key store and the card verification
 * value calls. A stored name must be erased before it can be imported or generated again. A Key
 * object throws IllegalArgumentException once it is destroyed or its name has been erased. The
 * card tests expect all five CVC and CVV generators to give the same value for the reference PAN,
 * expiry and service code.
 */
package com.solrilor.payShield;

import static com.solrilor.payShield.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SPPTest
{
    @Test
    void libraryCallsAndStatusText()
    {
        assertEquals(0, SPP.Status_OK);
        assertEquals(SPP.Status_OK, SPP.init("test", SPP.LOGCAT_ERROR, 0));
        // strStatus appends the status name to what the buffer already holds, so the prefix stays
        // in front.
        StringBuffer text = new StringBuffer("status: ");
        assertEquals(SPP.Status_OK, SPP.strStatus(text, SPP.Status_VerifyFailed));
        assertEquals("status: VerifyFailed", text.toString());
        StringBuffer unknown = new StringBuffer();
        // An unknown code still writes text, the name UnknownStatus, and returns that same status.
        assertEquals(SPP.Status_UnknownStatus, SPP.strStatus(unknown, 100000));
        assertEquals("UnknownStatus", unknown.toString());
        assertTrue(SPP.getLibVersion().startsWith("SPP stand-in "));
        // Imports K1 through key(), which asserts the import succeeds, and destroys the Key at
        // once without using it.
        key("library-key", K1).destroy();
        assertEquals(1, SPP.isSecureInstallation());
        assertEquals(SPP.Status_OK, SPP.shutdown());
    }

    @Test
    void keysAreStoredLoadedAndErased()
    {
        // Erased first with the result ignored, so a rerun does not hit AlreadyExists; for a name
        // that is not stored, the call returns UnknownKey.
        SPP.eraseKey("generated");
        SPP.eraseKey("generated-ex");
        SPP.eraseKey("imported-ex");
        assertEquals(SPP.Status_OK, SPP.generateKey("generated", 0, 0, 0));
        assertEquals(SPP.Status_OK, SPP.generateKeyEx(0, "generated-ex", 0, 0, 0));
        assertEquals(SPP.Status_OK, SPP.importKeyEx(0, "imported-ex", 0, K2.getBytes()));
        // A name already in use is refused by both generate and import.
        assertEquals(SPP.Status_AlreadyExists, SPP.generateKey("generated", 0, 0, 0));
        assertEquals(SPP.Status_AlreadyExists, SPP.importKey("generated", 0, K1.getBytes()));

        SPP.Key key = new SPP.Key("generated");
        SPP.NybbleBlock cvv = new SPP.NybbleBlock();
        assertEquals(SPP.Status_OK, SPP.generateCVC1(key, nybbles(PAN), nybbles("8701"),
                                                     nybbles("101"), cvv));
        assertEquals(3, cvv.getNybbleCount());
        key.destroy();
        // A destroyed Key throws when used instead of returning a status.
        assertThrows(IllegalArgumentException.class,
            () -> SPP.generateCVC1(key, nybbles(PAN), nybbles("8701"), nybbles("101"), cvv));

        assertEquals(SPP.Status_OK, SPP.eraseKey("generated"));
        assertEquals(SPP.Status_UnknownKey, SPP.eraseKey("generated"));
        // Building a Key for an erased name does not throw; the error appears only when the key is
        // used.
        SPP.Key missing = new SPP.Key("generated");
        assertThrows(IllegalArgumentException.class,
            () -> SPP.generateCVC1(missing, nybbles(PAN), nybbles("8701"), nybbles("101"), cvv));
    }

    @Test
    void importRefusesBadHex()
    {
        SPP.eraseKey("bad-hex");
        // The last character, G, is not hex; the next call has valid hex but only 4 digits.
        assertEquals(SPP.Status_Malformed, SPP.importKey("bad-hex", 0,
                     "0123456789ABCDEFFEDCBA987654321G".getBytes()));
        assertEquals(SPP.Status_Malformed, SPP.importKey("bad-hex", 0, "0123".getBytes()));
    }

    @Test
    void cardValuesMatchTheReferenceAndVerify()
    {
        SPP.Key cvk = key("cvk", K1);
        byte[] ascii = PAN.getBytes();
        SPP.NybbleBlock pan = nybbles(PAN), expiry = nybbles("8701"), service = nybbles("101");
        SPP.NybbleBlock[] out = new SPP.NybbleBlock[5];
        for (int i = 0; i < out.length; i++)
            out[i] = new SPP.NybbleBlock();
        assertEquals(SPP.Status_OK, SPP.generateCVC1(cvk, pan, expiry, service, out[0]));
        assertEquals(SPP.Status_OK, SPP.generateCVC2(cvk, pan, expiry, service, out[1]));
        // CVV1 and CVV2 take the PAN as ASCII bytes and the service code as two bytes, while the
        // CVC calls take nybble blocks; CVV_v102 takes the PAN as nybbles but the same two bytes.
        assertEquals(SPP.Status_OK, SPP.generateCVV1(cvk, ascii, expiry, (byte) 1, (byte) 1, out[2]));
        assertEquals(SPP.Status_OK, SPP.generateCVV2(cvk, ascii, expiry, (byte) 1, (byte) 1, out[3]));
        assertEquals(SPP.Status_OK, SPP.generateCVV_v102(cvk, pan, expiry, (byte) 1, (byte) 1, out[4]));
        for (SPP.NybbleBlock value : out)
        {
            assertEquals(3, value.getNybbleCount());
            // Each value has 3 digits, but toString shows whole bytes, so 561 prints as 5610.
            assertEquals("5610", value.toString());
        }
        // nybbles pads "561" to the bytes 56 10 with a count of 3, the same shape the generators
        // return.
        SPP.NybbleBlock good = nybbles("561");
        assertEquals(SPP.Status_OK, SPP.verifyCVC1(cvk, pan, expiry, service, good));
        assertEquals(SPP.Status_OK, SPP.verifyCVC2(cvk, pan, expiry, service, good));
        assertEquals(SPP.Status_OK, SPP.verifyCVV1(cvk, ascii, expiry, (byte) 1, (byte) 1, good));
        assertEquals(SPP.Status_OK, SPP.verifyCVV2(cvk, ascii, expiry, (byte) 1, (byte) 1, good));
        assertEquals(SPP.Status_OK, SPP.verifyCVV_v102(cvk, pan, expiry, (byte) 1, (byte) 1, good));
        cvk.destroy();
    }

    @Test
    void wrongCardValueFailsToVerify()
    {
        SPP.Key cvk = key("cvk-wrong", K1);
        SPP.NybbleBlock wrong = nybbles("562");
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyCVC1(cvk, nybbles(PAN), nybbles("8701"),
                     nybbles("101"), wrong));
        // The PAN and expiry are the same, but the last byte argument is 2 instead of 1, so the
        // reference CVV 561 no longer matches.
        assertEquals(SPP.Status_VerifyFailed, SPP.verifyCVV1(cvk, PAN.getBytes(), nybbles("8701"),
                     (byte) 1, (byte) 2, nybbles("561")));
        cvk.destroy();
    }
}
