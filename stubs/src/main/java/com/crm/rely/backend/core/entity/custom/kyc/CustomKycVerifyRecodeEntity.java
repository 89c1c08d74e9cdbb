package com.crm.rely.backend.core.entity.custom.kyc;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the shared library (com.crm.rely.backend) bean CustomKycVerifyRecodeEntity:
 * the KYC request of the calling services, and the message the webhooks queue.
 * verifyType, verifyId, orderSerial, country and addTime share their names with
 * CustomKycVerifyRecodeTable, so BeanUtils.copyProperties carries them into the request record.
 */
public class CustomKycVerifyRecodeEntity implements Serializable {
    private String config;

    private String country;

    private Integer verifyType;

    private Long verifyId;

    private String orderSerial;

    private Long customId;

    private Integer customAuth;

    private String cardType;

    private String externalUserId;

    private String endUserId;

    private String applicantId;

    private String metaInfo;

    private String verifyFile;

    private String webUrl;

    private String requestParam;

    private Date requestTime;

    private Date addTime;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(Integer verifyType) {
        this.verifyType = verifyType;
    }

    public Long getVerifyId() {
        return verifyId;
    }

    public void setVerifyId(Long verifyId) {
        this.verifyId = verifyId;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public Long getCustomId() {
        return customId;
    }

    public void setCustomId(Long customId) {
        this.customId = customId;
    }

    public Integer getCustomAuth() {
        return customAuth;
    }

    public void setCustomAuth(Integer customAuth) {
        this.customAuth = customAuth;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    public void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }

    public String getEndUserId() {
        return endUserId;
    }

    public void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
    }

    public String getVerifyFile() {
        return verifyFile;
    }

    public void setVerifyFile(String verifyFile) {
        this.verifyFile = verifyFile;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
}
