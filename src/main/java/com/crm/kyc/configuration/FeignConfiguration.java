/*
 * Adds caller headers to every outgoing Feign request. It copies Access-Token and Language from
 * the inbound HTTP request bound to the current thread and adds a fresh Feign-Token. It then
 * stores that Feign-Token in Redis as a key mapped to the access token.
 */
package com.crm.kyc.configuration;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
public class FeignConfiguration implements RequestInterceptor {
    @Autowired
    private RedisService redisService;

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // This is null when the call runs outside a servlet request thread, such as a scheduled or
        // async task, and then both copied headers stay null.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String accessToken = null;
        String language = null;
        if (null != attributes) {
            HttpServletRequest request = attributes.getRequest();
            accessToken = request.getHeader("Access-Token");
            language = request.getHeader("Language");
        }
        String uuid = UUIDUtil.getUUID();
        // With no inbound token, the per-call UUID doubles as the access token, so Access-Token
        // and Feign-Token carry the same value.
        if (Strings.isNullOrEmpty(accessToken)) {
            accessToken = uuid;
        }
        requestTemplate.header("Access-Token", accessToken);
        requestTemplate.header("Feign-Token", uuid);
        requestTemplate.header("Language", language);
        try {
            // The Redis key is the UUID sent as Feign-Token, and the lifetime argument is
            // 1000*60*5 = 300000. A ServiceException is printed and swallowed, so the request
            // still goes out with the headers already set.
            redisService.saveObject(uuid, accessToken, 1000 * 60 * 5L);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }
}
