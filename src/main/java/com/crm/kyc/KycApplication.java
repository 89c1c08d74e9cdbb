/*
 * Boots the KYC service as a Spring Boot application. It registers with Eureka and turns on Feign
 * clients and scheduled and async methods. It scans JPA entities from the shared table package and
 * MyBatis mappers from the local mapper package.
 */
package com.crm.kyc;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableEurekaClient
@EnableFeignClients
@EnableScheduling
@EnableAsync
@EntityScan(basePackages = {"com.crm.rely.backend.core.pojo.table"})
@MapperScan(basePackages = {"com.crm.kyc.dao.mapper"})
public class KycApplication {
    // Starts the Spring context, passing the command-line arguments through.
    public static void main(String[] args) {
        SpringApplication.run(KycApplication.class, args);
    }
}
