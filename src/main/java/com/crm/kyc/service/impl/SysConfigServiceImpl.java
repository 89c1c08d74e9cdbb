/*
 * Reads system config rows by code through Redis: a cache hit returns at once, a miss falls back
 * to the repository and caches the row under its own code. A code found in neither place throws
 * info_not_found instead of returning null, so callers such as getVerifyFile get an exception and
 * never a null from this method.
 */
package com.crm.kyc.service.impl;

import com.crm.kyc.dao.repository.SysConfigRepository;
import com.crm.kyc.service.SysConfigService;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysConfigServiceImpl implements SysConfigService {

    @Autowired
    private SysConfigRepository sysConfigRepository;
    @Autowired
    private RedisService redisService;

    /**
     * 根据编码查询配置
     * @param code
     * @return
     * @throws ServiceException
     */
    @Override
    public SysConfigTable getByCode(String code) throws ServiceException {
        SysConfigTable sysConfigTable = redisService.getEntity(code, SysConfigTable.class);
        if (sysConfigTable == null){
            sysConfigTable = sysConfigRepository.getByCode(code);
            if (sysConfigTable == null){
                throw ServiceException.exception("info_not_found");
            }
            redisService.save(sysConfigTable.getCode(),sysConfigTable);
        }
        return sysConfigTable;
    }

}
