/*
 * Spring Data JPA access to CustomKycImageTable rows, with two list queries that select a
 * customer's images by different keys.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycImageTable;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface CustomKycImageRepository extends JpaRepository<CustomKycImageTable, Long> {

    /**
     * Derived query matching both applicantId and verifyType, with no ordering, unlike the
     * id-descending query below; no match gives an empty list.
     */
    List<CustomKycImageTable> getCustomKycImageTableByApplicantIdAndVerifyType(String applicantId, Integer verifyType);

    /**
     * The customer's images of one type, newest first.
     */
    @Query("select i from CustomKycImageTable i where i.externalUserId = ?1 and i.type = ?2 order by i.id desc")
    List<CustomKycImageTable> getCustomKycImageTableByExternalUserIdAndType(String externalUserId, Integer type);
}
