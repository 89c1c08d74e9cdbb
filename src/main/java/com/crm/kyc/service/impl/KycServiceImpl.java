/*
 * Routes KYC provider calls and sends KYC notification emails. The three provider methods share
 * one lookup: the request's config code is resolved through sysConfigService, and that value plus
 * the request's country selects an enabled per-country KYC config. The config's kycType then picks
 * the Sumsub, Veriff or Ali service, which receives both the request and the config. A missing
 * system config always throws "system_error", but each method handles a missing or unmatched KYC
 * config differently. The email methods build a placeholder map, choose a template and recipients,
 * and hand the entity to EmailService.
 */
package com.crm.kyc.service.impl;

import com.crm.kyc.service.KycAliService;
import com.crm.kyc.service.KycService;
import com.crm.kyc.service.KycSumsubService;
import com.crm.kyc.service.KycVeriffService;
import com.crm.kyc.service.SysConfigService;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.CustomBankTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class KycServiceImpl implements KycService {

    private static final Logger log = LoggerFactory.getLogger(KycServiceImpl.class);

    /**
     * Resolves a code to a configured value. It is used both for the KYC config code sent with a
     * request and for the staff recipient lists of the two approve emails.
     */
    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Holds the per-country provider settings; every lookup here passes 1 as the enable flag, so
     * only enabled rows can match.
     */
    @Autowired
    private SysKycConfigService sysKycConfigService;

    @Autowired
    private EmailService emailService;

    @Autowired
    private KycSumsubService kycSumsubService;

    @Autowired
    private KycVeriffService kycVeriffService;

    @Autowired
    private KycAliService kycAliService;

    /**
     * Returns the provider's web SDK link for the request. When no enabled KYC config matches the
     * country, or its kycType is not 1, 2 or 3, the result is a success carrying null data rather
     * than an error, so callers must treat a null payload as no KYC being available.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode(customKycVerifyRecodeEntity.getConfig());
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }

        SysKycConfigTable kycConfig = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), customKycVerifyRecodeEntity.getCountry(), 1);
        if (kycConfig == null) {
            return BaseResultDto.success(null);
        }

        // kyc type: 1 = Sumsub, 2 = Veriff, 3 = Ali
        if (1 == kycConfig.getKycType()) {
            return kycSumsubService.getWebsdkLink(customKycVerifyRecodeEntity, kycConfig);
        } else if (2 == kycConfig.getKycType()) {
            // For example, a kycType of 2 lands here and the Veriff service gets the same request
            // and config; only this method reaches the Ali service for type 3.
            return kycVeriffService.getWebsdkLink(customKycVerifyRecodeEntity, kycConfig);
        } else if (3 == kycConfig.getKycType()) {
            return kycAliService.getWebsdkLink(customKycVerifyRecodeEntity, kycConfig);
        } else {
            return BaseResultDto.success(null);
        }
    }

    @Override
    public String createApplicant(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode(customKycVerifyRecodeEntity.getConfig());
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }

        SysKycConfigTable kycConfig = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), customKycVerifyRecodeEntity.getCountry(), 1);
        if (kycConfig == null) {
            throw ServiceException.exception("system_error");
        }

        if (1 == kycConfig.getKycType()) {
            return kycSumsubService.createApplicant(customKycVerifyRecodeEntity, kycConfig);
        } else if (2 == kycConfig.getKycType()) {
            return kycVeriffService.createApplicant(customKycVerifyRecodeEntity, kycConfig);
        }

        return null;
    }

    /**
     * Forwards an image upload to the provider chosen by the same lookup as createApplicant. A
     * missing KYC config throws, and a config whose type is neither 1 nor 2 gets
     * BaseResultDto.error() instead of an exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto uploadImage(CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode(customKycVerifyRecodeEntity.getConfig());
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }

        SysKycConfigTable kycConfig = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), customKycVerifyRecodeEntity.getCountry(), 1);
        if (kycConfig == null) {
            throw ServiceException.exception("system_error");
        }

        if (1 == kycConfig.getKycType()) {
            return kycSumsubService.uploadImage(customKycVerifyRecodeEntity, kycConfig);
        } else if (2 == kycConfig.getKycType()) {
            return kycVeriffService.uploadImage(customKycVerifyRecodeEntity, kycConfig);
        }

        return BaseResultDto.error();
    }

    /**
     * Notifies staff that a customer's KYC was approved. Recipients are the value of the
     * CUSTOM_KYC_APPROVE config, not the customer, and a missing config throws before anything is
     * sent.
     */
    @Override
    public void sendKycApproveEmail(CustomInfoTable customInfoTable) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_KYC_APPROVE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // Capacity 7 matches the seven entries put below; keys use the V_..._V placeholder names.
        Map<String, String> map = new HashMap<>(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM KYC APPROVE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_KYC_APPROVE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("CUSTOM_KYC_APPROVE");
        sysEmailSendEntity.setUsers(sysConfigTable.getValue());
        // A failed send is only printed to standard error and the method returns normally, so
        // callers cannot tell the mail was lost; every email method in this class does the same.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same map and flow as sendKycApproveEmail, differing only in the UCARD_KYC_APPROVE config
     * that supplies recipients and in the subject, enum and template.
     */
    @Override
    public void sendUcardKycApproveEmail(CustomInfoTable customInfoTable) throws ServiceException {
        SysConfigTable configTable = sysConfigService.getByCode("UCARD_KYC_APPROVE");
        if (configTable == null) {
            throw ServiceException.exception("system_error");
        }

        Map<String, String> map = new HashMap<>(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME UCARD KYC APPROVE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.UCARD_KYC_APPROVE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("UCARD_KYC_APPROVE");
        sysEmailSendEntity.setUsers(configTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the customer, at their own email address, that KYC succeeded, including the wallet's
     * blockchain name and address from bankTable. bankTable must be non-null because its fields
     * are read without a check.
     */
    @Override
    public void sendKycSuccessEmail(CustomInfoTable customInfoTable, CustomBankTable bankTable) throws ServiceException {

        Map<String, String> map = new HashMap<>(4);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_BLOCKCHAIN_NAME_V", bankTable.getAddressName());
        map.put("V_WALLET_ADDRESS_V", bankTable.getAddress());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM KYC SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_KYC_SUCCESS);
        sysEmailSendEntity.setMap(map);

        // Customers for whom CountryUtil.isCN returns true get the _CN template and everyone else
        // gets the _EN one; the fail emails use the same switch.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_KYC_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_KYC_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors sendKycSuccessEmail with the same placeholders and the same non-null bankTable
     * precondition, changing only the FAIL subject, enum and templates.
     */
    @Override
    public void sendKycFailEmail(CustomInfoTable customInfoTable, CustomBankTable bankTable) throws ServiceException {

        Map<String, String> map = new HashMap<>(4);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_BLOCKCHAIN_NAME_V", bankTable.getAddressName());
        map.put("V_WALLET_ADDRESS_V", bankTable.getAddress());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM KYC FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_KYC_FAIL);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_KYC_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_KYC_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the customer their verification was refused, passing reason through unchanged as
     * V_REASONS_REFUSAL_V; no bank data is needed.
     */
    @Override
    public void sendKycVerifyFailEmail(CustomInfoTable customInfoTable, String reason) throws ServiceException {

        Map<String, String> map = new HashMap<>(3);
        // The name is built from first and last name with null as the middle argument, unlike the
        // other customer emails, which pass the whole record to CustomInfoUtil.getName.
        String name = CustomInfoUtil.getName(customInfoTable.getFirstName(), null, customInfoTable.getLastName());
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reason);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM KYC VERIFY FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_KYC_VERIFY_FAIL);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_KYC_VERIFY_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_KYC_VERIFY_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
