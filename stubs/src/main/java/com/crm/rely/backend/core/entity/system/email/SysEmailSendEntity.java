package com.crm.rely.backend.core.entity.system.email;

import java.io.Serializable;
import java.util.Map;

import com.crm.rely.backend.core.constant.EmailSendEnum;

/**
 * Stand-in for the shared library (com.crm.rely.backend) bean SysEmailSendEntity:
 * one mail for EmailService: recipients, subject, template and its placeholder values.
 */
public class SysEmailSendEntity implements Serializable {
    private String users;

    private String subject;

    private String templateName;

    private EmailSendEnum emailSendEnum;

    private Map<String, String> map;

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public EmailSendEnum getEmailSendEnum() {
        return emailSendEnum;
    }

    public void setEmailSendEnum(EmailSendEnum emailSendEnum) {
        this.emailSendEnum = emailSendEnum;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
