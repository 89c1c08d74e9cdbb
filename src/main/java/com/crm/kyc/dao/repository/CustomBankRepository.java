/*
 * Spring Data JPA access to CustomBankTable rows, plus a derived by-id finder returning null when
 * absent.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomBankTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomBankRepository extends JpaRepository<CustomBankTable, Long> {

    CustomBankTable findFirstById(Long id);
}
