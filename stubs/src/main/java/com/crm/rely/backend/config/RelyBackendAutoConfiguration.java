package com.crm.rely.backend.config;

import com.crm.rely.backend.exception.ServiceExceptionHandler;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.service.RedisService;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jms.core.JmsTemplate;

/**
 * Stand-in for the shared library (com.crm.rely.backend) auto-configuration, listed in
 * META-INF/spring.factories: registers its services as beans, as the library does.
 */
@Configuration
public class RelyBackendAutoConfiguration {

    @Bean
    public RedisService redisService(StringRedisTemplate redisTemplate) {
        return new RedisService(redisTemplate);
    }

    @Bean
    public MqSendService mqSendService(JmsTemplate jmsTemplate) {
        return new MqSendService(jmsTemplate);
    }

    @Bean
    public EmailService emailService() throws IOException {
        return new EmailService();
    }

    @Bean
    public ServiceExceptionHandler serviceExceptionHandler() {
        return new ServiceExceptionHandler();
    }
}
