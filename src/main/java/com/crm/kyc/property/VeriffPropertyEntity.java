/*
 * Holds six string settings for one KYC provider: an API key and secret, a base URL, a callback
 * URL, and a second key and secret pair whose names mark them for face checks. Each field has a
 * plain getter and setter with no checks, so nulls are allowed throughout. equals, hashCode and
 * toString read all six through the getters in declaration order. Two objects compare equal only
 * when every field matches, and they then hash alike.
 */
package com.crm.kyc.property;

public class VeriffPropertyEntity {
    /**
     * 密钥
     */
    private String veriffApiKey;

    /**
     * 密码
     */
    private String veriffSecret;

    /**
     * veriff的对接的基础地址
     */
    private String veriffBaseUrl;

    /**
     * 回调地址
     */
    private String callbackUrl;

    /**
     * face情况
     */
    private String veriffFaceApiKey;

    /**
     * Second half of the face key pair; it takes part in equals, hashCode and toString like every
     * other field.
     */
    private String veriffFaceSecret;

    public String getVeriffApiKey() {
        return this.veriffApiKey;
    }

    public String getVeriffSecret() {
        return this.veriffSecret;
    }

    public String getVeriffBaseUrl() {
        return this.veriffBaseUrl;
    }

    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public String getVeriffFaceApiKey() {
        return this.veriffFaceApiKey;
    }

    public String getVeriffFaceSecret() {
        return this.veriffFaceSecret;
    }

    public void setVeriffApiKey(final String veriffApiKey) {
        this.veriffApiKey = veriffApiKey;
    }

    public void setVeriffSecret(final String veriffSecret) {
        this.veriffSecret = veriffSecret;
    }

    public void setVeriffBaseUrl(final String veriffBaseUrl) {
        this.veriffBaseUrl = veriffBaseUrl;
    }

    public void setCallbackUrl(final String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setVeriffFaceApiKey(final String veriffFaceApiKey) {
        this.veriffFaceApiKey = veriffFaceApiKey;
    }

    public void setVeriffFaceSecret(final String veriffFaceSecret) {
        this.veriffFaceSecret = veriffFaceSecret;
    }

    /**
     * Checks the six fields in declaration order and stops at the first mismatch; two nulls match,
     * but a null against a value does not.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof VeriffPropertyEntity)) {
            return false;
        } else {
            VeriffPropertyEntity other = (VeriffPropertyEntity)o;
            // The call runs on the other object, so a subclass that narrows canEqual rejects this
            // base instance in both directions.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Falling out of the labelled block means the values differ; the breaks taken on a
                // null pair or on equal values jump over the return false.
                label83: {
                    Object this$veriffApiKey = this.getVeriffApiKey();
                    Object other$veriffApiKey = other.getVeriffApiKey();
                    if (this$veriffApiKey == null) {
                        if (other$veriffApiKey == null) {
                            break label83;
                        }
                    } else if (this$veriffApiKey.equals(other$veriffApiKey)) {
                        break label83;
                    }

                    return false;
                }

                label76: {
                    Object this$veriffSecret = this.getVeriffSecret();
                    Object other$veriffSecret = other.getVeriffSecret();
                    if (this$veriffSecret == null) {
                        if (other$veriffSecret == null) {
                            break label76;
                        }
                    } else if (this$veriffSecret.equals(other$veriffSecret)) {
                        break label76;
                    }

                    return false;
                }

                // Unlabelled form of the same test: only a mismatch returns, and a match falls
                // through to the next field.
                Object this$veriffBaseUrl = this.getVeriffBaseUrl();
                Object other$veriffBaseUrl = other.getVeriffBaseUrl();
                if (this$veriffBaseUrl == null) {
                    if (other$veriffBaseUrl != null) {
                        return false;
                    }
                } else if (!this$veriffBaseUrl.equals(other$veriffBaseUrl)) {
                    return false;
                }

                label62: {
                    Object this$callbackUrl = this.getCallbackUrl();
                    Object other$callbackUrl = other.getCallbackUrl();
                    if (this$callbackUrl == null) {
                        if (other$callbackUrl == null) {
                            break label62;
                        }
                    } else if (this$callbackUrl.equals(other$callbackUrl)) {
                        break label62;
                    }

                    return false;
                }

                Object this$veriffFaceApiKey = this.getVeriffFaceApiKey();
                Object other$veriffFaceApiKey = other.getVeriffFaceApiKey();
                if (this$veriffFaceApiKey == null) {
                    if (other$veriffFaceApiKey != null) {
                        return false;
                    }
                } else if (!this$veriffFaceApiKey.equals(other$veriffFaceApiKey)) {
                    return false;
                }

                Object this$veriffFaceSecret = this.getVeriffFaceSecret();
                Object other$veriffFaceSecret = other.getVeriffFaceSecret();
                if (this$veriffFaceSecret == null) {
                    if (other$veriffFaceSecret != null) {
                        return false;
                    }
                } else if (!this$veriffFaceSecret.equals(other$veriffFaceSecret)) {
                    return false;
                }

                // Reached only when all six fields matched.
                return true;
            }
        }
    }

    /**
     * Subclasses that add fields override this to turn away plain VeriffPropertyEntity instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof VeriffPropertyEntity;
    }

    /**
     * Each step computes result*59 plus the field's hash, or 43 for a null field, in int
     * arithmetic that can wrap. With all six fields null the value runs 1, 102, 6061, 357642,
     * 21100921 and 1244954382, and the last step overflows the int range to give 437864549.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $veriffApiKey = this.getVeriffApiKey();
        result = result * PRIME + ($veriffApiKey == null ? 43 : $veriffApiKey.hashCode());
        Object $veriffSecret = this.getVeriffSecret();
        result = result * PRIME + ($veriffSecret == null ? 43 : $veriffSecret.hashCode());
        Object $veriffBaseUrl = this.getVeriffBaseUrl();
        result = result * PRIME + ($veriffBaseUrl == null ? 43 : $veriffBaseUrl.hashCode());
        Object $callbackUrl = this.getCallbackUrl();
        result = result * PRIME + ($callbackUrl == null ? 43 : $callbackUrl.hashCode());
        Object $veriffFaceApiKey = this.getVeriffFaceApiKey();
        result = result * PRIME + ($veriffFaceApiKey == null ? 43 : $veriffFaceApiKey.hashCode());
        Object $veriffFaceSecret = this.getVeriffFaceSecret();
        result = result * PRIME + ($veriffFaceSecret == null ? 43 : $veriffFaceSecret.hashCode());
        return result;
    }

    /**
     * Joins all six current values into one line, including both key and secret pairs as stored
     * and printing null for unset fields.
     */
    public String toString() {
        return "VeriffPropertyEntity(veriffApiKey=" + this.getVeriffApiKey() + ", veriffSecret=" + this.getVeriffSecret() + ", veriffBaseUrl=" + this.getVeriffBaseUrl() + ", callbackUrl=" + this.getCallbackUrl() + ", veriffFaceApiKey=" + this.getVeriffFaceApiKey() + ", veriffFaceSecret=" + this.getVeriffFaceSecret() + ")";
    }
}
