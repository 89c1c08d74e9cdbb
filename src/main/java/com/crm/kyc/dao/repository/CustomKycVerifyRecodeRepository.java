/*
 * Spring Data JPA CRUD on CustomKycVerifyRecodeTable rows; the MyBatis mapper reads the newest
 * outbound request.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycVerifyRecodeTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomKycVerifyRecodeRepository extends JpaRepository<CustomKycVerifyRecodeTable, Long> {
}
