/*
 * Spring Data JPA access to CardMerchantUserTable rows; findFirstById derives a by-id query
 * returning the row or null.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CardMerchantUserRepository extends JpaRepository<CardMerchantUserTable, Long> {

    CardMerchantUserTable findFirstById(Long id);
}
