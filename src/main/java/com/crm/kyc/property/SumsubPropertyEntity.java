/*
 * Holds four string settings (a secret key, an app token, a test base URL and a KYC level name)
 * behind plain getters and setters with no validation, so any of them may be null. equals,
 * hashCode and toString all read the fields through the getters in the same order, so equal
 * objects always get equal hash codes. Callers fill the object through the setters before reading
 * it, and no other state is shared.
 */
package com.crm.kyc.property;

public class SumsubPropertyEntity {
    /**
     * 密码
     */
    private String sunsubSecretKey;
    /**
     * appToken
     */
    private String sunsubAppToken;

    /**
     * 测试环境网站地址
     */
    private String sunsubTestBaseUrl;

    /**
     * KYC审核层级
     */
    private String levelName;

    public String getSunsubSecretKey() {
        return this.sunsubSecretKey;
    }

    public String getSunsubAppToken() {
        return this.sunsubAppToken;
    }

    public String getSunsubTestBaseUrl() {
        return this.sunsubTestBaseUrl;
    }

    public String getLevelName() {
        return this.levelName;
    }

    public void setSunsubSecretKey(final String sunsubSecretKey) {
        this.sunsubSecretKey = sunsubSecretKey;
    }

    public void setSunsubAppToken(final String sunsubAppToken) {
        this.sunsubAppToken = sunsubAppToken;
    }

    public void setSunsubTestBaseUrl(final String sunsubTestBaseUrl) {
        this.sunsubTestBaseUrl = sunsubTestBaseUrl;
    }

    public void setLevelName(final String levelName) {
        this.levelName = levelName;
    }

    /**
     * Returns false at the first field that differs, checking fields in declaration order; two
     * nulls count as equal, while a null against a value does not.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SumsubPropertyEntity)) {
            return false;
        } else {
            SumsubPropertyEntity other = (SumsubPropertyEntity)o;
            // The check runs on the other object, so a subclass that narrows canEqual is never
            // reported equal to a plain instance, which keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Falling out of the end of a labelled block means the field mismatched; the break
                // on a null pair or on equal strings jumps past the return false.
                label59: {
                    Object this$sunsubSecretKey = this.getSunsubSecretKey();
                    Object other$sunsubSecretKey = other.getSunsubSecretKey();
                    if (this$sunsubSecretKey == null) {
                        if (other$sunsubSecretKey == null) {
                            break label59;
                        }
                    } else if (this$sunsubSecretKey.equals(other$sunsubSecretKey)) {
                        break label59;
                    }

                    return false;
                }

                // The same null-safe test written without a label: only a mismatch returns early,
                // and a match falls through to the next field.
                Object this$sunsubAppToken = this.getSunsubAppToken();
                Object other$sunsubAppToken = other.getSunsubAppToken();
                if (this$sunsubAppToken == null) {
                    if (other$sunsubAppToken != null) {
                        return false;
                    }
                } else if (!this$sunsubAppToken.equals(other$sunsubAppToken)) {
                    return false;
                }

                label45: {
                    Object this$sunsubTestBaseUrl = this.getSunsubTestBaseUrl();
                    Object other$sunsubTestBaseUrl = other.getSunsubTestBaseUrl();
                    if (this$sunsubTestBaseUrl == null) {
                        if (other$sunsubTestBaseUrl == null) {
                            break label45;
                        }
                    } else if (this$sunsubTestBaseUrl.equals(other$sunsubTestBaseUrl)) {
                        break label45;
                    }

                    return false;
                }

                Object this$levelName = this.getLevelName();
                Object other$levelName = other.getLevelName();
                if (this$levelName == null) {
                    if (other$levelName != null) {
                        return false;
                    }
                } else if (!this$levelName.equals(other$levelName)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Subclasses that add state override this so they decline equality with this base type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SumsubPropertyEntity;
    }

    /**
     * Folds each field into result as result*59 plus the field's hash, using 43 for a null field.
     * With all four fields null the value runs 1, 102, 6061, 357642 and ends at 21100921.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $sunsubSecretKey = this.getSunsubSecretKey();
        result = result * PRIME + ($sunsubSecretKey == null ? 43 : $sunsubSecretKey.hashCode());
        Object $sunsubAppToken = this.getSunsubAppToken();
        result = result * PRIME + ($sunsubAppToken == null ? 43 : $sunsubAppToken.hashCode());
        Object $sunsubTestBaseUrl = this.getSunsubTestBaseUrl();
        result = result * PRIME + ($sunsubTestBaseUrl == null ? 43 : $sunsubTestBaseUrl.hashCode());
        Object $levelName = this.getLevelName();
        result = result * PRIME + ($levelName == null ? 43 : $levelName.hashCode());
        return result;
    }

    /**
     * Concatenates every field's current value into one line, with unset fields printed as the
     * word null.
     */
    public String toString() {
        return "SumsubPropertyEntity(sunsubSecretKey=" + this.getSunsubSecretKey() + ", sunsubAppToken=" + this.getSunsubAppToken() + ", sunsubTestBaseUrl=" + this.getSunsubTestBaseUrl() + ", levelName=" + this.getLevelName() + ")";
    }
}
