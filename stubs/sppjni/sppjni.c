/*
 * sppjni.c: a plain stand-in for the native SPP library and the hardware security module behind
 * it, neither of which can be had here. It is not the real library: keys are software keys, kept
 * as files of 32 hex digits in the folder SPP_KEYDIR (the working folder when unset), and the
 * cryptography is two-key triple DES from OpenSSL's libcrypto. It holds only the JNI functions
 * that SPP.java calls, each computing its result from its inputs as the project's stand-in page
 * fixes it. Where that page is silent, it does the plainest thing:
 * - input that doesn't fit its field (a digit string over 32 digits for a CVV or over 16 for PIN
 *   validation data, a PAN too short for the digits taken from it, a PIN block format other than
 *   PINBlockFormat_None and PINBlockFormat_ANSIx98f0, a decimalisation table that isn't 16
 *   decimal digits, a PIN block that isn't 8 bytes) gives Status_InvalidParameter;
 * - a null NybbleBlock or byte[] input counts as empty, and an empty PINDecTable or PINValData
 *   takes the default;
 * - generateRandomPIN builds its block in PINBlockFormat and leaves PINType unused;
 *   changeOffsetPIN reads the new PIN block in NewEncPINType and leaves OldEncPINType unused;
 * - a verify whose given value differs in length from the computed one gives Status_VerifyFailed;
 * - until init, log lines are off and their prefix is "sppjni"; the key folder is made with
 *   mode 0700 when a key is stored and the folder is missing.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

typedef unsigned char u8;

#define JFN(type, name) JNIEXPORT type JNICALL Java_com_solrilor_payShield_SPPjni_##name
#define KEY(handle) ((const u8 *)(intptr_t)(handle))
#define DIGITS 64
#define DATA 1024
#define LOGCAT_ERROR 1
#define LOGCAT_DEBUG 8
#define LOGCAT_ALL 255

/* The Status constants, in the order in which SPP.java declares them. */
#define STATUSES(X) \
    X(OK) X(UnknownCommand) X(NotYetImplemented) X(Malformed) X(UnknownID) X(AccessDenied) \
    X(ObjectInUse) X(UseLimitExceeded) X(TimeLimitExceeded) X(BadCertKeyHash) \
    X(BadCertSignature) X(VerifyFailed) X(TypeMismatch) X(BadShareState) X(BadTokenData) \
    X(NoMemory) X(Failed) X(UnknownParameter) X(UnknownFlag) X(BlobTypeUnknown) X(BufferFull) \
    X(UnitReset) X(ClientUnknown) X(CrossModule) X(InvalidParameter) X(InvalidState) \
    X(InvalidModule) X(TokenAssemblyFailed) X(UnknownKM) X(LogTokenNotPresent) \
    X(InvalidMonitorMultiple) X(DecryptFailed) X(WriteProtected) X(OutOfRange) \
    X(PrivilegedCommand) X(UnknownSlot) X(UnknownKeyHash) X(TokenAuthFailed) X(UnknownMechanism) \
    X(NoSpaceOnToken) X(TokenNotFormatted) X(UnknownTokenType) X(TokenIOError) X(EncryptFailed) \
    X(InvalidACL) X(MetaDataProtection) X(PhysTokenNotPresent) X(MechanismNotExpected) \
    X(UnknownDefault) X(AttemptedDowngrade) X(SlotFull) X(UnknownChallenge) \
    X(AsynchNotification) X(InvalidData) X(HardwareFailed) X(ServerNotRunning) X(OSErrorErrno) \
    X(TransactionNotFound) X(TransactionNotYetComplete) X(ServerConnectionLost) X(ServerFailed) \
    X(StrictFIPS140) X(UnknownStatus) X(Cancelled) X(UnsupportedChannelType) X(ArithmeticError) \
    X(OpStackOverflow) X(OpStackUnderflow) X(NegativeResult) X(HostDataInvalid) \
    X(HostDataAccessFailed) X(NoUpcall) X(NotAvailable) X(MalformedCertificate) \
    X(InvalidCertificate) X(ObjectNotReady) X(BadMachineImage) X(BadWorldImage) \
    X(SEEWorldFailed) X(SoftwareFailed) X(NoHostMemory) X(NoModuleMemory) X(IncorrectToken) \
    X(OperationFailed) X(HostDataAccessDenied) X(InvalidMergedKey) X(AlreadyExists) X(ReadOnly) \
    X(RemoteServerFailed) X(SlotUnconnected) X(NSTBadMessage) X(nCErrno) X(ImpathNotReady) \
    X(ImpathTimeLimitExceeded) X(ImpathDataLimitExceeded) X(ImpathReplay) \
    X(ImpathMsgTypeMismatch) X(NoKXGroup) X(ServerAccessDenied) X(InProgress) X(InvalidRM) \
    X(InvalidSlot) X(UnknownPermID) X(ForeignTokenLocked) X(OperationTimeout) \
    X(SSLUnexpectedMessage) X(SSLBadRecordMac) X(SSLDecryptionFailed) X(SSLRecordOverFlow) \
    X(SSLDecompressionFailure) X(SSLHandshakeFailure) X(SSLNoCertificate) X(SSLBadCertificate) \
    X(SSLUnsupportedCertificate) X(SSLCertificateRevoked) X(SSLCertificateExpired) \
    X(SSLCertificateUnknown) X(SSLIllegalParameter) X(SSLUnknownCA) X(SSLAccessDenied) \
    X(SSLDecodeError) X(SSLDecryptError) X(SSLExportRestriction) X(SSLProtocolVersion) \
    X(SSLInsufficientSecurity) X(SSLInternalError) X(SSLUserCanceled) X(SSLNoRenogotiation) \
    X(UnknownKey) X(UserCancelled) X(KeyNotLoaded) X(HostUnknownKeyType) \
    X(IncorrectRepositoryName) X(NoUsableModules) X(InvalidHostDataIdentifier) X(WorldUnusable) \
    X(MalformedPassphrase) X(UnknownFileDevice) X(TooManyLinks) X(UseLimitsUnavailable) X(Busy) \
    X(SecurityWorldFeatureDisabled) X(ModuleNotUsable) X(InappropriateObject)

#define STATUS_ITEM(n) Status_##n,
#define STATUS_NAME(n) #n,
#define STATUS_GETTER(n) JFN(jint, get_1Status_1##n)(JNIEnv *env, jclass cls) { return Status_##n; }

enum { STATUSES(STATUS_ITEM) Status_Count };
static const char *status_names[] = { STATUSES(STATUS_NAME) };
STATUSES(STATUS_GETTER)

/* The other groups, each numbered from 0 in the order in which SPP.java declares it. */
#define PINBLOCKFORMATS(X) X(PINBlockFormat, None) X(PINBlockFormat, ANSIx98f0)
#define CSEEOPS(X) \
    X(CSEEOp, AcquirePIN) X(CSEEOp, GenerateDynamicCVC) X(CSEEOp, VerifyACMChip) \
    X(CSEEOp, ClientLogIn) X(CSEEOp, ClientLogOut) X(CSEEOp, InjectCustomCert)
#define KEYROLES(X) \
    X(KeyRole, ERROR) X(KeyRole, CVKM) X(KeyRole, CVK) X(KeyRole, PVK) X(KeyRole, TPK) \
    X(KeyRole, LMKU) X(KeyRole, ZMK) X(KeyRole, ZPK) X(KeyRole, IMKSMI) X(KeyRole, IMKIDN) \
    X(KeyRole, IMKACU) X(KeyRole, IMKDAC) X(KeyRole, IMKSMC) X(KeyRole, HMAC) \
    X(KeyRole, Unrestricted) X(KeyRole, LMKR) X(KeyRole, CVKMA) X(KeyRole, CVKMB) \
    X(KeyRole, CVKA) X(KeyRole, CVKB) X(KeyRole, PVKP) X(KeyRole, PVKO) X(KeyRole, AWK) \
    X(KeyRole, IMKCVC) X(KeyRole, IMKAC2) X(KeyRole, IMKAC4) X(KeyRole, IMKAC2R) \
    X(KeyRole, IMKAC4R)
#define IMPORTTYPES(X) X(ImportType, Components) X(ImportType, Wrapped) X(ImportType, New)
#define CHECKVALUEFORMATS(X) \
    X(CheckValueFormat, None) X(CheckValueFormat, Zero) X(CheckValueFormat, Self)
#define ACCHIPSCHEMES(X) \
    X(ACChipScheme, Mchip21) X(ACChipScheme, Ukis) X(ACChipScheme, Mchip4) \
    X(ACChipScheme, Mchip4Reduced) X(ACChipScheme, Mchip21Reduced)
#define SMCCHIPSCHEMES(X) X(SMCChipScheme, Mchip21) X(SMCChipScheme, Mchip3x)
#define ARPCCHIPSCHEMES(X) X(ARPCChipScheme, Ukis) X(ARPCChipScheme, Mchip4)
#define SMICHIPSCHEMES(X) \
    X(SMIChipScheme, Ukis) X(SMIChipScheme, Mchip21) X(SMIChipScheme, Mchip3x)
#define GROUPS(X) \
    PINBLOCKFORMATS(X) CSEEOPS(X) KEYROLES(X) IMPORTTYPES(X) CHECKVALUEFORMATS(X) \
    ACCHIPSCHEMES(X) SMCCHIPSCHEMES(X) ARPCCHIPSCHEMES(X) SMICHIPSCHEMES(X)
#define GROUP_ITEM(g, n) g##_##n,
#define GROUP_GETTER(g, n) JFN(jint, get_1##g##_1##n)(JNIEnv *env, jclass cls) { return g##_##n; }

enum { PINBLOCKFORMATS(GROUP_ITEM) };
enum { CSEEOPS(GROUP_ITEM) };
enum { KEYROLES(GROUP_ITEM) };
enum { IMPORTTYPES(GROUP_ITEM) };
enum { CHECKVALUEFORMATS(GROUP_ITEM) };
enum { ACCHIPSCHEMES(GROUP_ITEM) };
enum { SMCCHIPSCHEMES(GROUP_ITEM) };
enum { ARPCCHIPSCHEMES(GROUP_ITEM) };
enum { SMICHIPSCHEMES(GROUP_ITEM) };
GROUPS(GROUP_GETTER)

/* CustomCertType__Max has a double underscore, which JNI mangles as _1_1. */
JFN(jint, get_1CustomCertType_1PartB)(JNIEnv *env, jclass cls) { return 0; }
JFN(jint, get_1CustomCertType_1_1Max)(JNIEnv *env, jclass cls) { return 1; }

/* Logging */

static char log_name[256] = "sppjni";
static long log_mask = 0;

static const char *status_name(int status)
{
    return status >= 0 && status < Status_Count ? status_names[status] : "UnknownStatus";
}

/* Every call ends here: it writes the call's line when the mask asks for it. */
static jint done(const char *call, int status)
{
    if ((status != Status_OK && (log_mask & LOGCAT_ERROR)) || (log_mask & LOGCAT_DEBUG))
        fprintf(stderr, "%s: %s: %s\n", log_name, call, status_name(status));
    return status;
}

/* Nybbles, bytes and Java blocks */

static int hexval(int c)
{
    if (c >= '0' && c <= '9')
        return c - '0';
    if (c >= 'A' && c <= 'F')
        return c - 'A' + 10;
    if (c >= 'a' && c <= 'f')
        return c - 'a' + 10;
    return -1;
}

/* Packs n nybbles two a byte, high first; an odd last nybble gets a low nybble of 0. */
static void pack(const u8 *d, int n, u8 *b)
{
    int i;
    memset(b, 0, (n + 1) / 2);
    for (i = 0; i < n; i++)
        b[i / 2] |= i % 2 ? d[i] : d[i] << 4;
}

static void unpack(const u8 *b, int n, u8 *d)
{
    int i;
    for (i = 0; i < n; i++)
        d[i] = i % 2 ? b[i / 2] & 15 : b[i / 2] >> 4;
}

/* The hex digits 0-9 of the bytes in order, then the digits A-F minus 10 in order. */
static void decimalize(const u8 *b, int bytes, u8 *d)
{
    u8 all[2 * 16];
    int i, n = 0;
    unpack(b, 2 * bytes, all);
    for (i = 0; i < 2 * bytes; i++)
        if (all[i] < 10)
            d[n++] = all[i];
    for (i = 0; i < 2 * bytes; i++)
        if (all[i] >= 10)
            d[n++] = all[i] - 10;
}

/* A byte[] into b: its length, or -1 when it is longer than max. Null is empty. */
static int ba_read(JNIEnv *env, jbyteArray a, u8 *b, int max)
{
    int n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    if (n > max)
        return -1;
    if (n > 0)
        (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)b);
    return n;
}

/* A NybbleBlock's first (nybble_count+1)/2 bytes into b: its nybble count, or -1 when the bytes
   pass max. Null, or a negative count, is empty. */
static int nb_read(JNIEnv *env, jobject nb, u8 *b, int max)
{
    jclass cls;
    jbyteArray a;
    int n;
    if (nb == NULL)
        return 0;
    cls = (*env)->GetObjectClass(env, nb);
    a = (*env)->GetObjectField(env, nb, (*env)->GetFieldID(env, cls, "bytes", "[B"));
    n = (*env)->GetIntField(env, nb, (*env)->GetFieldID(env, cls, "nybble_count", "I"));
    if (a == NULL || n < 0)
        return 0;
    if ((n + 1) / 2 > max || (n + 1) / 2 > (*env)->GetArrayLength(env, a))
        return -1;
    (*env)->GetByteArrayRegion(env, a, 0, (n + 1) / 2, (jbyte *)b);
    return n;
}

/* A NybbleBlock's nybbles into d: their count, or -1 when there are more than max. */
static int nb_digits(JNIEnv *env, jobject nb, u8 *d, int max)
{
    u8 b[DATA];
    int n = nb_read(env, nb, b, DATA);
    if (n > max)
        return -1;
    unpack(b, n, d);
    return n;
}

static void nb_write(JNIEnv *env, jobject nb, const u8 *d, int n)
{
    u8 b[DIGITS];
    jclass cls = (*env)->GetObjectClass(env, nb);
    jbyteArray a = (*env)->NewByteArray(env, (n + 1) / 2);
    pack(d, n, b);
    (*env)->SetByteArrayRegion(env, a, 0, (n + 1) / 2, (jbyte *)b);
    (*env)->SetObjectField(env, nb, (*env)->GetFieldID(env, cls, "bytes", "[B"), a);
    (*env)->SetIntField(env, nb, (*env)->GetFieldID(env, cls, "nybble_count", "I"), n);
}

static void bb_write(JNIEnv *env, jobject bb, const u8 *b, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *)b);
    (*env)->SetObjectField(env, bb,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, bb), "bytes", "[B"), a);
}

/* These append to d[0..n): the new length, or -1 when it won't fit or n is already -1. */
static int add_digits(JNIEnv *env, jobject nb, u8 *d, int n)
{
    int m = n < 0 ? -1 : nb_digits(env, nb, d + n, DIGITS - n);
    return m < 0 ? -1 : n + m;
}

static int add_ascii(JNIEnv *env, jbyteArray a, u8 *d, int n)
{
    int i, v, m = n < 0 ? -1 : ba_read(env, a, d + n, DIGITS - n);
    for (i = 0; i < m; i++)
    {
        if ((v = hexval(d[n + i])) < 0)
            return -1;
        d[n + i] = v;
    }
    return m < 0 ? -1 : n + m;
}

static int add_bytes(JNIEnv *env, jbyteArray a, u8 *d, int n)
{
    int m = n < 0 ? -1 : ba_read(env, a, d + n, DATA - n);
    return m < 0 ? -1 : n + m;
}

static int add_block_bytes(JNIEnv *env, jobject nb, u8 *d, int n)
{
    int m = n < 0 ? -1 : nb_read(env, nb, d + n, DATA - n);
    return m < 0 ? -1 : n + (m + 1) / 2;
}

/* The first UserDataLen bytes of UserData. */
static int add_user_data(JNIEnv *env, jobject nb, jbyte length, u8 *d, int n)
{
    u8 b[DATA];
    int m = nb_read(env, nb, b, DATA), len = length & 0xff;
    if (n < 0 || m < 0 || len > (m + 1) / 2 || n + len > DATA)
        return -1;
    memcpy(d + n, b, len);
    return n + len;
}

/* Cryptography */

/* E_K or D_K: two-key triple DES, ECB, on n bytes (a multiple of 8). */
static void ecb(const u8 *key, const u8 *in, u8 *out, int n, int encrypt)
{
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len;
    EVP_CipherInit_ex(ctx, EVP_des_ede_ecb(), NULL, key, NULL, encrypt);
    EVP_CIPHER_CTX_set_padding(ctx, 0);
    EVP_CipherUpdate(ctx, out, &len, in, n);
    EVP_CIPHER_CTX_free(ctx);
}

/* e_KL: single DES under the key's left half. */
static void single(const u8 *key, const u8 *in, u8 *out)
{
    u8 left[16];
    memcpy(left, key, 8);
    memcpy(left + 8, key, 8);
    ecb(left, in, out, 8, 1);
}

/* ISO 9797-1 MAC algorithm 3, padding method 2. */
static void mac(const u8 *key, const u8 *data, int n, u8 *out)
{
    u8 h[8] = { 0 };
    int i, j, total = (n / 8 + 1) * 8;
    for (i = 0; i < total; i += 8)
    {
        for (j = 0; j < 8; j++)
            h[j] ^= i + j < n ? data[i + j] : i + j == n ? 0x80 : 0;
        if (i + 8 < total)
            single(key, h, h);
        else
            ecb(key, h, out, 8, 1);
    }
}

/* A card key under the LMK, 16 bytes or n = -1, unwrapped into key. */
static int unwrap(const u8 *lmk, const u8 *wrapped, int n, u8 *key)
{
    if (n != 16)
        return Status_InvalidParameter;
    ecb(lmk, wrapped, key, 16, 0);
    return Status_OK;
}

/* Card values */

/* cvv(K, digits): the first 3 digits of decimalize(E_K(e_KL(B1) XOR B2)). */
static int cvv(const u8 *key, const u8 *d, int n, u8 *out)
{
    u8 padded[32] = { 0 }, b[16], t[8], all[16];
    int i;
    if (n < 0 || n > 32)
        return Status_InvalidParameter;
    memcpy(padded, d, n);
    pack(padded, 32, b);
    single(key, b, t);
    for (i = 0; i < 8; i++)
        t[i] ^= b[8 + i];
    ecb(key, t, t, 8, 1);
    decimalize(t, 8, all);
    memcpy(out, all, 3);
    return Status_OK;
}

/* Puts n digits into the block out or, with verify, compares them with the block's. */
static int give(JNIEnv *env, jobject out, const u8 *d, int n, int verify)
{
    u8 given[DIGITS];
    if (!verify)
    {
        nb_write(env, out, d, n);
        return Status_OK;
    }
    return nb_digits(env, out, given, DIGITS) == n && !memcmp(given, d, n)
        ? Status_OK : Status_VerifyFailed;
}

static jint card_value(JNIEnv *env, const char *call, jlong key, const u8 *d, int n,
                       jobject out, int verify)
{
    u8 value[3];
    int status;
    if (!key)
        return done(call, Status_KeyNotLoaded);
    status = cvv(KEY(key), d, n, value);
    if (status == Status_OK)
        status = give(env, out, value, 3, verify);
    return done(call, status);
}

/* CVC1 and CVC2: PAN, expiry and service code as NybbleBlocks. */
static jint cvc(JNIEnv *env, const char *call, jlong key, jobject pan, jobject expiry,
                jobject service_code, jobject out, int verify)
{
    u8 d[DIGITS];
    int n = add_digits(env, service_code, d, add_digits(env, expiry, d, add_digits(env, pan, d, 0)));
    return card_value(env, call, key, d, n, out, verify);
}

/* CVV1 and CVV2 (PAN in ASCII) and CVV_v102 (PAN as NybbleBlock): the service code's digits are
   the low nybble of high and the two nybbles of middle. */
static jint cvv_call(JNIEnv *env, const char *call, jlong key, jobject pan, int ascii,
                     jobject expiry, jbyte high, jbyte middle, jobject out, int verify)
{
    u8 d[DIGITS];
    int n = ascii ? add_ascii(env, pan, d, 0) : add_digits(env, pan, d, 0);
    n = add_digits(env, expiry, d, n);
    if (n >= 0 && n + 3 <= DIGITS)
    {
        d[n++] = high & 15;
        d[n++] = (middle >> 4) & 15;
        d[n++] = middle & 15;
    }
    else
        n = -1;
    return card_value(env, call, key, d, n, out, verify);
}

JFN(jint, generateCVC1)(JNIEnv *env, jclass cls, jlong key, jobject pan, jobject expiry,
                        jobject service_code, jobject out)
{
    return cvc(env, "generateCVC1", key, pan, expiry, service_code, out, 0);
}

JFN(jint, verifyCVC1)(JNIEnv *env, jclass cls, jlong key, jobject pan, jobject expiry,
                      jobject service_code, jobject value)
{
    return cvc(env, "verifyCVC1", key, pan, expiry, service_code, value, 1);
}

JFN(jint, generateCVC2)(JNIEnv *env, jclass cls, jlong key, jobject pan, jobject expiry,
                        jobject service_code, jobject out)
{
    return cvc(env, "generateCVC2", key, pan, expiry, service_code, out, 0);
}

JFN(jint, verifyCVC2)(JNIEnv *env, jclass cls, jlong key, jobject pan, jobject expiry,
                      jobject service_code, jobject value)
{
    return cvc(env, "verifyCVC2", key, pan, expiry, service_code, value, 1);
}

JFN(jint, generateCVV1)(JNIEnv *env, jclass cls, jlong key, jbyteArray pan, jobject expiry,
                        jbyte high, jbyte middle, jobject out)
{
    return cvv_call(env, "generateCVV1", key, pan, 1, expiry, high, middle, out, 0);
}

JFN(jint, verifyCVV1)(JNIEnv *env, jclass cls, jlong key, jbyteArray pan, jobject expiry,
                      jbyte high, jbyte middle, jobject value)
{
    return cvv_call(env, "verifyCVV1", key, pan, 1, expiry, high, middle, value, 1);
}

JFN(jint, generateCVV2)(JNIEnv *env, jclass cls, jlong key, jbyteArray pan, jobject expiry,
                        jbyte high, jbyte middle, jobject out)
{
    return cvv_call(env, "generateCVV2", key, pan, 1, expiry, high, middle, out, 0);
}

JFN(jint, verifyCVV2)(JNIEnv *env, jclass cls, jlong key, jbyteArray pan, jobject expiry,
                      jbyte high, jbyte middle, jobject value)
{
    return cvv_call(env, "verifyCVV2", key, pan, 1, expiry, high, middle, value, 1);
}

JFN(jint, generateCVV_1v102)(JNIEnv *env, jclass cls, jlong key, jobject pan, jobject expiry,
                             jbyte high, jbyte middle, jobject out)
{
    return cvv_call(env, "generateCVV_v102", key, pan, 0, expiry, high, middle, out, 0);
}

JFN(jint, verifyCVV_1v102)(JNIEnv *env, jclass cls, jlong key, jobject pan, jobject expiry,
                           jbyte high, jbyte middle, jobject value)
{
    return cvv_call(env, "verifyCVV_v102", key, pan, 0, expiry, high, middle, value, 1);
}

/* Library */

JFN(jint, init)(JNIEnv *env, jclass cls, jstring name, jint log_filter, jint log_verbose)
{
    if (name != NULL)
    {
        const char *s = (*env)->GetStringUTFChars(env, name, NULL);
        snprintf(log_name, sizeof log_name, "%s", s);
        (*env)->ReleaseStringUTFChars(env, name, s);
    }
    log_mask = log_filter | (log_verbose ? LOGCAT_DEBUG : 0);
    return done("init", Status_OK);
}

JFN(jint, shutdown)(JNIEnv *env, jclass cls)
{
    return done("shutdown", Status_OK);
}

JFN(void, setLogLevel)(JNIEnv *env, jclass cls, jlong level)
{
    log_mask = level;
    done("setLogLevel", Status_OK);
}

JFN(void, traceDebug)(JNIEnv *env, jclass cls)
{
    log_mask = LOGCAT_ALL;
    done("traceDebug", Status_OK);
}

/* Appends the status's name to message. */
JFN(jint, strStatus)(JNIEnv *env, jclass cls, jobject message, jint status)
{
    jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, message), "append",
                                           "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    (*env)->CallObjectMethod(env, message, append, (*env)->NewStringUTF(env, status_name(status)));
    return done("strStatus", status >= 0 && status < Status_Count
                ? Status_OK : Status_UnknownStatus);
}

JFN(jstring, getLibVersion)(JNIEnv *env, jclass cls)
{
    done("getLibVersion", Status_OK);
    return (*env)->NewStringUTF(env, "SPP stand-in 1.0");
}

/* Keys */

static const char *key_dir(void)
{
    const char *dir = getenv("SPP_KEYDIR");
    return dir != NULL && *dir ? dir : ".";
}

/* 1 when the key folder gives group and others no access. */
JFN(jint, isSecureInstallation)(JNIEnv *env, jclass cls)
{
    struct stat st;
    done("isSecureInstallation", Status_OK);
    return stat(key_dir(), &st) == 0 && (st.st_mode & 077) == 0;
}

static void key_path(JNIEnv *env, jstring name, char *path, size_t size)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(path, size, "%s/%s.key", key_dir(), s);
    (*env)->ReleaseStringUTFChars(env, name, s);
}

/* 32 hex digits into 16 bytes: 0, or -1 when they aren't. */
static int parse_hex(const u8 *hex, int n, u8 *key)
{
    int i;
    if (n != 32)
        return -1;
    for (i = 0; i < 32; i++)
        if (hexval(hex[i]) < 0)
            return -1;
    for (i = 0; i < 16; i++)
        key[i] = hexval(hex[2 * i]) << 4 | hexval(hex[2 * i + 1]);
    return 0;
}

static int store_key(JNIEnv *env, jstring name, const u8 *key)
{
    char path[4096], hex[33];
    int i, fd, written;
    mkdir(key_dir(), 0700);
    key_path(env, name, path, sizeof path);
    fd = open(path, O_WRONLY | O_CREAT | O_EXCL, 0600);
    if (fd < 0)
        return errno == EEXIST ? Status_AlreadyExists : Status_OSErrorErrno;
    for (i = 0; i < 16; i++)
        sprintf(hex + 2 * i, "%02X", key[i]);
    written = write(fd, hex, 32);
    close(fd);
    return written == 32 ? Status_OK : Status_OSErrorErrno;
}

static int new_key(JNIEnv *env, jstring name)
{
    u8 key[16];
    RAND_bytes(key, 16);
    return store_key(env, name, key);
}

static int import_key(JNIEnv *env, jstring name, jbyteArray key_hex)
{
    u8 hex[32], key[16];
    if (parse_hex(hex, ba_read(env, key_hex, hex, 32), key) < 0)
        return Status_Malformed;
    return store_key(env, name, key);
}

JFN(jint, generateKey)(JNIEnv *env, jclass cls, jstring name, jint flags, jint algorithm,
                       jlong opaque_data)
{
    return done("generateKey", new_key(env, name));
}

JFN(jint, generateKeyEx)(JNIEnv *env, jclass cls, jint flags, jstring name, jint algorithm,
                         jint flags2, jlong opaque_data)
{
    return done("generateKeyEx", new_key(env, name));
}

JFN(jint, importKey)(JNIEnv *env, jclass cls, jstring name, jint flags, jbyteArray key_hex)
{
    return done("importKey", import_key(env, name, key_hex));
}

JFN(jint, importKeyEx)(JNIEnv *env, jclass cls, jint flags, jstring name, jint flags2,
                       jbyteArray key_hex)
{
    return done("importKeyEx", import_key(env, name, key_hex));
}

/* Reads the key file into a malloc'd key, whose address goes into handle[0]. */
JFN(jint, loadKey)(JNIEnv *env, jclass cls, jstring name, jlongArray handle)
{
    char path[4096];
    u8 hex[32], *key;
    jlong address;
    FILE *f;
    int n;
    key_path(env, name, path, sizeof path);
    f = fopen(path, "r");
    if (f == NULL)
        return done("loadKey", errno == ENOENT ? Status_UnknownKey : Status_OSErrorErrno);
    n = fread(hex, 1, 32, f);
    fclose(f);
    key = malloc(16);
    if (parse_hex(hex, n, key) < 0)
    {
        free(key);
        return done("loadKey", Status_Malformed);
    }
    address = (jlong)(intptr_t)key;
    (*env)->SetLongArrayRegion(env, handle, 0, 1, &address);
    return done("loadKey", Status_OK);
}

JFN(void, destroyKey)(JNIEnv *env, jclass cls, jlong handle)
{
    free((void *)(intptr_t)handle);
    done("destroyKey", Status_OK);
}

JFN(jint, eraseKey)(JNIEnv *env, jclass cls, jstring name)
{
    char path[4096];
    key_path(env, name, path, sizeof path);
    if (unlink(path) == 0)
        return done("eraseKey", Status_OK);
    return done("eraseKey", errno == ENOENT ? Status_UnknownKey : Status_OSErrorErrno);
}

/* Dynamic CVC */

/* The first 3 digits of decimalize(MAC_K(ATC's bytes || UDOL)); a non-empty check value must
   equal the leading nybbles of the key's. */
static jint dynamic_cvc(JNIEnv *env, const char *call, jlong key, jobject atc, jbyteArray udol,
                        jobject check_value, jobject out, int verify)
{
    u8 data[DATA], zeros[8] = { 0 }, kcv[8], kcv_digits[16], given[DIGITS], m[8], d[16];
    int n, given_n;
    if (!key)
        return done(call, Status_KeyNotLoaded);
    n = add_bytes(env, udol, data, add_block_bytes(env, atc, data, 0));
    given_n = nb_digits(env, check_value, given, DIGITS);
    if (n < 0 || given_n < 0)
        return done(call, Status_InvalidParameter);
    ecb(KEY(key), zeros, kcv, 8, 1);
    unpack(kcv, 16, kcv_digits);
    if (given_n > 16 || memcmp(given, kcv_digits, given_n))
        return done(call, Status_InvalidData);
    mac(KEY(key), data, n, m);
    decimalize(m, 8, d);
    return done(call, give(env, out, d, 3, verify));
}

JFN(jint, generateDynamicCVC)(JNIEnv *env, jclass cls, jlong key, jobject atc, jbyteArray udol,
                              jobject check_value, jobject out)
{
    return dynamic_cvc(env, "generateDynamicCVC", key, atc, udol, check_value, out, 0);
}

JFN(jint, verifyDynamicCVC)(JNIEnv *env, jclass cls, jlong key, jobject atc, jbyteArray udol,
                            jobject check_value, jobject value)
{
    return dynamic_cvc(env, "verifyDynamicCVC", key, atc, udol, check_value, value, 1);
}

/* PINs */

static const u8 default_table[16] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5 };

/* XORs the PAN field into a PIN field of 16 nybbles in format 0; the bare field stays. */
static int pan_xor(u8 *field, int format, const u8 *pan, int pan_n)
{
    int i;
    if (format == PINBlockFormat_None)
        return Status_OK;
    if (format != PINBlockFormat_ANSIx98f0 || pan_n < 13)
        return Status_InvalidParameter;
    for (i = 0; i < 12; i++)
        field[4 + i] ^= pan[pan_n - 13 + i];
    return Status_OK;
}

/* The PIN block E_K(PIN block in format) into out. */
static int pin_block(const u8 *key, const u8 *pin, int len, int format, const u8 *pan, int pan_n,
                     u8 *out)
{
    u8 field[16];
    int i, status;
    field[0] = 0;
    field[1] = len;
    for (i = 0; i < 14; i++)
        field[2 + i] = i < len ? pin[i] : 15;
    status = pan_xor(field, format, pan, pan_n);
    pack(field, 16, out);
    ecb(key, out, out, 8, 1);
    return status;
}

/* The PIN from the block D_K(enc) of n bytes in format: its digits into pin, its length into len. */
static int pin_read(const u8 *key, const u8 *enc, int n, int format, const u8 *pan, int pan_n,
                    u8 *pin, int *len)
{
    u8 b[8], field[16];
    int i, status;
    if (n != 8)
        return Status_InvalidParameter;
    ecb(key, enc, b, 8, 0);
    unpack(b, 16, field);
    if ((status = pan_xor(field, format, pan, pan_n)) != Status_OK)
        return status;
    if (field[0] != 0 || field[1] < 4 || field[1] > 12)
        return Status_DecryptFailed;
    for (i = 0; i < field[1]; i++)
        if ((pin[i] = field[2 + i]) > 9)
            return Status_DecryptFailed;
    *len = field[1];
    return Status_OK;
}

/* natural(K, valdata, table, n): E_K(valdata padded with F to 16 nybbles), each nybble through
   the table, the first n digits. */
static void natural(const u8 *key, const u8 *val, int val_n, const u8 *table, int n, u8 *out)
{
    u8 field[16], b[8];
    int i;
    for (i = 0; i < 16; i++)
        field[i] = i < val_n ? val[i] : 15;
    pack(field, 16, b);
    ecb(key, b, b, 8, 1);
    unpack(b, 16, field);
    for (i = 0; i < n; i++)
        out[i] = table[field[i]];
}

/* 16 random hex digits. */
static void random_digits(u8 *d)
{
    u8 b[8];
    RAND_bytes(b, 8);
    unpack(b, 16, d);
}

/* pvv(K, PAN, index, PIN): the first 4 digits of decimalize(E_K(the 11 rightmost PAN digits
   before the check digit || index || the 4 leftmost PIN digits)). */
static int pvv(const u8 *key, const u8 *pan, int pan_n, int index, const u8 *pin, u8 *out)
{
    u8 field[16], b[8], d[16];
    if (pan_n < 12)
        return Status_InvalidParameter;
    memcpy(field, pan + pan_n - 12, 11);
    field[11] = index & 15;
    memcpy(field + 12, pin, 4);
    pack(field, 16, b);
    ecb(key, b, b, 8, 1);
    decimalize(b, 8, d);
    memcpy(out, d, 4);
    return Status_OK;
}

JFN(jint, generateRandomPIN)(JNIEnv *env, jclass cls, jint len, jlong pgk, jobject encrypted_pin,
                             jint pin_type, jobject pan_block, jlong tpk, jbyte format,
                             jobject clear_pin)
{
    u8 pan[DIGITS], val[16], pin[16], block[8];
    int pan_n = nb_digits(env, pan_block, pan, DIGITS), status;
    if (!pgk || !tpk)
        return done("generateRandomPIN", Status_KeyNotLoaded);
    if (len < 4 || len > 12 || pan_n < 0)
        return done("generateRandomPIN", Status_InvalidParameter);
    random_digits(val);
    natural(KEY(pgk), val, 16, default_table, len, pin);
    status = pin_block(KEY(tpk), pin, len, format, pan, pan_n, block);
    if (status == Status_OK)
    {
        nb_write(env, clear_pin, pin, len);
        bb_write(env, encrypted_pin, block, 8);
    }
    return done("generateRandomPIN", status);
}

JFN(jint, generateDerivedPIN)(JNIEnv *env, jclass cls, jint randomise, jobject pan_block,
                              jobject pin_out, jlong awk, jlong tpk, jobject enc_pin,
                              jint pin_type)
{
    u8 pan[DIGITS], val[16], pin[4], block[8];
    int pan_n = nb_digits(env, pan_block, pan, DIGITS), status;
    if (!awk || !tpk)
        return done("generateDerivedPIN", Status_KeyNotLoaded);
    if (pan_n < 13)
        return done("generateDerivedPIN", Status_InvalidParameter);
    if (randomise)
        random_digits(val);
    else
        memcpy(val, pan + pan_n - 13, 12);
    natural(KEY(awk), val, randomise ? 16 : 12, default_table, 4, pin);
    status = pin_block(KEY(tpk), pin, 4, pin_type, pan, pan_n, block);
    if (status == Status_OK)
    {
        nb_write(env, pin_out, pin, 4);
        bb_write(env, enc_pin, block, 8);
    }
    return done("generateDerivedPIN", status);
}

/* OK when pvv(OldAWK, PAN, PVN, the PIN under the TPK) is the PVV on file, given in pvv_block. */
JFN(jint, verifyPVV)(JNIEnv *env, jclass cls, jlong old_awk, jlong tpk, jbyteArray enc_pin,
                     jint pin_type, jobject pvv_block, jobject pan_block, jbyte pvn)
{
    u8 pan[DIGITS], enc[8], pin[12], value[4];
    int pan_n = nb_digits(env, pan_block, pan, DIGITS), len, status;
    if (!old_awk || !tpk)
        return done("verifyPVV", Status_KeyNotLoaded);
    status = pin_read(KEY(tpk), enc, ba_read(env, enc_pin, enc, 8), pin_type, pan, pan_n, pin, &len);
    if (status == Status_OK)
        status = pvv(KEY(old_awk), pan, pan_n, pvn, pin, value);
    if (status == Status_OK)
        status = give(env, pvv_block, value, 4, 1);
    return done("verifyPVV", status);
}

/* Checks the old PIN against the PVV on file, then gives the new PIN's PVV under NewAWK. */
JFN(jint, changePVVPIN)(JNIEnv *env, jclass cls, jobject pan_block, jlong old_awk, jlong new_awk,
                        jlong old_tpk, jobject pvv_block, jobject new_pvv, jbyte pvki, jbyte pvn,
                        jbyteArray old_enc_pin, jint old_pin_type, jbyteArray new_enc_pin,
                        jint new_pin_type)
{
    u8 pan[DIGITS], enc[8], pin[12], value[4];
    int pan_n = nb_digits(env, pan_block, pan, DIGITS), len, status;
    if (!old_awk || !new_awk || !old_tpk)
        return done("changePVVPIN", Status_KeyNotLoaded);
    status = pin_read(KEY(old_tpk), enc, ba_read(env, old_enc_pin, enc, 8), old_pin_type,
                      pan, pan_n, pin, &len);
    if (status == Status_OK)
        status = pvv(KEY(old_awk), pan, pan_n, pvn, pin, value);
    if (status == Status_OK)
        status = give(env, pvv_block, value, 4, 1);
    if (status == Status_OK)
        status = pin_read(KEY(old_tpk), enc, ba_read(env, new_enc_pin, enc, 8), new_pin_type,
                          pan, pan_n, pin, &len);
    if (status == Status_OK)
        status = pvv(KEY(new_awk), pan, pan_n, pvki, pin, value);
    if (status == Status_OK)
        nb_write(env, new_pvv, value, 4);
    return done("changePVVPIN", status);
}

/* The byte[] named TPK is a PIN block under AWK: OK when the natural PIN under the PGK plus the
   offset, digit by digit mod 10, gives it. */
JFN(jint, verifyOffsetPIN)(JNIEnv *env, jclass cls, jlong pgk, jlong awk, jbyteArray pin_block_in,
                           jint enc_pin_type, jobject pan_block, jobject offset_block)
{
    u8 pan[DIGITS], enc[8], pin[12], nat[12], offset[DIGITS];
    int pan_n = nb_digits(env, pan_block, pan, DIGITS), len, i, status;
    if (!pgk || !awk)
        return done("verifyOffsetPIN", Status_KeyNotLoaded);
    status = pin_read(KEY(awk), enc, ba_read(env, pin_block_in, enc, 8), enc_pin_type,
                      pan, pan_n, pin, &len);
    if (status == Status_OK && pan_n < 13)
        status = Status_InvalidParameter;
    if (status != Status_OK)
        return done("verifyOffsetPIN", status);
    natural(KEY(pgk), pan + pan_n - 13, 12, default_table, len, nat);
    if (nb_digits(env, offset_block, offset, DIGITS) != len)
        return done("verifyOffsetPIN", Status_VerifyFailed);
    for (i = 0; i < len; i++)
        if ((nat[i] + offset[i]) % 10 != pin[i])
            return done("verifyOffsetPIN", Status_VerifyFailed);
    return done("verifyOffsetPIN", Status_OK);
}

/* PIN holds the new PIN block under AWK_old; NewOffset is its offset from the natural PIN. */
JFN(jint, changeOffsetPIN)(JNIEnv *env, jclass cls, jlong pgk, jlong awk_old, jobject pan_block,
                           jobject pin_block_in, jbyteArray dec_table, jint old_enc_pin_type,
                           jbyteArray val_data, jint new_enc_pin_type, jobject new_offset)
{
    u8 pan[DIGITS], enc[DATA], pin[12], table[DIGITS], val[DIGITS], nat[12];
    int pan_n = nb_digits(env, pan_block, pan, DIGITS), len, i, status;
    int table_n = add_ascii(env, dec_table, table, 0), val_n = add_ascii(env, val_data, val, 0);
    int enc_n = nb_read(env, pin_block_in, enc, DATA);
    if (!pgk || !awk_old)
        return done("changeOffsetPIN", Status_KeyNotLoaded);
    for (i = 0; i < table_n; i++)
        if (table[i] > 9)
            table_n = -1;
    if (table_n == 0)
        memcpy(table, default_table, table_n = 16);
    if (val_n == 0 && pan_n >= 13)
        memcpy(val, pan + pan_n - 13, val_n = 12);
    if (table_n != 16 || val_n < 1 || val_n > 16 || pan_n < 0)
        return done("changeOffsetPIN", Status_InvalidParameter);
    status = pin_read(KEY(awk_old), enc, enc_n == 16 ? 8 : -1, new_enc_pin_type, pan, pan_n,
                      pin, &len);
    if (status == Status_OK)
    {
        natural(KEY(pgk), val, val_n, table, len, nat);
        for (i = 0; i < len; i++)
            nat[i] = (pin[i] + 10 - nat[i]) % 10;
        nb_write(env, new_offset, nat, len);
    }
    return done("changeOffsetPIN", status);
}

/* Out = E_ZPK(D_TPK(In)). */
JFN(jint, translatePIN)(JNIEnv *env, jclass cls, jlong zpk, jlong tpk, jbyteArray in, jobject out)
{
    u8 b[8];
    if (!zpk || !tpk)
        return done("translatePIN", Status_KeyNotLoaded);
    if (ba_read(env, in, b, 8) != 8)
        return done("translatePIN", Status_InvalidParameter);
    ecb(KEY(tpk), b, b, 8, 0);
    ecb(KEY(zpk), b, b, 8, 1);
    bb_write(env, out, b, 8);
    return done("translatePIN", Status_OK);
}

/* EMV */

/* The session key from ATC: E_K(ATC || F0 || 00 x 5) || E_K(ATC || 0F || 00 x 5). */
static void session_key(const u8 *key, const u8 *atc, u8 *out)
{
    u8 b[16] = { 0 };
    memcpy(b, atc, 2);
    memcpy(b + 8, atc, 2);
    b[2] = 0xF0;
    b[8 + 2] = 0x0F;
    ecb(key, b, out, 16, 1);
}

/* OK when ARQC is the MAC of the transaction data under AC_Key, unwrapped from under the LMK,
   or under its session key when session is set. */
static jint verify_arqc(JNIEnv *env, const char *call, int session, jobject ac_key,
                        jbyteArray data_type, jobject acso_class, jobject acso_interp,
                        jbyte ac_crypto, jbyteArray acc_regs, jbyteArray amount,
                        jbyteArray txn_cnt, jbyteArray iad, jlong lmk, jobject user_data,
                        jbyte user_data_len, jbyteArray arqc, int with_iad, int with_amount)
{
    u8 d[DATA], wrapped[DATA], key[16], m[8], given[8];
    int n, atc, status;
    if (!lmk)
        return done(call, Status_KeyNotLoaded);
    n = add_block_bytes(env, acso_interp, d,
            add_block_bytes(env, acso_class, d, add_bytes(env, data_type, d, 0)));
    if (n >= 0 && n < DATA)
        d[n++] = ac_crypto;
    else
        n = -1;
    n = add_bytes(env, acc_regs, d, n);
    if (with_amount)
        n = add_bytes(env, amount, d, n);
    atc = n;
    n = add_bytes(env, txn_cnt, d, n);
    if (n >= 0 && n - atc < 2 && session)
        n = -1;
    if (with_iad)
        n = add_bytes(env, iad, d, n);
    n = add_user_data(env, user_data, user_data_len, d, n);
    if (n < 0)
        return done(call, Status_InvalidParameter);
    status = unwrap(KEY(lmk), wrapped, nb_read(env, ac_key, wrapped, DATA) == 32 ? 16 : -1, key);
    if (status != Status_OK)
        return done(call, status);
    if (session)
        session_key(key, d + atc, key);
    mac(key, d, n, m);
    return done(call, ba_read(env, arqc, given, 8) == 8 && !memcmp(given, m, 8)
                ? Status_OK : Status_VerifyFailed);
}

JFN(jint, verifyARQC_1UKIS)(JNIEnv *env, jclass cls, jobject sk_mac, jobject sk_enc,
                            jobject ac_key, jbyteArray data_type, jobject acso_class,
                            jobject acso_interp, jbyte ac_crypto, jbyteArray acc_regs,
                            jbyteArray amount, jbyteArray txn_cnt, jbyteArray iad, jlong lmk,
                            jobject user_data, jbyte user_data_len, jbyteArray arqc)
{
    return verify_arqc(env, "verifyARQC_UKIS", 0, ac_key, data_type, acso_class, acso_interp,
                       ac_crypto, acc_regs, amount, txn_cnt, iad, lmk, user_data,
                       user_data_len, arqc, 1, 1);
}

JFN(jint, SPP_1VerifyARQC_1MChip21)(JNIEnv *env, jclass cls, jobject sk_mac, jobject sk_enc,
                                    jobject ac_key, jbyteArray data_type, jobject acso_class,
                                    jobject acso_interp, jbyte ac_crypto, jbyteArray acc_regs,
                                    jbyteArray amount, jbyteArray txn_cnt, jbyteArray iad,
                                    jlong lmk, jobject user_data, jbyte user_data_len,
                                    jbyteArray arqc)
{
    return verify_arqc(env, "SPP_VerifyARQC_MChip21", 1, ac_key, data_type, acso_class,
                       acso_interp, ac_crypto, acc_regs, amount, txn_cnt, iad, lmk, user_data,
                       user_data_len, arqc, 1, 1);
}

JFN(jint, SPP_1VerifyARQC_1MChip4)(JNIEnv *env, jclass cls, jobject sk_mac, jobject sk_enc,
                                   jobject ac_key, jbyteArray data_type, jobject acso_class,
                                   jobject acso_interp, jbyte ac_crypto, jbyteArray acc_regs,
                                   jbyteArray amount, jbyteArray txn_cnt, jbyteArray iad,
                                   jlong lmk, jobject user_data, jbyte user_data_len,
                                   jint encoded_iad, jint encoded_at, jbyteArray arqc)
{
    return verify_arqc(env, "SPP_VerifyARQC_MChip4", 1, ac_key, data_type, acso_class,
                       acso_interp, ac_crypto, acc_regs, amount, txn_cnt, iad, lmk, user_data,
                       user_data_len, arqc, encoded_iad != 0, encoded_at != 0);
}

/* The MAC of d[0..n) and the first UserDataLen bytes of UserData, under the card key Left ||
   Right unwrapped from under the LMK; its first keep bytes go into out. */
static jint card_mac(JNIEnv *env, const char *call, jbyteArray left, jbyteArray right, jlong lmk,
                     u8 *d, int n, jobject user_data, jbyte user_data_len, int keep, jobject out)
{
    u8 wrapped[16], key[16], m[8];
    int status;
    if (!lmk)
        return done(call, Status_KeyNotLoaded);
    n = add_user_data(env, user_data, user_data_len, d, n);
    if (n < 0)
        return done(call, Status_InvalidParameter);
    status = unwrap(KEY(lmk), wrapped, ba_read(env, left, wrapped, 8) == 8
                    && ba_read(env, right, wrapped + 8, 8) == 8 ? 16 : -1, key);
    if (status == Status_OK)
    {
        mac(key, d, n, m);
        bb_write(env, out, m, keep);
    }
    return done(call, status);
}

JFN(jint, generateARPC_1UKIS)(JNIEnv *env, jclass cls, jbyteArray left, jbyteArray right,
                              jlong lmk, jobject user_data, jbyte user_data_len, jobject out)
{
    u8 d[DATA];
    return card_mac(env, "generateARPC_UKIS", left, right, lmk, d, 0, user_data, user_data_len,
                    8, out);
}

JFN(jint, generateARPC_1Mchip21)(JNIEnv *env, jclass cls, jbyteArray left, jbyteArray right,
                                 jlong lmk, jobject user_data, jbyte user_data_len, jobject out)
{
    u8 d[DATA];
    return card_mac(env, "generateARPC_Mchip21", left, right, lmk, d, 0, user_data,
                    user_data_len, 8, out);
}

/* ARPCMethod[0] = 2 keeps the first 4 bytes. */
JFN(jint, generateARPC_1Mchip4)(JNIEnv *env, jclass cls, jbyteArray left, jbyteArray right,
                                jlong lmk, jobject user_data, jbyte user_data_len,
                                jbyteArray arpc_method, jint encoded_iad, jint encoded_at,
                                jobject out)
{
    u8 d[DATA];
    int method = ba_read(env, arpc_method, d, DATA) > 0 && d[0] == 2;
    return card_mac(env, "generateARPC_Mchip4", left, right, lmk, d, 0, user_data,
                    user_data_len, method ? 4 : 8, out);
}

JFN(jint, generateSMI_1UKIS)(JNIEnv *env, jclass cls, jbyteArray left, jbyteArray right,
                             jbyteArray data_type, jbyteArray atc, jbyteArray pans, jlong lmk,
                             jobject user_data, jbyte user_data_len, jobject out)
{
    u8 d[DATA];
    int n = add_bytes(env, pans, d, add_bytes(env, atc, d, add_bytes(env, data_type, d, 0)));
    return card_mac(env, "generateSMI_UKIS", left, right, lmk, d, n, user_data, user_data_len,
                    8, out);
}

/* Y = the 16 rightmost digits of PAN || PSN, left-padded with 0; UDK = E_IMK(Y) ||
   E_IMK(Y XOR FF x 8); OK when DAC is the first 2 bytes of E_UDK(Y). */
JFN(jint, verifyDAC)(JNIEnv *env, jclass cls, jlong imk, jobject pan_block, jbyte psn,
                     jbyteArray dac)
{
    u8 d[DIGITS + 2], field[16], y[8], udk[16], e[8], given[2];
    int n = nb_digits(env, pan_block, d, DIGITS), i;
    if (!imk)
        return done("verifyDAC", Status_KeyNotLoaded);
    if (n < 0)
        return done("verifyDAC", Status_InvalidParameter);
    d[n++] = (psn >> 4) & 15;
    d[n++] = psn & 15;
    for (i = 0; i < 16; i++)
        field[i] = n - 16 + i < 0 ? 0 : d[n - 16 + i];
    pack(field, 16, y);
    ecb(KEY(imk), y, udk, 8, 1);
    for (i = 0; i < 8; i++)
        e[i] = y[i] ^ 0xFF;
    ecb(KEY(imk), e, udk + 8, 8, 1);
    ecb(udk, y, e, 8, 1);
    return done("verifyDAC", ba_read(env, dac, given, 2) == 2 && !memcmp(given, e, 2)
                ? Status_OK : Status_VerifyFailed);
}

/* OK when signature is MAC_AWK(left's bytes || nibble || id). */
JFN(jint, verifyIDN)(JNIEnv *env, jclass cls, jlong awk, jobject left, jbyte nibble,
                     jbyteArray id, jbyteArray signature)
{
    u8 d[DATA], m[8], given[8];
    int n = add_block_bytes(env, left, d, 0);
    if (!awk)
        return done("verifyIDN", Status_KeyNotLoaded);
    if (n >= 0 && n < DATA)
        d[n++] = nibble;
    else
        n = -1;
    n = add_bytes(env, id, d, n);
    if (n < 0)
        return done("verifyIDN", Status_InvalidParameter);
    mac(KEY(awk), d, n, m);
    return done("verifyIDN", ba_read(env, signature, given, 8) == 8 && !memcmp(given, m, 8)
                ? Status_OK : Status_VerifyFailed);
}
