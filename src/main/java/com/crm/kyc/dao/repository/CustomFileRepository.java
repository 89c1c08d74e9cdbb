/*
 * Spring Data JPA repository with only the inherited operations on CustomFileTable rows.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomFileTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomFileRepository extends JpaRepository<CustomFileTable, Long> {
}
