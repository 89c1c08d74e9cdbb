/*
 * Spring Data JPA access to FinanceWithdrawTable rows; getFirstBySerial returns one row with that
 * serial or null.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceWithdrawTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FinanceWithdrawRepository extends JpaRepository<FinanceWithdrawTable, Long> {

    FinanceWithdrawTable getFirstBySerial(String serial);
}
