package com.crm.kyc.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.pojo.table.CustomBankTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * KYC flow without a passed config: SDK link, applicant creation, image upload and the set of KYC
 * result emails.
 */
public interface KycService {

    /**
     * 获取KC对接的WEB-SDK链接
     * @param verifyRecord KYC验证对象
     * @return 结果
     */
    BaseResultDto getWebsdkLink(final CustomKycVerifyRecodeEntity verifyRecord) throws ServiceException;


    /**
     * 添加用户信息
     * @param verifyRecord KYC相关信息
     * @return 添加结果
     */
    String createApplicant(final CustomKycVerifyRecodeEntity verifyRecord) throws ServiceException;

    /**
     * 图片认证
     * @param verifyRecord KYC相关信息
     */
    BaseResultDto uploadImage(final CustomKycVerifyRecodeEntity verifyRecord) throws ServiceException;

    /**
     * 发送邮件
     * @param clientInfo 客户信息
     */
    void sendKycApproveEmail(final CustomInfoTable clientInfo) throws ServiceException;

    /**
     * 发送邮件
     * @param clientInfo 客户信息
     */
    void sendUcardKycApproveEmail(final CustomInfoTable clientInfo) throws ServiceException;

    /**
     * KYC绑卡成功邮件提示
     * @param clientInfo 客户信息
     * @param bankTable 绑卡信息
     */
    void sendKycSuccessEmail(final CustomInfoTable clientInfo, final CustomBankTable bankTable) throws ServiceException;

    /**
     * KYC绑卡失败邮件提示
     * @param clientInfo 客户信息
     * @param bankTable 绑卡信息
     */
    void sendKycFailEmail(final CustomInfoTable clientInfo, final CustomBankTable bankTable) throws ServiceException;


    /**
     * 发送验证失败邮件
     * @param clientInfo 客户信息
     * @param content 内容
     * @throws ServiceException 服务异常
     */
    void sendKycVerifyFailEmail(final CustomInfoTable clientInfo, final String content) throws ServiceException;

}
