package com.crm.rely.backend.core.constant;

/**
 * Stand-in for the shared library (com.crm.rely.backend) list of mail kinds this service sends.
 */
public enum EmailSendEnum {
    CUSTOM_KYC_APPROVE,
    CUSTOM_KYC_FAIL,
    CUSTOM_KYC_SUCCESS,
    CUSTOM_KYC_VERIFY_FAIL,
    UCARD_KYC_APPROVE
}
