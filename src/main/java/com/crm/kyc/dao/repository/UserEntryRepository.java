/*
 * Spring Data JPA access to UserEntryTable rows; findFirstById derives a by-id query returning
 * null when absent.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserEntryTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserEntryRepository extends JpaRepository<UserEntryTable, Long> {

    UserEntryTable findFirstById(Long id);
}
