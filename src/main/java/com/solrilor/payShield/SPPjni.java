/*
 * Declares every entry point into the native library. Most operations return an int and take
 * mutable arguments (arrays, a StringBuffer, SPP block objects) through which native code can hand
 * data back. The remaining methods are getters, each of which asks the library for one enumerated
 * int. A last group allocates, reads, writes and frees the record behind SPP_Unused. Nothing in
 * Java enforces an order of calls, such as init before the other operations.
 */
package com.solrilor.payShield;

/**
 * Binds Java to the sppjni native library. The class is package-private, so only code in
 * com.solrilor.payShield can reach these methods despite their public modifier. It holds no state:
 * every method is static native and runs in the library. Native objects cross as long addresses,
 * text as String and buffers as byte[].
 */
class SPPjni {
    /**
     * Unless the library registers methods itself, the JVM links each one on first call by a
     * symbol built from package, class and method name. An underscore in the Java name becomes _1,
     * so get_Status_OK is looked up as Java_com_solrilor_payShield_SPPjni_get_1Status_1OK. Renaming
     * a method or moving the class breaks that link with UnsatisfiedLinkError at the call.
     * Changing a parameter type keeps the same short symbol, so nothing catches the mismatch.
     */
    public final static native void setLogLevel(long jarg1);

    /**
     * Takes and returns nothing, so any effect stays inside the library and the caller gets no
     * sign of success or failure.
     */
    public final static native void traceDebug();

    /**
     * The int result has no meaning on the Java side; its encoding is defined only in native code.
     */
    public final static native int isSecureInstallation();

    /**
     * A null String reaches native code as a null reference, and nothing here rejects it; how text
     * is converted to native characters depends on which JNI string call the library uses.
     */
    public final static native int init(String jarg1, int jarg2, int jarg3);

    /**
     * Takes no arguments, so it can act only on state held inside the library; this class keeps
     * none of its own to reset.
     */
    public final static native int shutdown();

    /**
     * StringBuffer is used because it is mutable: native code can change its contents in place,
     * and the caller reads the text after return, which an immutable String would not allow. The
     * int goes alongside by value.
     */
    public final static native int strStatus(StringBuffer jarg1, int jarg2);

    /**
     * Native code builds a new Java String for the result; a null reference returned from native
     * code arrives as a Java null, which nothing here checks.
     */
    public final static native String getLibVersion();

    /**
     * All numeric arguments are passed by value. The trailing long is 64 bits wide, and Java does
     * not check what it holds.
     */
    public final static native int generateKey(String jarg1, int jarg2, int jarg3, long jarg4);

    /**
     * No two methods here share a name, so the short symbol form described above is enough. Adding
     * an overload of any name would require native symbols in the long, signature-suffixed form.
     */
    public final static native int generateKeyEx(int jarg1, String jarg2, int jarg3, int jarg4, long jarg5);

    /**
     * A Java array is passed as a reference, so native code can store into the long[] and the
     * caller sees the new element values after return. A null or zero-length array leaves no slot
     * for that, and its length is not checked here.
     */
    public final static native int loadKey(String jarg1, long[] jarg2);

    /**
     * Returns void, so the caller cannot tell whether the long named anything. Passing the same
     * value again later is not prevented on the Java side.
     */
    public final static native void destroyKey(long jarg1);

    public final static native int eraseKey(String jarg1);

    /**
     * No separate length travels with the byte[]. Native code can learn its size only from the
     * array object itself.
     */
    public final static native int importKey(String jarg1, int jarg2, byte[] jarg3);

    public final static native int importKeyEx(int jarg1, String jarg2, int jarg3, byte[] jarg4);

    /**
     * Java byte is signed. A value such as 0xC0 must be written (byte) 0xC0 and reads as -64 in
     * Java (192 - 256), while the native side receives the same eight bits.
     */
    public final static native int generateRandomPIN(int jarg1, long jarg2, SPP.ByteBlock jarg3, int jarg4, SPP.NybbleBlock jarg5, long jarg6,
            byte jarg7, SPP.NybbleBlock jarg8);

    /**
     * SPP.NybbleBlock and SPP.ByteBlock arguments are object references, so native code can read
     * and set their fields. These signatures do not show whether a given block is input or output.
     */
    public final static native int generateDerivedPIN(int jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, long jarg4, long jarg5, SPP.ByteBlock jarg6,
            int jarg7);

    /**
     * The two leading longs are address-sized values. A value of 0, or one whose native object is
     * gone, passes through with no Java check.
     */
    public final static native int verifyPVV(long jarg1, long jarg2, byte[] jarg3, int jarg4, SPP.NybbleBlock jarg5, SPP.NybbleBlock jarg6, byte jarg7);

    public final static native int verifyOffsetPIN(long jarg1, long jarg2, byte[] jarg3, int jarg4, SPP.NybbleBlock jarg5, SPP.NybbleBlock jarg6);

    /**
     * From here to verifyCVV2, each generate method has a verify twin with an identical parameter
     * list (CVC1, CVC2, dynamic CVC, CVV1, CVV_v102, CVV2). Swapping the two names in a call
     * therefore still compiles and links.
     */
    public final static native int generateCVC1(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, SPP.NybbleBlock jarg4, SPP.NybbleBlock jarg5);

    public final static native int verifyCVC1(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, SPP.NybbleBlock jarg4, SPP.NybbleBlock jarg5);

    public final static native int generateCVC2(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, SPP.NybbleBlock jarg4, SPP.NybbleBlock jarg5);

    public final static native int verifyCVC2(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, SPP.NybbleBlock jarg4, SPP.NybbleBlock jarg5);

    public final static native int generateDynamicCVC(long jarg1, SPP.NybbleBlock jarg2, byte[] jarg3, SPP.NybbleBlock jarg4, SPP.NybbleBlock jarg5);

    public final static native int verifyDynamicCVC(long jarg1, SPP.NybbleBlock jarg2, byte[] jarg3, SPP.NybbleBlock jarg4, SPP.NybbleBlock jarg5);

    public final static native int generateCVV1(long jarg1, byte[] jarg2, SPP.NybbleBlock jarg3, byte jarg4, byte jarg5, SPP.NybbleBlock jarg6);

    public final static native int verifyCVV1(long jarg1, byte[] jarg2, SPP.NybbleBlock jarg3, byte jarg4, byte jarg5, SPP.NybbleBlock jarg6);

    public final static native int generateCVV_v102(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, byte jarg4, byte jarg5,
            SPP.NybbleBlock jarg6);

    public final static native int verifyCVV_v102(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, byte jarg4, byte jarg5, SPP.NybbleBlock jarg6);

    public final static native int generateCVV2(long jarg1, byte[] jarg2, SPP.NybbleBlock jarg3, byte jarg4, byte jarg5, SPP.NybbleBlock jarg6);

    public final static native int verifyCVV2(long jarg1, byte[] jarg2, SPP.NybbleBlock jarg3, byte jarg4, byte jarg5, SPP.NybbleBlock jarg6);

    /**
     * Java int is signed 32-bit, so no value above 2147483647 can be passed in this position.
     */
    public final static native int acquirePIN(long jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, int jarg4, SPP.ByteBlock jarg5);

    public final static native int verifyIDN(long jarg1, SPP.NybbleBlock jarg2, byte jarg3, byte[] jarg4, byte[] jarg5);

    /**
     * The five leading byte arrays carry no lengths beside them; each one's size is whatever the
     * caller allocated.
     */
    public final static native int generateSMI_UKIS(byte[] jarg1, byte[] jarg2, byte[] jarg3, byte[] jarg4, byte[] jarg5, long jarg6, SPP.NybbleBlock jarg7,
            byte jarg8, SPP.ByteBlock jarg9);

    public final static native int generateARPC_UKIS(byte[] jarg1, byte[] jarg2, long jarg3, SPP.NybbleBlock jarg4, byte jarg5, SPP.ByteBlock jarg6);

    /**
     * Java checks only the type at each position. Swapping two adjacent NybbleBlock or byte[]
     * arguments in these fifteen-parameter calls compiles and reaches native code unnoticed.
     */
    public final static native int verifyARQC_UKIS(SPP.NybbleBlock jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, byte[] jarg4, SPP.NybbleBlock jarg5,
            SPP.NybbleBlock jarg6, byte jarg7, byte[] jarg8, byte[] jarg9, byte[] jarg10, byte[] jarg11, long jarg12, SPP.NybbleBlock jarg13,
            byte jarg14, byte[] jarg15);

    /**
     * The parameter list matches verifyARQC_UKIS exactly. The SPP_ prefix becomes part of the
     * symbol: Java_com_solrilor_payShield_SPPjni_SPP_1VerifyARQC_1MChip21.
     */
    public final static native int SPP_VerifyARQC_MChip21(SPP.NybbleBlock jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, byte[] jarg4, SPP.NybbleBlock jarg5,
            SPP.NybbleBlock jarg6, byte jarg7, byte[] jarg8, byte[] jarg9, byte[] jarg10, byte[] jarg11, long jarg12, SPP.NybbleBlock jarg13,
            byte jarg14, byte[] jarg15);

    /**
     * Matches the MChip21 list through jarg14, then inserts two ints before the final byte[],
     * giving 17 parameters.
     */
    public final static native int SPP_VerifyARQC_MChip4(SPP.NybbleBlock jarg1, SPP.NybbleBlock jarg2, SPP.NybbleBlock jarg3, byte[] jarg4, SPP.NybbleBlock jarg5,
            SPP.NybbleBlock jarg6, byte jarg7, byte[] jarg8, byte[] jarg9, byte[] jarg10, byte[] jarg11, long jarg12, SPP.NybbleBlock jarg13,
            byte jarg14, int jarg15, int jarg16, byte[] jarg17);

    /**
     * Differs from generateARPC_Mchip21 and generateARPC_UKIS by an extra byte[] and two ints
     * before the final ByteBlock. JNI symbols are case-sensitive, so the native name must match
     * Mchip here and MChip in the verify calls exactly.
     */
    public final static native int generateARPC_Mchip4(byte[] jarg1, byte[] jarg2, long jarg3, SPP.NybbleBlock jarg4, byte jarg5, byte[] jarg6, int jarg7,
            int jarg8, SPP.ByteBlock jarg9);

    public final static native int generateARPC_Mchip21(byte[] jarg1, byte[] jarg2, long jarg3, SPP.NybbleBlock jarg4, byte jarg5, SPP.ByteBlock jarg6);

    public final static native int verifyDAC(long jarg1, SPP.NybbleBlock jarg2, byte jarg3, byte[] jarg4);

    public final static native int translatePIN(long jarg1, long jarg2, byte[] jarg3, SPP.ByteBlock jarg4);

    /**
     * Here and in changeOffsetPIN, each byte[] is followed by an int. The pairing is by position
     * only; nothing in Java ties that int to the length of the array before it.
     */
    public final static native int changePVVPIN(SPP.NybbleBlock jarg1, long jarg2, long jarg3, long jarg4, SPP.NybbleBlock jarg5, SPP.NybbleBlock jarg6,
            byte jarg7, byte jarg8, byte[] jarg9, int jarg10, byte[] jarg11, int jarg12);

    public final static native int changeOffsetPIN(long jarg1, long jarg2, SPP.NybbleBlock jarg3, SPP.NybbleBlock jarg4, byte[] jarg5, int jarg6,
            byte[] jarg7, int jarg8, SPP.NybbleBlock jarg9);

    /**
     * From here to get_Status_nCErrno, each getter makes a native call every time it runs. No
     * value is cached in Java, so each comparison costs a call unless the caller keeps the result.
     */
    public final static native int get_PINBlockFormat_None();

    public final static native int get_PINBlockFormat_ANSIx98f0();

    public final static native int get_CheckValueFormat_None();

    public final static native int get_CheckValueFormat_Self();

    public final static native int get_CheckValueFormat_Zero();

    /**
     * These numbers exist only in the library, so they cannot serve as switch case labels: a case
     * label must be a compile-time constant, and a native call's result is not.
     */
    public final static native int get_KeyRole_ERROR();

    public final static native int get_KeyRole_CVK();

    public final static native int get_KeyRole_PVK();

    public final static native int get_KeyRole_TPK();

    public final static native int get_KeyRole_ZPK();

    public final static native int get_KeyRole_ZMK();

    public final static native int get_KeyRole_AWK();

    public final static native int get_KeyRole_LMKR();

    public final static native int get_KeyRole_LMKU();

    public final static native int get_KeyRole_Unrestricted();

    public final static native int get_KeyRole_IMKCVC();

    public final static native int get_KeyRole_IMKIDN();

    public final static native int get_KeyRole_IMKAC4();

    public final static native int get_KeyRole_IMKAC2();

    public final static native int get_KeyRole_IMKAC4R();

    public final static native int get_KeyRole_IMKAC2R();

    public final static native int get_KeyRole_IMKDAC();

    public final static native int get_KeyRole_IMKSMI();

    public final static native int get_KeyRole_IMKSMC();

    public final static native int get_KeyRole_IMKACU();

    public final static native int get_KeyRole_PVKP();

    public final static native int get_KeyRole_PVKO();

    public final static native int get_KeyRole_CVKA();

    public final static native int get_KeyRole_CVKB();

    public final static native int get_KeyRole_HMAC();

    public final static native int get_KeyRole_CVKM();

    public final static native int get_KeyRole_CVKMA();

    public final static native int get_KeyRole_CVKMB();

    /**
     * The AC, ARPC, SMI and SMC scheme getters are declared interleaved rather than grouped by
     * family. Declaration order has no effect on linking or on the values returned.
     */
    public final static native int get_ACChipScheme_Mchip21Reduced();

    public final static native int get_ACChipScheme_Mchip4Reduced();

    public final static native int get_ARPCChipScheme_Mchip4();

    public final static native int get_ACChipScheme_Mchip4();

    public final static native int get_ARPCChipScheme_Ukis();

    public final static native int get_ACChipScheme_Ukis();

    public final static native int get_ACChipScheme_Mchip21();

    public final static native int get_SMIChipScheme_Mchip3x();

    public final static native int get_SMCChipScheme_Mchip3x();

    public final static native int get_SMIChipScheme_Mchip21();

    public final static native int get_SMCChipScheme_Mchip21();

    public final static native int get_SMIChipScheme_Ukis();

    /**
     * All these enumerations are plain int, so the type system does not keep an ImportType value
     * apart from a KeyRole or Status value.
     */
    public final static native int get_ImportType_Components();

    public final static native int get_ImportType_New();

    public final static native int get_ImportType_Wrapped();

    /**
     * CSEEOp getters are interleaved with CustomCertType ones. CustomCertType__Max has a double
     * underscore, which maps to get_1CustomCertType_1_1Max in the native symbol.
     */
    public final static native int get_CSEEOp_VerifyACMChip();

    public final static native int get_CSEEOp_ClientLogIn();

    public final static native int get_CSEEOp_ClientLogOut();

    public final static native int get_CustomCertType_PartB();

    public final static native int get_CustomCertType__Max();

    public final static native int get_CSEEOp_InjectCustomCert();

    public final static native int get_CSEEOp_AcquirePIN();

    public final static native int get_CSEEOp_GenerateDynamicCVC();

    /**
     * A result is matched by comparing it with a getter call, as in x == SPPjni.get_Status_OK().
     * Nothing here guarantees that distinct names return distinct numbers.
     */
    public final static native int get_Status_EncryptFailed();

    public final static native int get_Status_DecryptFailed();

    public final static native int get_Status_VerifyFailed();

    public final static native int get_Status_SEEWorldFailed();

    public final static native int get_Status_NotYetImplemented();

    public final static native int get_Status_OperationFailed();

    public final static native int get_Status_NoUpcall();

    public final static native int get_Status_HostDataInvalid();

    public final static native int get_Status_HostDataAccessFailed();

    public final static native int get_Status_HostDataAccessDenied();

    public final static native int get_Status_RemoteServerFailed();

    public final static native int get_Status_ImpathTimeLimitExceeded();

    public final static native int get_Status_ImpathDataLimitExceeded();

    public final static native int get_Status_ImpathNotReady();

    public final static native int get_Status_AsynchNotification();

    public final static native int get_Status_Cancelled();

    public final static native int get_Status_BlobTypeUnknown();

    public final static native int get_Status_InvalidCertificate();

    public final static native int get_Status_InvalidParameter();

    public final static native int get_Status_NoKXGroup();

    public final static native int get_Status_ForeignTokenLocked();

    public final static native int get_Status_InvalidHostDataIdentifier();

    public final static native int get_Status_MechanismNotExpected();

    public final static native int get_Status_TokenAssemblyFailed();

    public final static native int get_Status_InvalidRM();

    public final static native int get_Status_MalformedCertificate();

    public final static native int get_Status_BadShareState();

    public final static native int get_Status_HostUnknownKeyType();

    public final static native int get_Status_InvalidMonitorMultiple();

    public final static native int get_Status_IncorrectToken();

    public final static native int get_Status_NoModuleMemory();

    public final static native int get_Status_InvalidModule();

    public final static native int get_Status_PhysTokenNotPresent();

    public final static native int get_Status_UserCancelled();

    public final static native int get_Status_WorldUnusable();

    public final static native int get_Status_MetaDataProtection();

    public final static native int get_Status_LogTokenNotPresent();

    public final static native int get_Status_UnknownDefault();

    public final static native int get_Status_InvalidState();

    public final static native int get_Status_SoftwareFailed();

    public final static native int get_Status_SecurityWorldFeatureDisabled();

    public final static native int get_Status_NoHostMemory();

    public final static native int get_Status_BufferFull();

    public final static native int get_Status_NSTBadMessage();

    public final static native int get_Status_UseLimitsUnavailable();

    public final static native int get_Status_SSLCertificateUnknown();

    public final static native int get_Status_TokenNotFormatted();

    public final static native int get_Status_KeyNotLoaded();

    public final static native int get_Status_IncorrectRepositoryName();

    public final static native int get_Status_WriteProtected();

    public final static native int get_Status_AttemptedDowngrade();

    public final static native int get_Status_Busy();

    public final static native int get_Status_OSErrorErrno();

    public final static native int get_Status_SSLCertificateRevoked();

    public final static native int get_Status_UnknownKM();

    public final static native int get_Status_HardwareFailed();

    public final static native int get_Status_UnknownTokenType();

    public final static native int get_Status_UnsupportedChannelType();

    public final static native int get_Status_UnknownPermID();

    public final static native int get_Status_SSLBadCertificate();

    public final static native int get_Status_SSLNoCertificate();

    public final static native int get_Status_SSLUnexpectedMessage();

    public final static native int get_Status_InvalidData();

    public final static native int get_Status_SSLBadRecordMac();

    public final static native int get_Status_InvalidSlot();

    public final static native int get_Status_MalformedPassphrase();

    public final static native int get_Status_NotAvailable();

    public final static native int get_Status_SlotFull();

    public final static native int get_Status_UseLimitExceeded();

    public final static native int get_Status_UnknownKey();

    public final static native int get_Status_TimeLimitExceeded();

    public final static native int get_Status_ServerFailed();

    public final static native int get_Status_ModuleNotUsable();

    public final static native int get_Status_BadTokenData();

    public final static native int get_Status_NegativeResult();

    public final static native int get_Status_BadMachineImage();

    public final static native int get_Status_PrivilegedCommand();

    public final static native int get_Status_ImpathMsgTypeMismatch();

    public final static native int get_Status_ServerConnectionLost();

    public final static native int get_Status_AlreadyExists();

    public final static native int get_Status_ObjectNotReady();

    public final static native int get_Status_UnknownChallenge();

    public final static native int get_Status_SSLDecryptError();

    public final static native int get_Status_AccessDenied();

    public final static native int get_Status_InvalidMergedKey();

    public final static native int get_Status_SSLDecodeError();

    public final static native int get_Status_UnknownFlag();

    public final static native int get_Status_UnknownFileDevice();

    public final static native int get_Status_UnknownSlot();

    public final static native int get_Status_SSLDecompressionFailure();

    public final static native int get_Status_TransactionNotFound();

    public final static native int get_Status_UnitReset();

    public final static native int get_Status_StrictFIPS140();

    public final static native int get_Status_TooManyLinks();

    public final static native int get_Status_ImpathReplay();

    public final static native int get_Status_TokenAuthFailed();

    public final static native int get_Status_TypeMismatch();

    public final static native int get_Status_UnknownMechanism();

    public final static native int get_Status_ReadOnly();

    public final static native int get_Status_ArithmeticError();

    public final static native int get_Status_SSLUnknownCA();

    public final static native int get_Status_BadWorldImage();

    public final static native int get_Status_UnknownCommand();

    public final static native int get_Status_SSLRecordOverFlow();

    public final static native int get_Status_TransactionNotYetComplete();

    public final static native int get_Status_Failed();

    public final static native int get_Status_UnknownParameter();

    public final static native int get_Status_SSLInsufficientSecurity();

    public final static native int get_Status_InappropriateObject();

    public final static native int get_Status_SlotUnconnected();

    public final static native int get_Status_CrossModule();

    public final static native int get_Status_NoUsableModules();

    public final static native int get_Status_InProgress();

    public final static native int get_Status_BadCertSignature();

    public final static native int get_Status_ClientUnknown();

    public final static native int get_Status_BadCertKeyHash();

    public final static native int get_Status_OpStackUnderflow();

    public final static native int get_Status_UnknownStatus();

    public final static native int get_Status_SSLDecryptionFailed();

    public final static native int get_Status_UnknownID();

    public final static native int get_Status_OperationTimeout();

    public final static native int get_Status_TokenIOError();

    public final static native int get_Status_ServerNotRunning();

    public final static native int get_Status_SSLIllegalParameter();

    public final static native int get_Status_SSLProtocolVersion();

    public final static native int get_Status_ServerAccessDenied();

    public final static native int get_Status_NoMemory();

    public final static native int get_Status_NoSpaceOnToken();

    /**
     * Sitting mid-list says nothing about its number; only the library defines it.
     */
    public final static native int get_Status_OK();

    public final static native int get_Status_InvalidACL();

    public final static native int get_Status_OpStackOverflow();

    public final static native int get_Status_SSLHandshakeFailure();

    public final static native int get_Status_Malformed();

    public final static native int get_Status_UnknownKeyHash();

    public final static native int get_Status_SSLUnsupportedCertificate();

    public final static native int get_Status_SSLAccessDenied();

    public final static native int get_Status_SSLNoRenogotiation();

    public final static native int get_Status_OutOfRange();

    public final static native int get_Status_SSLCertificateExpired();

    public final static native int get_Status_ObjectInUse();

    public final static native int get_Status_SSLExportRestriction();

    public final static native int get_Status_SSLUserCanceled();

    public final static native int get_Status_SSLInternalError();

    /**
     * The mixed case of nCErrno is part of both the Java name and the native symbol, so both must
     * keep it as written.
     */
    public final static native int get_Status_nCErrno();

    /**
     * These six calls back SPP_Unused. new_SPP_Unused returns the address that class stores, the
     * get and set pairs reach the len and ptr fields by that address, and delete_SPP_Unused frees
     * it.
     */
    public final static native int get_SPP_Unused_len(long jarg1);

    public final static native void set_SPP_Unused_len(long jarg1, int jarg2);

    public final static native String get_SPP_Unused_ptr(long jarg1);

    /**
     * Any conversion of the String to native characters, and any copy into the record, happens
     * inside the library.
     */
    public final static native void set_SPP_Unused_ptr(long jarg1, String jarg2);

    public final static native long new_SPP_Unused();

    /**
     * Java does not check that the long is nonzero or still live. SPP_Unused.delete guards the
     * call by testing its address and owner flag first.
     */
    public final static native void delete_SPP_Unused(long jarg1);

    static {
        // Runs once, when the class is first initialized, which is the first call to any method
        // here, including through SPP_Unused. The name maps to a platform file such as
        // libsppjni.so or sppjni.dll, searched on java.library.path. If loading fails,
        // UnsatisfiedLinkError propagates and later uses of the class throw NoClassDefFoundError.
        System.loadLibrary("sppjni");
    }
}
