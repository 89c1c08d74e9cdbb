/*
 * Loads customer records by id and marks a customer's KYC as passed. getById throws a
 * ServiceException carrying the login_not_exist_error key when no row is found. updateAuthStatus
 * quietly returns for an unknown id; otherwise it saves the changed row inside a transaction that
 * rolls back on any exception.
 */
package com.crm.kyc.service.impl;

import com.crm.kyc.dao.repository.CustomInfoRepository;
import com.crm.kyc.service.CustomInfoService;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomInfoServiceImpl implements CustomInfoService {

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Override
    public CustomInfoTable getById(Long customId) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customId);
        if (customInfoTable == null) {
            throw new ServiceException("login_not_exist_error");
        }
        return customInfoTable;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateAuthStatus(Long customId) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(customId);
        if (customInfoTable == null) {
            // An unknown id is not treated as an error here, unlike getById, so callers get no
            // signal that nothing was updated.
            return;
        }

        // The KYC status is set to passed (1), as every passing flow does.
        customInfoTable.setAuthStatus(1);
        customInfoRepository.save(customInfoTable);
    }
}
