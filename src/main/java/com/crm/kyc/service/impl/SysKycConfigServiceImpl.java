/*
 * Reads KYC config rows in two ways. getByCode checks Redis first, falls back to the repository on
 * a miss, caches the row under its code and throws info_not_found when nothing is found.
 * getByCodeAndCountryAndEnable skips the cache and can return null, so callers must check the
 * result, as getVerifyFile does.
 */
package com.crm.kyc.service.impl;

import com.crm.kyc.dao.repository.SysKycConfigRepository;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysKycConfigServiceImpl implements SysKycConfigService {

    @Autowired
    private SysKycConfigRepository sysKycConfigRepository;
    @Autowired
    private RedisService redisService;

    /**
     * 获取配置
     *
     * @param code
     * @return
     * @throws ServiceException
     */
    @Override
    public SysKycConfigTable getByCode(String code) throws ServiceException {
        SysKycConfigTable sysKycConfigTable = redisService.getEntity(code, SysKycConfigTable.class);
        if (sysKycConfigTable == null) {
            sysKycConfigTable = sysKycConfigRepository.getByCode(code);
            if (sysKycConfigTable == null) {
                throw ServiceException.exception("info_not_found");
            }
            redisService.save(sysKycConfigTable.getCode(), sysKycConfigTable);
        }
        return sysKycConfigTable;
    }

    /**
     * Not cached; the repository result, including null, is returned directly.
     */
    @Override
    public SysKycConfigTable getByCodeAndCountryAndEnable(String code, String country, Integer enable) throws ServiceException {
        return sysKycConfigRepository.getByCodeAndCountryAndEnable(code, country, enable);
    }


}
