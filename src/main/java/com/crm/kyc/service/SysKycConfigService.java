package com.crm.kyc.service;

import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * Looks up KYC config rows by code, or by code, country and enabled flag.
 */
public interface SysKycConfigService {

    /**
     * 根据code获取到对应的config
     * @param code 唯一编码
     * @return 获取到的结果
     */
    SysKycConfigTable getByCode(final String code) throws ServiceException;

    /**
     * 根据code&国家获取到对应的config
     * @param code 唯一编码
     * @return 获取到的结果
     */
    SysKycConfigTable getByCodeAndCountryAndEnable(final String code, final String country, final Integer enable) throws ServiceException;
}
