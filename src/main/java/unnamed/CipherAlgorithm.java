package unnamed;

public enum CipherAlgorithm {

    RSA_ECB_OAEPwithSHA_256andMGF1Padding(new CipherFactory(17)),

    AES_GCM_NoPadding(new CipherFactory(18));

    public final CipherFactory factory;

    CipherAlgorithm(CipherFactory factory) {
        this.factory = factory;
    }

    /** Maps the two alternative names onto existing constants, otherwise looks the name up directly. */
    public static CipherAlgorithm fromName(String str) {
        // Any other name that matches no constant makes valueOf throw IllegalArgumentException,
        // and null makes it throw NullPointerException.
        return "AES_GCM_NoPadding_BIOMETRIC".equals(str) ? AES_GCM_NoPadding : "RSA_ECB_PKCS1Padding".equals(str) ? RSA_ECB_OAEPwithSHA_256andMGF1Padding : valueOf(str);
    }
}
