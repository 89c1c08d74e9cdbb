/*
 * Sumsub-specific KYC endpoints. Each handler takes the same two steps. First it looks up the
 * SysKycConfigTable row named by the entity's config code. Then it passes the entity and that row
 * to KycSumsubService.
 */
package com.crm.kyc.controller;

import com.crm.kyc.service.KycSumsubService;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/kyc/sumsub")
public class KycSumsubController {
    /**
     * 日志
     */
    private static final Logger log = Logger.getLogger(KycSumsubController.class);

    @Autowired
    private KycSumsubService kycSumsubService;

    @Autowired
    private SysKycConfigService sysKycConfigService;

    /**
     * 获取websdk连接
     *
     * @param customKycVerifyRecodeEntity 信息参数
     * @return
     * @throws ServiceException
     */
    @RequestMapping("/verify/getWebsdkLink")
    @FeignClientAnnotation
    public BaseResultDto getWebsdkLink(@RequestBody CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        // The configuration is chosen per request from the code in the body, not fixed at startup,
        // and the returned row goes to the service unchanged.
        SysKycConfigTable kycConfig = sysKycConfigService.getByCode(customKycVerifyRecodeEntity.getConfig());
        return kycSumsubService.getWebsdkLink(customKycVerifyRecodeEntity, kycConfig);
    }

    /**
     * 创建申请人
     *
     * @param customKycVerifyRecodeEntity 信息参数
     * @return
     * @throws ServiceException
     */
    @RequestMapping("/verify/createApplicant")
    @FeignClientAnnotation
    public String createApplicant(@RequestBody CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        // Returns the service's String result as the response body rather than a BaseResultDto.
        SysKycConfigTable kycConfig = sysKycConfigService.getByCode(customKycVerifyRecodeEntity.getConfig());
        return kycSumsubService.createApplicant(customKycVerifyRecodeEntity, kycConfig);
    }

    /**
     * 上传图片到KYC
     *
     * @param customKycVerifyRecodeEntity
     * @return
     * @throws ServiceException
     */
    @RequestMapping("/verify/uploadImage")
    @FeignClientAnnotation
    public BaseResultDto uploadImage(@RequestBody CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        // The upload repeats the per-request config lookup before delegating.
        SysKycConfigTable kycConfig = sysKycConfigService.getByCode(customKycVerifyRecodeEntity.getConfig());
        return kycSumsubService.uploadImage(customKycVerifyRecodeEntity, kycConfig);
    }

}
