package com.crm.rely.backend.exception;

/**
 * Stand-in for the shared library (com.crm.rely.backend) business exception: its message is the
 * message key the caller receives (for example "system_error").
 */
public class ServiceException extends Exception {

    public ServiceException(String key) {
        super(key);
    }

    public static ServiceException exception(String key) {
        return new ServiceException(key);
    }
}
