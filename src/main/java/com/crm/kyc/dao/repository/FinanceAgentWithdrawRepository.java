/*
 * Spring Data JPA access to FinanceAgentWithdrawTable rows; findFirstBySerial returns one row with
 * that serial, or null, with no ordering among duplicates.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceAgentWithdrawTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FinanceAgentWithdrawRepository extends JpaRepository<FinanceAgentWithdrawTable, Long> {

    FinanceAgentWithdrawTable findFirstBySerial(String serial);
}
