/*
 * Spring Data JPA access to CustomInfoTable rows; both finders are derived by-id queries, since
 * get and find are equal query prefixes.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomInfoRepository extends JpaRepository<CustomInfoTable, Long> {

    CustomInfoTable findFirstById(Long id);

    CustomInfoTable getFirstById(Long id);
}
