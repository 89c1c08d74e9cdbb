/*
 * Spring Data JPA repository giving the inherited CRUD and paging operations on CardKycStatusTable
 * rows.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CardKycStatusRepository extends JpaRepository<CardKycStatusTable, Long> {
}
