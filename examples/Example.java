import com.solrilor.payShield.SPP;

/**
 * Generates and verifies the CVV of a card through SPP: imports a CVK, loads it, generates the
 * CVV for PAN 4123456789012345, expiry 8701 and service code 101, prints it and the verify status.
 */
public class Example
{
    public static void main(String[] args)
    {
        SPP.init("example", SPP.LOGCAT_ERROR, 0);
        SPP.importKey("example-cvk", 0, "0123456789ABCDEFFEDCBA9876543210".getBytes());
        SPP.Key cvk = new SPP.Key("example-cvk");

        byte[] pan = "4123456789012345".getBytes();
        // A count of 4 uses both nybbles of both bytes, so the expiry digits are 8, 7, 0 and 1.
        SPP.NybbleBlock expiry = new SPP.NybbleBlock(new byte[] { (byte) 0x87, 0x01 }, 4);
        SPP.NybbleBlock cvv = new SPP.NybbleBlock();
        SPP.generateCVV1(cvk, pan, expiry, (byte) 0x01, (byte) 0x01, cvv);
        // toString prints whole bytes, so a three-digit CVV shows a trailing pad nybble ("5610");
        // cutting it to the nybble count leaves "561".
        System.out.println("CVV: " + cvv.toString().substring(0, cvv.getNybbleCount()));

        StringBuffer status = new StringBuffer();
        SPP.strStatus(status, SPP.verifyCVV1(cvk, pan, expiry, (byte) 0x01, (byte) 0x01, cvv));
        System.out.println("Verify: " + status);

        // After destroy this Key can no longer be used.
        cvk.destroy();
        SPP.eraseKey("example-cvk");
        SPP.shutdown();
    }
}
