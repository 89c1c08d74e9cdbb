/*
 * Spring Data JPA access to SysConfigTable rows; getByCode expects at most one row per code.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SysConfigRepository extends JpaRepository<SysConfigTable, Long> {

    SysConfigTable getByCode(String code);
}
