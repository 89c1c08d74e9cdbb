package com.crm.kyc.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomKycVerifyRecodeTable;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Reads the KYC request records.
 */
public interface CustomKycVerifyRecodeMapper {

    /**
     * 查找外部用户ID最新的请求记录
     * The newest outbound request (request type 0) of the external user id; the webhook records
     * (type 1) that share the id are not returned.
     * @param externalUserId 外部用户ID
     * @return 请求记录
     */
    @Select("SELECT * FROM custom_kyc_verify_recode WHERE external_user_id = #{externalUserId} AND request_type = 0 ORDER BY id DESC LIMIT 1")
    CustomKycVerifyRecodeTable findCustomKycVerifyRecodeTableByExternalUserId(@Param("externalUserId") String externalUserId);
}
