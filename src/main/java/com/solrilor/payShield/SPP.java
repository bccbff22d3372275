/*
 * Exposes a native payment-security library to Java through one static facade: each public
 * operation forwards its arguments to SPPjni and returns that call's integer status. Most
 * constants, including every Status_ code, key role and chip scheme, are read from SPPjni getters
 * during class initialisation, so their values are whatever the native side reports. Operations
 * that need a stored key take a Key, whose constructor loads a named key into a one-element handle
 * array and whose getHandle yields the long that is handed to native code. NybbleBlock and
 * ByteBlock carry card data, PINs and results as byte arrays and render them as hex. Key creation,
 * loadKey and destroyKey all synchronise on the SPP class, so none of them overlap one another;
 * the other wrappers take no lock.
 */
package com.solrilor.payShield;

public class SPP
{
    /**
     * With this private constructor as the only one, SPP cannot be instantiated, and every member
     * is reached statically.
     */
    private SPP() { };

    /**
     * Unchecked exception that pairs a native status code with its text, so callers need not
     * declare it. Its constructor is package-private, so only code in this package can create one.
     */
    public static class StatusNotOK extends RuntimeException
    {
        int status;
        /**
         * Holds the same string that the constructor passes to super, so getMessage can return it
         * directly.
         */
        String message;

        StatusNotOK(int status, String message)
        {
            super(message);
            this.status = status;
            this.message = message;
        }

        /**
         * Overrides Throwable.getMessage to return the stored field. Because the constructor gives
         * super the same string, both report the same text unless code in this package reassigns
         * the package-private field.
         */
        public String getMessage()
        {
            return message;
        }

        /**
         * Compare the result with the Status_ constants rather than with literal numbers, because
         * those constants take their values from SPPjni at class initialisation.
         */
        public int getStatus()
        {
            return status;
        }
    }

    /**
     * Owns the native handle for one named key. A Key is constructed, which tries the load, then
     * passed to the operation wrappers, which read the handle through getHandle, and finally
     * released by destroy, or by finalize if destroy was never called. The handle field is null
     * whenever the key is unusable, and getHandle depends on that.
     */
    public static class Key
    {
        /**
         * A failed load clears the handle, so the key counts as not loaded and getHandle throws
         * before any native call.
         */
        public Key(String name)
        {
            // loadKey reaches SPPjni through getHandleArray, which allocates the one-element array
            // before the native call, so native code always receives a non-null array. The field
            // initializer below runs before this constructor body, so it cannot wipe out what
            // loadKey set. The status itself is not kept; a caller learns of a failed load only
            // when getHandle throws.
            if (loadKey(name, this) != Status_OK)
                handle = null;
        }

        /**
         * Either null, meaning not loaded or already destroyed, or a one-element array. After a
         * successful load, slot 0 holds the value that getHandle returns and that every wrapper
         * passes to SPPjni.
         */
        long[] handle = null;

        /**
         * Repeat calls do nothing, because the null check skips the native release once handle has
         * been cleared. The check must come first because destroyKey reads the handle through
         * getHandle, which would throw on a null array.
         */
        public void destroy()
        {
            if (handle != null) {
                destroyKey(this);
                // Clearing after the release means that later wrapper calls with this Key fail
                // with IllegalArgumentException rather than passing a released handle to native
                // code.
                handle = null;
            }
        }

        /**
         * Runs destroy if the garbage collector finalizes this object, so a Key dropped without
         * destroy may still release its native handle, though at no predictable time. After an
         * explicit destroy this does nothing.
         */
        public void finalize()
        {
            destroy();
        }

        /**
         * Every wrapper below calls this on each Key argument before it reaches SPPjni. An
         * unloaded or destroyed key therefore raises IllegalArgumentException with no native call
         * made, and a null Key reference raises NullPointerException instead.
         */
        long getHandle()
        {
            if (handle != null)
                return handle[0];
            else
                throw new IllegalArgumentException(
                  "An SPP Key must be loaded before use");
        }

        /**
         * Lazily creates the array that loadKey hands to native code. If an array already exists
         * it is reused rather than replaced, so calling loadKey again on the same Key passes the
         * same array.
         */
        long[] getHandleArray()
        {
            if (handle == null)
                handle = new long[1];
            return handle;
        }
    };

    /**
     * Holds a value measured in 4-bit digits, stored two per byte with the high nybble first;
     * nybble_count says how many digits are meaningful. This lets an odd-length value live in
     * whole bytes: a 19-digit value fits in 10 bytes with count 19.
     */
    public static class NybbleBlock
    {
        byte[] bytes;
        int nybble_count;

        public NybbleBlock()
        {
            // Empty block: null bytes and count 0, which passes the constructor check; toString
            // returns an empty string.
            this(null, 0);
        }

        public NybbleBlock(byte[] bytes, int nybble_count)
        {
            // The count must fit in the array. With 3 bytes, any count up to 6 is accepted and 7
            // throws. A null array is accepted only with count 0.
            if ((bytes == null && nybble_count != 0) ||
                (bytes != null && nybble_count > (bytes.length*2)))
                throw new IllegalArgumentException(
                  "Implausible nybble count.");

            // The array is stored, not copied, so later changes the caller makes to it show
            // through getBytes and toString.
            this.bytes = bytes;
            this.nybble_count =  nybble_count;
        }

        /**
         * Returns the stored array itself, so callers share it with this block.
         */
        public byte[] getBytes() { return bytes; }
        public int getNybbleCount() { return nybble_count; }

        public String toString()
        {
            // Capacity is two characters per byte, which matches the final length exactly because
            // the loop always appends two characters per byte.
            StringBuffer s = new StringBuffer(bytes == null ? 0 : bytes.length*2);
            if (bytes != null) {
                for (int i = 0; i < bytes.length; i++) {
                    char c1 = '0', c2 = '0';
                    // The high nybble of byte i is digit 2i, which is meaningful when i is less
                    // than ceil(count/2). Example: bytes {0x12, 0x34} with count 3. At i=0,
                    // (3+1)/2=2>0 gives '1' and 3/2=1>0 gives '2'. At i=1, 2>1 gives '3' but 1>1
                    // fails, so the low digit stays '0'. The result is "1230".
                    if (((nybble_count + 1) / 2) > i)
                        c1 = Character.forDigit(((bytes[i] >> 4) & 0xf), 16);
                    // The low nybble of byte i is digit 2i+1, which is meaningful when i is less
                    // than floor(count/2). With an even count, both halves of each covered byte
                    // print.
                    if ((nybble_count / 2) > i)
                        c2 = Character.forDigit((bytes[i] & 0xf), 16);
                    // Digits past nybble_count are written as '0' rather than left out, so the
                    // string is always 2 * bytes.length characters and the count is not
                    // recoverable from it.
                    s.append(c1);
                    s.append(c2);
                }
            }
            return s.toString();
        }
    };

    /**
     * Plain byte container with no digit count; toString renders every nybble of every byte.
     * Several wrappers take it where the native call receives the block object itself rather than
     * a bare array.
     */
    public static class ByteBlock
    {
        byte[] bytes;

        public ByteBlock() { this(null); }
        /**
         * Stores the caller's array reference as given. A null array is allowed and yields an
         * empty toString.
         */
        public ByteBlock(byte[] bytes) { this.bytes = bytes; }
        public byte[] getBytes() { return bytes; }

        public String toString()
        {
            StringBuffer s = new StringBuffer(bytes == null ? 0 : bytes.length*2);
            if (bytes != null) {
                for (int i = 0; i < bytes.length; i++) {
                    // High nybble then low nybble of each byte, each masked to 0..15 and rendered
                    // in lowercase. For example, {0x0F, 0xAB} becomes "0fab".
                    s.append(Character.forDigit(((bytes[i] >> 4) & 0xf), 16));
                    s.append(Character.forDigit((bytes[i] & 0xf), 16));
                }
            }
            return s.toString();
        }
    };

    /*
     * Public Status codes constants
     */
       
    public final static int Status_OK = SPPjni.get_Status_OK();
    /**
     * Like Status_OK above, each code comes from a native getter during class initialisation, in
     * declaration order. If any getter throws, initialising SPP fails with
     * ExceptionInInitializerError, and every later use of the class then fails.
     */
    public final static int Status_UnknownCommand = SPPjni.get_Status_UnknownCommand();
    public final static int Status_NotYetImplemented = SPPjni.get_Status_NotYetImplemented();
    public final static int Status_Malformed = SPPjni.get_Status_Malformed();
    public final static int Status_UnknownID = SPPjni.get_Status_UnknownID();
    public final static int Status_AccessDenied = SPPjni.get_Status_AccessDenied();
    public final static int Status_ObjectInUse = SPPjni.get_Status_ObjectInUse();
    public final static int Status_UseLimitExceeded = SPPjni.get_Status_UseLimitExceeded();
    public final static int Status_TimeLimitExceeded = SPPjni.get_Status_TimeLimitExceeded();
    public final static int Status_BadCertKeyHash = SPPjni.get_Status_BadCertKeyHash();
    public final static int Status_BadCertSignature = SPPjni.get_Status_BadCertSignature();
    public final static int Status_VerifyFailed = SPPjni.get_Status_VerifyFailed();
    public final static int Status_TypeMismatch = SPPjni.get_Status_TypeMismatch();
    public final static int Status_BadShareState = SPPjni.get_Status_BadShareState();
    public final static int Status_BadTokenData = SPPjni.get_Status_BadTokenData();
    public final static int Status_NoMemory = SPPjni.get_Status_NoMemory();
    public final static int Status_Failed = SPPjni.get_Status_Failed();
    public final static int Status_UnknownParameter = SPPjni.get_Status_UnknownParameter();
    public final static int Status_UnknownFlag = SPPjni.get_Status_UnknownFlag();
    public final static int Status_BlobTypeUnknown = SPPjni.get_Status_BlobTypeUnknown();
    public final static int Status_BufferFull = SPPjni.get_Status_BufferFull();
    public final static int Status_UnitReset = SPPjni.get_Status_UnitReset();
    public final static int Status_ClientUnknown = SPPjni.get_Status_ClientUnknown();
    public final static int Status_CrossModule = SPPjni.get_Status_CrossModule();
    public final static int Status_InvalidParameter = SPPjni.get_Status_InvalidParameter();
    public final static int Status_InvalidState = SPPjni.get_Status_InvalidState();
    public final static int Status_InvalidModule = SPPjni.get_Status_InvalidModule();
    public final static int Status_TokenAssemblyFailed = SPPjni.get_Status_TokenAssemblyFailed();
    public final static int Status_UnknownKM = SPPjni.get_Status_UnknownKM();
    public final static int Status_LogTokenNotPresent = SPPjni.get_Status_LogTokenNotPresent();
    public final static int Status_InvalidMonitorMultiple = SPPjni.get_Status_InvalidMonitorMultiple();
    public final static int Status_DecryptFailed = SPPjni.get_Status_DecryptFailed();
    public final static int Status_WriteProtected = SPPjni.get_Status_WriteProtected();
    public final static int Status_OutOfRange = SPPjni.get_Status_OutOfRange();
    public final static int Status_PrivilegedCommand = SPPjni.get_Status_PrivilegedCommand();
    public final static int Status_UnknownSlot = SPPjni.get_Status_UnknownSlot();
    public final static int Status_UnknownKeyHash = SPPjni.get_Status_UnknownKeyHash();
    public final static int Status_TokenAuthFailed = SPPjni.get_Status_TokenAuthFailed();
    public final static int Status_UnknownMechanism = SPPjni.get_Status_UnknownMechanism();
    public final static int Status_NoSpaceOnToken = SPPjni.get_Status_NoSpaceOnToken();
    public final static int Status_TokenNotFormatted = SPPjni.get_Status_TokenNotFormatted();
    public final static int Status_UnknownTokenType = SPPjni.get_Status_UnknownTokenType();
    public final static int Status_TokenIOError = SPPjni.get_Status_TokenIOError();
    public final static int Status_EncryptFailed = SPPjni.get_Status_EncryptFailed();
    public final static int Status_InvalidACL = SPPjni.get_Status_InvalidACL();
    public final static int Status_MetaDataProtection = SPPjni.get_Status_MetaDataProtection();
    public final static int Status_PhysTokenNotPresent = SPPjni.get_Status_PhysTokenNotPresent();
    public final static int Status_MechanismNotExpected = SPPjni.get_Status_MechanismNotExpected();
    public final static int Status_UnknownDefault = SPPjni.get_Status_UnknownDefault();
    public final static int Status_AttemptedDowngrade = SPPjni.get_Status_AttemptedDowngrade();
    public final static int Status_SlotFull = SPPjni.get_Status_SlotFull();
    public final static int Status_UnknownChallenge = SPPjni.get_Status_UnknownChallenge();
    public final static int Status_AsynchNotification = SPPjni.get_Status_AsynchNotification();
    public final static int Status_InvalidData = SPPjni.get_Status_InvalidData();
    public final static int Status_HardwareFailed = SPPjni.get_Status_HardwareFailed();
    public final static int Status_ServerNotRunning = SPPjni.get_Status_ServerNotRunning();
    public final static int Status_OSErrorErrno = SPPjni.get_Status_OSErrorErrno();
    public final static int Status_TransactionNotFound = SPPjni.get_Status_TransactionNotFound();
    public final static int Status_TransactionNotYetComplete = SPPjni.get_Status_TransactionNotYetComplete();
    public final static int Status_ServerConnectionLost = SPPjni.get_Status_ServerConnectionLost();
    public final static int Status_ServerFailed = SPPjni.get_Status_ServerFailed();
    public final static int Status_StrictFIPS140 = SPPjni.get_Status_StrictFIPS140();
    public final static int Status_UnknownStatus = SPPjni.get_Status_UnknownStatus();
    public final static int Status_Cancelled = SPPjni.get_Status_Cancelled();
    public final static int Status_UnsupportedChannelType = SPPjni.get_Status_UnsupportedChannelType();
    public final static int Status_ArithmeticError = SPPjni.get_Status_ArithmeticError();
    public final static int Status_OpStackOverflow = SPPjni.get_Status_OpStackOverflow();
    public final static int Status_OpStackUnderflow = SPPjni.get_Status_OpStackUnderflow();
    public final static int Status_NegativeResult = SPPjni.get_Status_NegativeResult();
    public final static int Status_HostDataInvalid = SPPjni.get_Status_HostDataInvalid();
    public final static int Status_HostDataAccessFailed = SPPjni.get_Status_HostDataAccessFailed();
    public final static int Status_NoUpcall = SPPjni.get_Status_NoUpcall();
    public final static int Status_NotAvailable = SPPjni.get_Status_NotAvailable();
    public final static int Status_MalformedCertificate = SPPjni.get_Status_MalformedCertificate();
    public final static int Status_InvalidCertificate = SPPjni.get_Status_InvalidCertificate();
    public final static int Status_ObjectNotReady = SPPjni.get_Status_ObjectNotReady();
    public final static int Status_BadMachineImage = SPPjni.get_Status_BadMachineImage();
    public final static int Status_BadWorldImage = SPPjni.get_Status_BadWorldImage();
    public final static int Status_SEEWorldFailed = SPPjni.get_Status_SEEWorldFailed();
    public final static int Status_SoftwareFailed = SPPjni.get_Status_SoftwareFailed();
    public final static int Status_NoHostMemory = SPPjni.get_Status_NoHostMemory();
    public final static int Status_NoModuleMemory = SPPjni.get_Status_NoModuleMemory();
    public final static int Status_IncorrectToken = SPPjni.get_Status_IncorrectToken();
    public final static int Status_OperationFailed = SPPjni.get_Status_OperationFailed();
    public final static int Status_HostDataAccessDenied = SPPjni.get_Status_HostDataAccessDenied();
    public final static int Status_InvalidMergedKey = SPPjni.get_Status_InvalidMergedKey();
    public final static int Status_AlreadyExists = SPPjni.get_Status_AlreadyExists();
    public final static int Status_ReadOnly = SPPjni.get_Status_ReadOnly();
    public final static int Status_RemoteServerFailed = SPPjni.get_Status_RemoteServerFailed();
    public final static int Status_SlotUnconnected = SPPjni.get_Status_SlotUnconnected();
    public final static int Status_NSTBadMessage = SPPjni.get_Status_NSTBadMessage();
    public final static int Status_nCErrno = SPPjni.get_Status_nCErrno();
    public final static int Status_ImpathNotReady = SPPjni.get_Status_ImpathNotReady();
    public final static int Status_ImpathTimeLimitExceeded = SPPjni.get_Status_ImpathTimeLimitExceeded();
    public final static int Status_ImpathDataLimitExceeded = SPPjni.get_Status_ImpathDataLimitExceeded();
    public final static int Status_ImpathReplay = SPPjni.get_Status_ImpathReplay();
    public final static int Status_ImpathMsgTypeMismatch = SPPjni.get_Status_ImpathMsgTypeMismatch();
    public final static int Status_NoKXGroup = SPPjni.get_Status_NoKXGroup();
    public final static int Status_ServerAccessDenied = SPPjni.get_Status_ServerAccessDenied();
    public final static int Status_InProgress = SPPjni.get_Status_InProgress();
    public final static int Status_InvalidRM = SPPjni.get_Status_InvalidRM();
    public final static int Status_InvalidSlot = SPPjni.get_Status_InvalidSlot();
    public final static int Status_UnknownPermID = SPPjni.get_Status_UnknownPermID();
    public final static int Status_ForeignTokenLocked = SPPjni.get_Status_ForeignTokenLocked();
    public final static int Status_OperationTimeout = SPPjni.get_Status_OperationTimeout();
    public final static int Status_SSLUnexpectedMessage = SPPjni.get_Status_SSLUnexpectedMessage();
    public final static int Status_SSLBadRecordMac = SPPjni.get_Status_SSLBadRecordMac();
    public final static int Status_SSLDecryptionFailed = SPPjni.get_Status_SSLDecryptionFailed();
    public final static int Status_SSLRecordOverFlow = SPPjni.get_Status_SSLRecordOverFlow();
    public final static int Status_SSLDecompressionFailure = SPPjni.get_Status_SSLDecompressionFailure();
    public final static int Status_SSLHandshakeFailure = SPPjni.get_Status_SSLHandshakeFailure();
    public final static int Status_SSLNoCertificate = SPPjni.get_Status_SSLNoCertificate();
    public final static int Status_SSLBadCertificate = SPPjni.get_Status_SSLBadCertificate();
    public final static int Status_SSLUnsupportedCertificate = SPPjni.get_Status_SSLUnsupportedCertificate();
    public final static int Status_SSLCertificateRevoked = SPPjni.get_Status_SSLCertificateRevoked();
    public final static int Status_SSLCertificateExpired = SPPjni.get_Status_SSLCertificateExpired();
    public final static int Status_SSLCertificateUnknown = SPPjni.get_Status_SSLCertificateUnknown();
    public final static int Status_SSLIllegalParameter = SPPjni.get_Status_SSLIllegalParameter();
    public final static int Status_SSLUnknownCA = SPPjni.get_Status_SSLUnknownCA();
    public final static int Status_SSLAccessDenied = SPPjni.get_Status_SSLAccessDenied();
    public final static int Status_SSLDecodeError = SPPjni.get_Status_SSLDecodeError();
    public final static int Status_SSLDecryptError = SPPjni.get_Status_SSLDecryptError();
    public final static int Status_SSLExportRestriction = SPPjni.get_Status_SSLExportRestriction();
    public final static int Status_SSLProtocolVersion = SPPjni.get_Status_SSLProtocolVersion();
    public final static int Status_SSLInsufficientSecurity = SPPjni.get_Status_SSLInsufficientSecurity();
    public final static int Status_SSLInternalError = SPPjni.get_Status_SSLInternalError();
    public final static int Status_SSLUserCanceled = SPPjni.get_Status_SSLUserCanceled();
    public final static int Status_SSLNoRenogotiation = SPPjni.get_Status_SSLNoRenogotiation();
    public final static int Status_UnknownKey = SPPjni.get_Status_UnknownKey();
    public final static int Status_UserCancelled = SPPjni.get_Status_UserCancelled();
    public final static int Status_KeyNotLoaded = SPPjni.get_Status_KeyNotLoaded();
    public final static int Status_HostUnknownKeyType = SPPjni.get_Status_HostUnknownKeyType();
    public final static int Status_IncorrectRepositoryName = SPPjni.get_Status_IncorrectRepositoryName();
    public final static int Status_NoUsableModules = SPPjni.get_Status_NoUsableModules();
    public final static int Status_InvalidHostDataIdentifier = SPPjni.get_Status_InvalidHostDataIdentifier();
    public final static int Status_WorldUnusable = SPPjni.get_Status_WorldUnusable();
    public final static int Status_MalformedPassphrase = SPPjni.get_Status_MalformedPassphrase();
    public final static int Status_UnknownFileDevice = SPPjni.get_Status_UnknownFileDevice();
    public final static int Status_TooManyLinks = SPPjni.get_Status_TooManyLinks();
    public final static int Status_UseLimitsUnavailable = SPPjni.get_Status_UseLimitsUnavailable();
    public final static int Status_Busy = SPPjni.get_Status_Busy();
    public final static int Status_SecurityWorldFeatureDisabled = SPPjni.get_Status_SecurityWorldFeatureDisabled();
    public final static int Status_ModuleNotUsable = SPPjni.get_Status_ModuleNotUsable();
    public final static int Status_InappropriateObject = SPPjni.get_Status_InappropriateObject();

    /**
     * The log categories are fixed in Java, not fetched from native code. Each is a distinct
     * single bit, so they combine with OR; LOGCAT_ERROR | LOGCAT_WARN is 3.
     */
    public final static int LOGCAT_ERROR = 1;
    public final static int LOGCAT_WARN = 2;
    public final static int LOGCAT_INFO = 4;
    public final static int LOGCAT_DEBUG = 8;
    public final static int LOGCAT_SYSERROR = 16;
    public final static int LOGCAT_SYSWARN = 32;
    public final static int LOGCAT_SYSINFO = 64;
    public final static int LOGCAT_SYSDEBUG = 128;
    /**
     * The sum of all eight category bits: 1+2+4+8+16+32+64+128 = 255.
     */
    public final static int LOGCAT_ALL = 255;

    /**
     * From here on, each group of constants, up to the chip schemes, is read from SPPjni in the
     * same way as the status codes, so the numbers are not fixed in Java and must be used by name.
     */
    public final static int PINBlockFormat_None = SPPjni.get_PINBlockFormat_None();
    public final static int PINBlockFormat_ANSIx98f0 = SPPjni.get_PINBlockFormat_ANSIx98f0();

    public final static int CSEEOp_AcquirePIN = SPPjni.get_CSEEOp_AcquirePIN();
    public final static int CSEEOp_GenerateDynamicCVC = SPPjni.get_CSEEOp_GenerateDynamicCVC();
    public final static int CSEEOp_VerifyACMChip = SPPjni.get_CSEEOp_VerifyACMChip();
    public final static int CSEEOp_ClientLogIn = SPPjni.get_CSEEOp_ClientLogIn();
    public final static int CSEEOp_ClientLogOut = SPPjni.get_CSEEOp_ClientLogOut();
    public final static int CSEEOp_InjectCustomCert = SPPjni.get_CSEEOp_InjectCustomCert();

    /**
     * Key role values supplied by native getters, like the groups around them.
     */
    public final static int KeyRole_ERROR = SPPjni.get_KeyRole_ERROR();
    public final static int KeyRole_CVKM = SPPjni.get_KeyRole_CVKM();
    public final static int KeyRole_CVK = SPPjni.get_KeyRole_CVK();
    public final static int KeyRole_PVK = SPPjni.get_KeyRole_PVK();
    public final static int KeyRole_TPK = SPPjni.get_KeyRole_TPK();
    public final static int KeyRole_LMKU = SPPjni.get_KeyRole_LMKU();
    public final static int KeyRole_ZMK = SPPjni.get_KeyRole_ZMK();
    public final static int KeyRole_ZPK = SPPjni.get_KeyRole_ZPK();
    public final static int KeyRole_IMKSMI = SPPjni.get_KeyRole_IMKSMI();
    public final static int KeyRole_IMKIDN = SPPjni.get_KeyRole_IMKIDN();
    public final static int KeyRole_IMKACU = SPPjni.get_KeyRole_IMKACU();
    public final static int KeyRole_IMKDAC = SPPjni.get_KeyRole_IMKDAC();
    public final static int KeyRole_IMKSMC = SPPjni.get_KeyRole_IMKSMC();
    public final static int KeyRole_HMAC = SPPjni.get_KeyRole_HMAC();
    public final static int KeyRole_Unrestricted = SPPjni.get_KeyRole_Unrestricted();
    public final static int KeyRole_LMKR = SPPjni.get_KeyRole_LMKR();
    public final static int KeyRole_CVKMA = SPPjni.get_KeyRole_CVKMA();
    public final static int KeyRole_CVKMB = SPPjni.get_KeyRole_CVKMB();
    public final static int KeyRole_CVKA = SPPjni.get_KeyRole_CVKA();
    public final static int KeyRole_CVKB = SPPjni.get_KeyRole_CVKB();
    public final static int KeyRole_PVKP = SPPjni.get_KeyRole_PVKP();
    public final static int KeyRole_PVKO = SPPjni.get_KeyRole_PVKO();
    public final static int KeyRole_AWK = SPPjni.get_KeyRole_AWK();
    public final static int KeyRole_IMKCVC = SPPjni.get_KeyRole_IMKCVC();
    public final static int KeyRole_IMKAC2 = SPPjni.get_KeyRole_IMKAC2();
    public final static int KeyRole_IMKAC4 = SPPjni.get_KeyRole_IMKAC4();
    public final static int KeyRole_IMKAC2R = SPPjni.get_KeyRole_IMKAC2R();
    public final static int KeyRole_IMKAC4R = SPPjni.get_KeyRole_IMKAC4R();

    public final static int ImportType_Components = SPPjni.get_ImportType_Components();
    public final static int ImportType_Wrapped = SPPjni.get_ImportType_Wrapped();
    public final static int ImportType_New = SPPjni.get_ImportType_New();

    public final static int CheckValueFormat_None = SPPjni.get_CheckValueFormat_None();
    public final static int CheckValueFormat_Zero = SPPjni.get_CheckValueFormat_Zero();
    public final static int CheckValueFormat_Self = SPPjni.get_CheckValueFormat_Self();

    public final static int CustomCertType_PartB = SPPjni.get_CustomCertType_PartB();
    public final static int CustomCertType__Max = SPPjni.get_CustomCertType__Max();

    public final static int ACChipScheme_Mchip21 = SPPjni.get_ACChipScheme_Mchip21();
    public final static int ACChipScheme_Ukis = SPPjni.get_ACChipScheme_Ukis();
    public final static int ACChipScheme_Mchip4 = SPPjni.get_ACChipScheme_Mchip4();
    public final static int ACChipScheme_Mchip4Reduced = SPPjni.get_ACChipScheme_Mchip4Reduced();
    public final static int ACChipScheme_Mchip21Reduced = SPPjni.get_ACChipScheme_Mchip21Reduced();

    public final static int SMCChipScheme_Mchip21 = SPPjni.get_SMCChipScheme_Mchip21();
    public final static int SMCChipScheme_Mchip3x = SPPjni.get_SMCChipScheme_Mchip3x();

    public final static int ARPCChipScheme_Ukis = SPPjni.get_ARPCChipScheme_Ukis();
    public final static int ARPCChipScheme_Mchip4 = SPPjni.get_ARPCChipScheme_Mchip4();

    public final static int SMIChipScheme_Ukis = SPPjni.get_SMIChipScheme_Ukis();
    public final static int SMIChipScheme_Mchip21 = SPPjni.get_SMIChipScheme_Mchip21();
    public final static int SMIChipScheme_Mchip3x = SPPjni.get_SMIChipScheme_Mchip3x();

    /**
     * Unlike its neighbours, this flag is a Java literal rather than a value fetched from SPPjni.
     */
    public final static int PayshieldUD_flags_AcquirePIN = 4194304;

    // Native wrapped functions

    public static int init(String name, int log_filter, int log_verbose)
    {
        // Passes the name and both log settings through unchanged and returns the native status
        // for the caller to check against Status_OK.
        return SPPjni.init(name, log_filter, log_verbose);
    }

    public static int shutdown()
    {
        // Returns the native status unchanged; nothing on the Java side is reset, so Key objects
        // keep their handle fields.
        return SPPjni.shutdown();
    }

    public static int strStatus(StringBuffer message, int status)
    {
        // Passes the caller's StringBuffer and the status code to native code together and returns
        // the status of that call itself, which is separate from the code being described.
        return SPPjni.strStatus(message, status);
    }

    public static String getLibVersion()
    {
        // Returns the string exactly as SPPjni supplies it.
        return SPPjni.getLibVersion();
    }

    public static int eraseKey(String name)
    {
        // Takes a key name rather than a Key, so it needs no loaded handle and takes no lock. It
        // changes no Key object; any Key already loaded for that name keeps its handle field.
        return SPPjni.eraseKey(name);
    }

    public static int isSecureInstallation()
    {
        // Reports its answer as an int status rather than a boolean, so compare it with the
        // constants instead of treating it as true or false.
        return SPPjni.isSecureInstallation();
    }

    public static void setLogLevel(long level)
    {
        // Takes a long level, unlike init, whose log arguments are ints; the value is passed
        // through without conversion or checks.
        SPPjni.setLogLevel(level);
    }

    public static void traceDebug()
    {
        // Forwards with no arguments and no result.
        SPPjni.traceDebug();
    }

    public static int generateCVC1(Key cvk, NybbleBlock PAN,
                                   NybbleBlock Expiry,
                                   NybbleBlock ServiceCode,
                                   NybbleBlock cvv1)
    {
        // The pattern shared by the key-based wrappers: getHandle runs first, so a destroyed or
        // never-loaded cvk throws IllegalArgumentException before native code is reached. The
        // NybbleBlock objects themselves, not their arrays, are passed on, and the native status
        // is returned as is.
        return SPPjni.generateCVC1(cvk.getHandle(), PAN, Expiry, ServiceCode, cvv1);
    }

    public static int generateCVC2(Key cvk, NybbleBlock PAN,
                                   NybbleBlock Expiry,
                                   NybbleBlock ServiceCode,
                                   NybbleBlock cvv2)
    {
        // Same argument order as generateCVC1; the trailing block is passed as cvv2 instead.
        return SPPjni.generateCVC2(cvk.getHandle(), PAN, Expiry, ServiceCode, cvv2);
    }

    public static int verifyCVC1(Key cvk, NybbleBlock PAN,
                                 NybbleBlock Expiry,
                                 NybbleBlock ServiceCode,
                                 NybbleBlock cvv1)
    {
        // The verify form takes the same four blocks as the generate form. Success or failure
        // comes back only as the status, compared with Status_OK or the other codes.
        return SPPjni.verifyCVC1(cvk.getHandle(), PAN, Expiry, ServiceCode, cvv1);
    }

    public static int verifyCVC2(Key cvk, NybbleBlock PAN,
                                 NybbleBlock Expiry,
                                 NybbleBlock ServiceCode,
                                 NybbleBlock cvv2)
    {
        // Mirrors verifyCVC1 with the cvv2 block in last place.
        return SPPjni.verifyCVC2(cvk.getHandle(), PAN, Expiry, ServiceCode, cvv2);
    }

    public static int generateCVV_v102(Key cvk,
                                       NybbleBlock PAN,
                                       NybbleBlock Expiry_CVV,
                                       byte ServiceCode_high,
                                       byte ServiceCode_middle,
                                       NybbleBlock cvv)
    {
        // Here PAN and the expiry are NybbleBlocks, while the service code is split into two
        // separate bytes, a high one and a middle one, which are passed through unchanged.
        return SPPjni.generateCVV_v102(cvk.getHandle(), PAN, Expiry_CVV,
                                       ServiceCode_high, ServiceCode_middle, cvv);
    }

    public static int generateCVV1(Key cvk,
                                   byte[] PAN,
                                   NybbleBlock Expiry,
                                   byte ServiceCode_high,
                                   byte ServiceCode_middle,
                                   NybbleBlock cvv1)
    {
        // Unlike the _v102 form, PAN is a bare byte array with no digit count, so native code
        // receives only its bytes and length.
        return SPPjni.generateCVV1(cvk.getHandle(), PAN, Expiry,
                                   ServiceCode_high, ServiceCode_middle, cvv1);
    }

    public static int generateCVV2(Key cvk,
                                   byte[] PAN,
                                   NybbleBlock Expiry,
                                   byte ServiceCode_high,
                                   byte ServiceCode_middle,
                                   NybbleBlock cvv2)
    {
        // Same arguments as generateCVV1; only the native entry point differs.
        return SPPjni.generateCVV2(cvk.getHandle(), PAN, Expiry,
                                   ServiceCode_high, ServiceCode_middle, cvv2);
    }

    public static int verifyCVV_v102(Key cvk,
                                     NybbleBlock PAN,
                                     NybbleBlock Expiry_CVV,
                                     byte ServiceCode_high,
                                     byte ServiceCode_middle,
                                     NybbleBlock cvv)
    {
        // Verify counterpart of generateCVV_v102, with the same argument layout and the cvv block
        // in last place.
        return SPPjni.verifyCVV_v102(cvk.getHandle(), PAN, Expiry_CVV,
                                     ServiceCode_high, ServiceCode_middle, cvv);
    }

    public static int verifyCVV1(Key cvk,
                                 byte[] PAN,
                                 NybbleBlock Expiry,
                                 byte ServiceCode_high,
                                 byte ServiceCode_middle,
                                 NybbleBlock cvv1)
    {
        // Verify counterpart of generateCVV1: PAN is again a bare byte array, not a NybbleBlock.
        return SPPjni.verifyCVV1(cvk.getHandle(), PAN, Expiry,
                                 ServiceCode_high, ServiceCode_middle, cvv1);
    }

    public static int verifyCVV2(Key cvk,
                                 byte[] PAN,
                                 NybbleBlock Expiry,
                                 byte ServiceCode_high,
                                 byte ServiceCode_middle,
                                 NybbleBlock cvv2)
    {
        // Verify counterpart of generateCVV2, with the same raw PAN array.
        return SPPjni.verifyCVV2(cvk.getHandle(), PAN, Expiry,
                                 ServiceCode_high, ServiceCode_middle, cvv2);
    }

    public static int generateDerivedPIN(int randomise,
                                         NybbleBlock PAN,
                                         NybbleBlock PIN,
                                         Key AWK,
                                         Key TPK,
                                         ByteBlock EncPIN,
                                         int PINType)
    {
        // Java evaluates arguments left to right, so AWK's handle is read before TPK's. If AWK is
        // unloaded, the exception names no key, and TPK is never checked.
        return SPPjni.generateDerivedPIN(randomise, PAN, PIN, AWK.getHandle(),
                                         TPK.getHandle(), EncPIN, PINType);
    }

    /**
     * Key generation holds the SPP class lock, as do importKey, the Ex variants, loadKey and
     * destroyKey, so at most one of these runs at a time. Other wrappers can still run during it.
     */
    public static synchronized int generateKey(String name,
                                               int flags,
                                               int algorithm,
                                               long opaque_data)
    {
        // The name and opaque_data are passed straight through; no Key object is created here, so
        // a generated key must be loaded with new Key(name) before the key-based wrappers can use
        // it.
        return SPPjni.generateKey(name, flags, algorithm, opaque_data);
    }

    public static synchronized int importKey(String name,
                                             int flags,
                                             byte[] key_hex)
    {
        // key_hex is passed as given, with no length or content checks on the Java side.
        return SPPjni.importKey(name, flags, key_hex);
    }

    public static synchronized int generateKeyEx(int flags,
                                                 String name,
                                                 int algorithm,
                                                 int flags2,
                                                 long opaque_data)
    {
        // Same locking as generateKey; note that flags comes before name here, the reverse of
        // generateKey.
        return SPPjni.generateKeyEx(flags, name, algorithm, flags2, opaque_data);
    }

    public static synchronized int importKeyEx(
                                int flags,
                                String name,
                                int flags2,
                                byte[] key_hex)
    {
        // Same locking and argument order as generateKeyEx: flags, then name, then a second flags
        // value.
        return SPPjni.importKeyEx(flags, name, flags2, key_hex);
    }

    public static int verifyIDN(Key AWK,
                                NybbleBlock left_block,
                                byte right_block_nibble,
                                byte[] right_block_id,
                                byte[] signature)
    {
        // AWK is the only Key argument; the right block is split into a single nibble byte and an
        // id array, passed along with the signature bytes unchanged.
        return SPPjni.verifyIDN(AWK.getHandle(), left_block, right_block_nibble,
                                right_block_id, signature);
    }

    public static int verifyPVV(Key OldAWK,
                                Key TPK,
                                byte[] EncPIN,
                                int PINType,
                                NybbleBlock PIN,
                                NybbleBlock PAN,
                                byte PVN)
    {
        // Two key handles are read, OldAWK first, before the encrypted PIN bytes, the PIN type and
        // the PVN byte go to native code.
        return SPPjni.verifyPVV(OldAWK.getHandle(), TPK.getHandle(), EncPIN,
                                PINType, PIN, PAN, PVN);
    }

    public static int verifyDAC(Key DAC_IMK,
                                NybbleBlock PAN,
                                byte PSN,
                                byte[] DAC)
    {
        // The PSN is a single byte and the DAC a bare array; only DAC_IMK is checked on the Java
        // side.
        return SPPjni.verifyDAC(DAC_IMK.getHandle(), PAN, PSN, DAC);
    }

    public static int verifyARQC_UKIS(NybbleBlock ICC_UDK_SK_MAC,
                                      NybbleBlock ICC_UDK_SK_ENC,
                                      NybbleBlock AC_Key,
                                      byte[] DataType,
                                      NybbleBlock ACSO_Class,
                                      NybbleBlock ACSO_Interp,
                                      byte AC_Crypto,
                                      byte[] ACC_Regs,
                                      byte[] Amount,
                                      byte[] ICC_TxnCnt,
                                      byte[] IAD,
                                      Key LMK,
                                      NybbleBlock UserData,
                                      byte UserDataLen,
                                      byte[] ARQC)
    {
        // LMK is the only Key here; the session-key parts and the AC key arrive as NybbleBlocks
        // and go to native code without a handle lookup.
        return SPPjni.verifyARQC_UKIS(ICC_UDK_SK_MAC, ICC_UDK_SK_ENC, AC_Key,
                                      DataType, ACSO_Class, ACSO_Interp,
                                      AC_Crypto, ACC_Regs, Amount, ICC_TxnCnt,
                                      IAD, LMK.getHandle(), UserData,
                                      UserDataLen, ARQC);
    }

    public static int SPP_VerifyARQC_MChip21(NybbleBlock ICC_UDK_SK_MAC,
                                             NybbleBlock ICC_UDK_SK_ENC,
                                             NybbleBlock AC_Key,
                                             byte[] DataType,
                                             NybbleBlock ACSO_Class,
                                             NybbleBlock ACSO_Interp,
                                             byte AC_Crypto,
                                             byte[] ACC_Regs,
                                             byte[] Amount,
                                             byte[] ICC_TxnCnt,
                                             byte[] IAD,
                                             Key LMK,
                                             NybbleBlock UserData,
                                             byte UserDataLen,
                                             byte[] ARQC)
    {
        // Takes the same parameters as verifyARQC_UKIS and differs only in the native entry point;
        // unlike most wrappers, its name keeps the SPP_ prefix.
        return SPPjni.SPP_VerifyARQC_MChip21(ICC_UDK_SK_MAC, ICC_UDK_SK_ENC,
                                             AC_Key, DataType, ACSO_Class,
                                             ACSO_Interp, AC_Crypto, ACC_Regs,
                                             Amount, ICC_TxnCnt, IAD,
                                             LMK.getHandle(), UserData,
                                             UserDataLen, ARQC);
    }

    public static int SPP_VerifyARQC_MChip4(NybbleBlock ICC_UDK_SK_MAC,
                                            NybbleBlock ICC_UDK_SK_ENC,
                                            NybbleBlock AC_Key,
                                            byte[] DataType,
                                            NybbleBlock ACSO_Class,
                                            NybbleBlock ACSO_Interp,
                                            byte AC_Crypto,
                                            byte[] ACC_Regs,
                                            byte[] Amount,
                                            byte[] ICC_TxnCnt,
                                            byte[] IAD,
                                            Key LMK,
                                            NybbleBlock UserData,
                                            byte UserDataLen,
                                            int EncodedIAD,
                                            int EncodedAT,
                                            byte[] ARQC)
    {
        // Extends the MChip21 form with the EncodedIAD and EncodedAT ints, inserted just before
        // the ARQC bytes.
        return SPPjni.SPP_VerifyARQC_MChip4(ICC_UDK_SK_MAC, ICC_UDK_SK_ENC,
                                            AC_Key, DataType, ACSO_Class,
                                            ACSO_Interp, AC_Crypto, ACC_Regs,
                                            Amount, ICC_TxnCnt, IAD,
                                            LMK.getHandle(), UserData,
                                            UserDataLen, EncodedIAD, EncodedAT,
                                            ARQC);
    }

    public static int changePVVPIN(NybbleBlock PAN,
                                   Key OldAWK,
                                   Key NewAWK,
                                   Key OldTPK,
                                   NybbleBlock PIN,
                                   NybbleBlock NewPVV,
                                   byte PVKI,
                                   byte PVN,
                                   byte[] OldEncPIN,
                                   int OldPINType,
                                   byte[] NewEncPIN,
                                   int NewPINType)
    {
        // Reads three handles in order: OldAWK, NewAWK, OldTPK. The first unloaded one throws, so
        // no native call happens unless all three are loaded.
        return SPPjni.changePVVPIN(PAN, OldAWK.getHandle(), NewAWK.getHandle(),
                                   OldTPK.getHandle(), PIN, NewPVV, PVKI, PVN,
                                   OldEncPIN, OldPINType, NewEncPIN, NewPINType);
    }

    public static int changeOffsetPIN(Key IBMPinGeneratingKey,
                                      Key AWK_old,
                                      NybbleBlock PAN,
                                      NybbleBlock PIN,
                                      byte[] PINDecTable,
                                      int OldEncPINType,
                                      byte[] PINValData,
                                      int NewEncPINType,
                                      NybbleBlock NewOffset)
    {
        // Both key handles are read before native code runs; the decimalisation table and
        // validation data are bare arrays passed unchanged.
        return SPPjni.changeOffsetPIN(IBMPinGeneratingKey.getHandle(),
                                      AWK_old.getHandle(), PAN, PIN,
                                      PINDecTable, OldEncPINType, PINValData,
                                      NewEncPINType, NewOffset);
    }

    public static int generateDynamicCVC(Key dCVK,
                                         NybbleBlock ATC,
                                         byte[] UDOL,
                                         NybbleBlock Key_Check_Value,
                                         NybbleBlock dCVC)
    {
        // The ATC, check value and dCVC travel as NybbleBlocks and the UDOL as a raw array; only
        // dCVK is checked for a handle.
        return SPPjni.generateDynamicCVC(dCVK.getHandle(), ATC, UDOL,
                                         Key_Check_Value, dCVC);
    }

    public static int verifyDynamicCVC(Key dCVK,
                                       NybbleBlock ATC,
                                       byte[] UDOL,
                                       NybbleBlock Key_Check_Value,
                                       NybbleBlock dCVC)
    {
        // Same arguments as generateDynamicCVC; the result is reported only through the returned
        // status.
        return SPPjni.verifyDynamicCVC(dCVK.getHandle(), ATC, UDOL,
                                       Key_Check_Value, dCVC);
    }

    public static int verifyOffsetPIN(Key IBMPinGeneratingKey,
                                      Key AWK,
                                      byte[] TPK,
                                      int EncPINType,
                                      NybbleBlock PAN,
                                      NybbleBlock Offset)
    {
        // Here TPK is a raw byte array, not a Key, so it skips the handle check that the two
        // preceding Key arguments go through.
        return SPPjni.verifyOffsetPIN(IBMPinGeneratingKey.getHandle(),
                                      AWK.getHandle(), TPK, EncPINType, PAN,
                                      Offset);
    }

    public static int generateRandomPIN(int PINLength,
                                        Key PinGeneratingKey,
                                        ByteBlock EncryptedPIN,
                                        int PINType,
                                        NybbleBlock PAN,
                                        Key TPK,
                                        byte PINBlockFormat,
                                        NybbleBlock ClearPIN)
    {
        // PINLength and the format byte are passed unchanged. The PIN-generating key is checked
        // before TPK, and both must be loaded.
        return SPPjni.generateRandomPIN(PINLength, PinGeneratingKey.getHandle(),
                                        EncryptedPIN, PINType, PAN,
                                        TPK.getHandle(), PINBlockFormat,
                                        ClearPIN);
    }

    public static int generateSMI_UKIS(byte[] ICC_PIN_Enc_Key_Left,
                                       byte[] ICC_PIN_Enc_Key_Right,
                                       byte[] Data_Type,
                                       byte[] ATC,
                                       byte[] PANS,
                                       Key LMK,
                                       NybbleBlock UserData,
                                       byte UserDataLen,
                                       ByteBlock SMIOut)
    {
        // Both PIN encryption key halves arrive as raw arrays; LMK is the only handle looked up.
        // SMIOut is handed over as a ByteBlock object.
        return SPPjni.generateSMI_UKIS(ICC_PIN_Enc_Key_Left,
                                       ICC_PIN_Enc_Key_Right, Data_Type, ATC,
                                       PANS, LMK.getHandle(), UserData,
                                       UserDataLen, SMIOut);
    }

    public static int generateARPC_UKIS(byte[] ICC_UDK_SK_MAC_Left,
                                        byte[] ICC_UDK_SK_MAC_Right,
                                        Key LMK,
                                        NybbleBlock UserData,
                                        byte UserDataLen,
                                        ByteBlock ARPCOut)
    {
        // Takes the same left and right MAC key halves and LMK as the SMI call, and hands over
        // ARPCOut as a ByteBlock.
        return SPPjni.generateARPC_UKIS(ICC_UDK_SK_MAC_Left,
                                        ICC_UDK_SK_MAC_Right, LMK.getHandle(),
                                        UserData, UserDataLen, ARPCOut);
    }

    public static int generateARPC_Mchip21(byte[] ICC_UDK_SK_MAC_Left,
                                           byte[] ICC_UDK_SK_MAC_Right,
                                           Key LMK,
                                           NybbleBlock UserData,
                                           byte UserDataLen,
                                           ByteBlock ARPCOut)
    {
        // Same parameters as generateARPC_UKIS; only the native entry point differs.
        return SPPjni.generateARPC_Mchip21(ICC_UDK_SK_MAC_Left,
                                           ICC_UDK_SK_MAC_Right,
                                           LMK.getHandle(), UserData,
                                           UserDataLen, ARPCOut);
    }

    public static int generateARPC_Mchip4(byte[] ICC_UDK_SK_MAC_Left,
                                          byte[] ICC_UDK_SK_MAC_Right,
                                          Key LMK,
                                          NybbleBlock UserData,
                                          byte UserDataLen,
                                          byte[] ARPCMethod,
                                          int EncodedIAD,
                                          int EncodedAT,
                                          ByteBlock ARPCOut)
    {
        // Adds the ARPC method bytes and the two encoded ints to the Mchip21 form, ahead of
        // ARPCOut.
        return SPPjni.generateARPC_Mchip4(ICC_UDK_SK_MAC_Left,
                                          ICC_UDK_SK_MAC_Right,
                                          LMK.getHandle(), UserData,
                                          UserDataLen, ARPCMethod, EncodedIAD,
                                          EncodedAT, ARPCOut);
    }

    public static int translatePIN(Key ZPK,
                                   Key TPK,
                                   byte[] InputPINBlock,
                                   ByteBlock OutputPINBlock)
    {
        // ZPK's handle is read before TPK's; the input PIN block is a raw array, while the output
        // goes over as a ByteBlock object.
        return SPPjni.translatePIN(ZPK.getHandle(), TPK.getHandle(),
                                   InputPINBlock, OutputPINBlock);
    }

    /**
     * Holds the SPP class lock during the native load. getHandleArray runs inside the lock, so two
     * Keys loading at once never overlap in SPPjni.loadKey.
     */
    static synchronized int loadKey(String name, Key key)
    {
        return SPPjni.loadKey(name, key.getHandleArray());
    }

    static synchronized void destroyKey(Key key)
    {
        // Called only after destroy has confirmed that handle is non-null, so getHandle cannot
        // throw here. The lock keeps the release from overlapping loads and key generation.
        SPPjni.destroyKey(key.getHandle());
    }
}
