/*
 * Spring Data JPA access to CustomKycRemittanceChannelTable rows; findFirstById derives a by-id
 * query returning the row or null.
 */
package com.crm.kyc.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomKycRemittanceChannelTable;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CustomKycRemittanceChannelRepository extends JpaRepository<CustomKycRemittanceChannelTable, Long> {

    CustomKycRemittanceChannelTable findFirstById(Long id);
}
