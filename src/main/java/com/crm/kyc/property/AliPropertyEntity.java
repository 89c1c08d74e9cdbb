package com.crm.kyc.property;

/**
 * Holds the Alibaba Cloud ID Verification endpoint, access key pair, product and scene codes and
 * the callback and return URLs; read from the JSON value of a type 3 KYC config.
 */
public class AliPropertyEntity {
    /**
     * 服务地址
     */
    private String aliBaseUrl;

    /**
     * 密钥ID
     */
    private String accessKeyId;

    /**
     * 密钥
     */
    private String accessKeySecret;

    /**
     * 产品方案，如eKYC
     */
    private String productCode;

    /**
     * 认证场景ID
     */
    private String sceneCode;

    /**
     * 回调地址
     */
    private String callbackUrl;

    /**
     * 认证完成后的返回地址
     */
    private String returnUrl;

    /**
     * Used as the SDK Config endpoint. KycAliUtil builds a new client from it on every call.
     */
    public String getAliBaseUrl() {
        return this.aliBaseUrl;
    }

    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    public String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    /**
     * The product and scene codes go on both document and face initialisation requests.
     */
    public String getProductCode() {
        return this.productCode;
    }

    public String getSceneCode() {
        return this.sceneCode;
    }

    /**
     * Sent with every Initialize request, together with that call's own callback token.
     */
    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public String getReturnUrl() {
        return this.returnUrl;
    }

    /**
     * The setters let the config's JSON value be bound to this object.
     */
    public void setAliBaseUrl(final String aliBaseUrl) {
        this.aliBaseUrl = aliBaseUrl;
    }

    public void setAccessKeyId(final String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(final String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setProductCode(final String productCode) {
        this.productCode = productCode;
    }

    public void setSceneCode(final String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setCallbackUrl(final String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setReturnUrl(final String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
