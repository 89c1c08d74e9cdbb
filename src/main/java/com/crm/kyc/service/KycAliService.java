/*
 * Contract for building a KYC web SDK link from a verification record and the KYC config row
 * chosen for it. It returns a BaseResultDto and reports failure through ServiceException.
 */
package com.crm.kyc.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;

public interface KycAliService {
    /**
     * 获取KC对接的WEB-SDK链接
     * @param verifyRecord KYC验证对象
     * @return 结果
     */
    BaseResultDto getWebsdkLink(final CustomKycVerifyRecodeEntity verifyRecord,
                                       final SysKycConfigTable sysKycConfig) throws ServiceException;
}
