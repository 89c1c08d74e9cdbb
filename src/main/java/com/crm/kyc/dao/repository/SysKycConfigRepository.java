/*
 * Spring Data JPA access to SysKycConfigTable rows by code, or by code, country and enable flag
 * together; each finder expects at most one match.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SysKycConfigRepository extends JpaRepository<SysKycConfigTable, Long> {

    SysKycConfigTable getByCode(String code);

    SysKycConfigTable getByCodeAndCountryAndEnable(String code, String country, Integer enable);
}
