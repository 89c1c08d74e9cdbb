/*
 * Spring Data JPA repository with only the inherited operations on CustomKycApproveTable rows.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomKycApproveRepository extends JpaRepository<CustomKycApproveTable, Long> {
}
