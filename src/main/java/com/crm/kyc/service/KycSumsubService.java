/*
 * Contract for one KYC provider flow: creating the web SDK link, registering an applicant, and
 * uploading images. Each step takes the verification record together with a SysKycConfigTable, so
 * the caller decides which config row applies.
 */
package com.crm.kyc.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * Every method receives the config row as an argument and declares ServiceException for failures;
 * applicant creation is the only one that returns a plain string.
 */
public interface KycSumsubService {

    /**
     * 获取KC对接的WEB-SDK链接
     * @param verifyRecord KYC验证对象
     * @return 结果
     */
    BaseResultDto getWebsdkLink(final CustomKycVerifyRecodeEntity verifyRecord,
                                final SysKycConfigTable sysKycConfig) throws ServiceException;


    /**
     * 添加用户信息
     * @param verifyRecord KYC相关信息
     * @return 添加结果
     */
    String createApplicant(final CustomKycVerifyRecodeEntity verifyRecord, final SysKycConfigTable sysKycConfig) throws ServiceException;

    /**
     * 图片认证
     * @param verifyRecord KYC相关信息
     */
    BaseResultDto uploadImage(final CustomKycVerifyRecodeEntity verifyRecord, final SysKycConfigTable sysKycConfig) throws ServiceException;


}
