package com.crm.kyc.service;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * Reads customer records and changes their KYC review status by customer ID.
 */
public interface CustomInfoService {

    /**
     * 获取对象
     * @param id ID
     * @return 信息
     */
    CustomInfoTable getById(final Long id) throws ServiceException;

    /**
     * 审核KYC状态
     * @param id 用户ID
     * @throws ServiceException 异常
     */
    void updateAuthStatus(final Long id) throws ServiceException;



}
