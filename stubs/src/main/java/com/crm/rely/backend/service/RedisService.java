package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.exception.ServiceException;

import java.util.concurrent.TimeUnit;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Stand-in for the shared library (com.crm.rely.backend) cache service: values are kept in Redis
 * as JSON text (plain text for strings).
 */
public class RedisService {

    private final StringRedisTemplate redisTemplate;

    public RedisService(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public <T> T getEntity(String key, Class<T> clazz) throws ServiceException {
        try {
            String value = redisTemplate.opsForValue().get(key);
            return value == null ? null : JSON.parseObject(value, clazz);
        } catch (DataAccessException e) {
            throw ServiceException.exception("system_error");
        }
    }

    public void save(String key, Object value) throws ServiceException {
        try {
            redisTemplate.opsForValue().set(key, toText(value));
        } catch (DataAccessException e) {
            throw ServiceException.exception("system_error");
        }
    }

    public void saveObject(String key, Object value, long expireMillis) throws ServiceException {
        try {
            redisTemplate.opsForValue().set(key, toText(value), expireMillis, TimeUnit.MILLISECONDS);
        } catch (DataAccessException e) {
            throw ServiceException.exception("system_error");
        }
    }

    private static String toText(Object value) {
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }
}
