/*
 * Looks up a single SysConfigTable row by its unique code and reports lookup failures through
 * ServiceException.
 */
package com.crm.kyc.service;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;

public interface SysConfigService {

    /**
     * 根据code获取到对应的config
     * @param code 唯一编码
     * @return 获取到的结果
     */
    SysConfigTable getByCode(final String code) throws ServiceException;
}
