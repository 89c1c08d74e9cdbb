package com.crm.rely.backend.exception;

import com.crm.rely.backend.core.dto.base.BaseResultDto;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Stand-in for the shared library (com.crm.rely.backend) handler that answers a ServiceException
 * thrown by a controller as an error BaseResultDto carrying the message key.
 */
@RestControllerAdvice
public class ServiceExceptionHandler {

    @ExceptionHandler(ServiceException.class)
    public BaseResultDto handle(ServiceException e) {
        return BaseResultDto.error(e.getMessage());
    }
}
