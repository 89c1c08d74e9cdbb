package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.jms.JmsException;
import org.springframework.jms.core.JmsTemplate;

/**
 * Stand-in for the shared library (com.crm.rely.backend) queue sender: the entity goes onto the
 * named JMS queue as JSON text, which the @JmsListener methods read.
 */
public class MqSendService {

    private final JmsTemplate jmsTemplate;

    public MqSendService(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    public void send(String queue, Object entity) throws ServiceException {
        try {
            jmsTemplate.convertAndSend(queue, JSON.toJSONString(entity));
        } catch (JmsException e) {
            throw ServiceException.exception("system_error");
        }
    }
}
