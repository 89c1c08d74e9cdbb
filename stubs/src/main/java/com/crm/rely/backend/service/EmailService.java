package com.crm.rely.backend.service;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the shared library (com.crm.rely.backend) mail service and the mail server behind
 * it: fills the template's V_..._V placeholders from the entity's map and logs the mail instead of
 * sending it. Templates are read from email-templates.properties.
 */
public class EmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailService.class);

    private final Properties templates = new Properties();

    public EmailService() throws IOException {
        try (Reader reader = new InputStreamReader(
                EmailService.class.getResourceAsStream("/email-templates.properties"), StandardCharsets.UTF_8)) {
            templates.load(reader);
        }
    }

    public void sendEmail(SysEmailSendEntity entity) throws ServiceException {
        String text = templates.getProperty(entity.getTemplateName());
        if (text == null) {
            throw ServiceException.exception("email_template_not_found");
        }
        if (entity.getMap() != null) {
            for (Map.Entry<String, String> entry : entity.getMap().entrySet()) {
                text = text.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        log.info("mail sent, to:{}, subject:{}, template:{}, text:{}", entity.getUsers(), entity.getSubject(),
                entity.getTemplateName(), text);
    }
}
