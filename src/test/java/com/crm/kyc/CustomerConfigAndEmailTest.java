/*
 * Integration tests, on the full application started by KycTestSupport, for reading and updating
 * customers, config look-ups cached in Redis, and the KYC emails. Each test inserts its own
 * customers through the support helpers and asserts on database rows, Redis keys, HTTP replies or
 * the captured console output. The email test checks what the mail sending printed, matching
 * recipient, subject, template name and the filled text.
 */
package com.crm.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crm.kyc.service.CustomInfoService;
import com.crm.kyc.service.KycService;
import com.crm.kyc.service.SysConfigService;
import com.crm.kyc.service.SysKycConfigService;
import com.crm.rely.backend.core.pojo.table.CustomBankTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * J10 to J12: the customer record calls, the config look-ups through Redis and the KYC emails.
 */
public class CustomerConfigAndEmailTest extends KycTestSupport {

    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private SysKycConfigService sysKycConfigService;

    @Autowired
    private KycService kycService;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Passes only when the call throws a ServiceException whose message is the key; fail throws
     * AssertionError, which the catch does not take, so a normal return still fails.
     */
    private void assertFails(String key, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("expected " + key);
        } catch (ServiceException e) {
            assertEquals(key, e.getMessage());
        }
    }

    @Test
    public void customerIsReadAndItsKycStatusSetToPassed() throws Exception {
        long customId = customer("GB", "Tom", "Smith", "P1");
        assertEquals("Tom", customInfoService.getById(customId).getFirstName());
        // An unknown id is reported as the login_not_exist_error key rather than a null result.
        assertFails("login_not_exist_error", () -> customInfoService.getById(-1L));
        customInfoService.updateAuthStatus(customId);
        // Updating an unknown id must not throw; only the real customer's row is checked after.
        customInfoService.updateAuthStatus(-1L);
        // count returns the selected auth_status itself, not a row count; the customer was
        // inserted with 0, so 1 shows the update took effect.
        assertEquals(1, count("SELECT auth_status FROM custom_info WHERE id = ?", customId));
    }

    @Test
    public void configIsReadThroughRedisAndAnUnknownCodeIsNotFound() throws Exception {
        // Clearing the key first makes the next read come from the database and fill the cache.
        redis.delete("J11_CODE");
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('J11_CODE', 'first')");
        assertEquals("first", sysConfigService.getByCode("J11_CODE").getValue());
        jdbc.update("UPDATE sys_config SET value = 'changed' WHERE code = 'J11_CODE'");
        // Still "first" after the row changed, showing the second read came from Redis.
        assertEquals("first", sysConfigService.getByCode("J11_CODE").getValue());

        redis.delete("KYC_SUMSUB");
        // Expects a KYC_SUMSUB row with kyc type 1 already in the test database.
        assertEquals(1, sysKycConfigService.getByCode("KYC_SUMSUB").getKycType().intValue());
        // The look-up stores its result in Redis under the code itself.
        assertTrue(redis.hasKey("KYC_SUMSUB"));
        assertEquals(2, sysKycConfigService.getByCodeAndCountryAndEnable("KYC_CUSTOM", "DE", 1).getKycType().intValue());
        // A code, country and flag combination with no row gives null, not the not-found error of
        // getByCode.
        assertNull(sysKycConfigService.getByCodeAndCountryAndEnable("KYC_CUSTOM", "DE", 0));
        assertFails("info_not_found", () -> sysConfigService.getByCode("NO_SUCH_CODE"));
        assertFails("info_not_found", () -> sysKycConfigService.getByCode("NO_SUCH_CODE"));
        // The same missing code reaches an HTTP caller as the msg field of the JSON reply.
        assertEquals("info_not_found", post("/kyc/verify/getWebsdkLink", "{\"config\":\"NO_SUCH_CODE\",\"country\":\"GB\"}").getString("msg"));
    }

    @Test
    public void emailsTakeTheTemplateOfTheCountryWithThePlaceholdersFilled() throws Exception {
        CustomBankTable bank = new CustomBankTable();
        bank.setAddressName("TRC20");
        bank.setAddress("TXwallet");
        // Customers from CN and GB let the test check that the template follows the country,
        // Chinese for CN and English for GB.
        kycService.sendKycSuccessEmail(customInfoService.getById(customer("CN", "Li", "Wei", "1")), bank);
        kycService.sendKycVerifyFailEmail(customInfoService.getById(customer("GB", "Tom", "Smith", "2")), "Blurred photo");
        kycService.sendUcardKycApproveEmail(customInfoService.getById(customer("GB", "Ann", "Lee", "3")));
        // OutputCapture holds everything printed during this test, the mail lines included.
        String mails = output.toString();
        assertTrue(mails.contains("to:li@example.com, subject:ACME CUSTOM KYC SUCCESS, template:CUSTOM_KYC_SUCCESS_CN, text:尊敬的Li Wei，"));
        assertTrue(mails.contains("地址TXwallet（TRC20）绑定成功"));
        assertTrue(mails.contains("template:CUSTOM_KYC_VERIFY_FAIL_EN, text:Dear Tom Smith, your identity verification failed"));
        assertTrue(mails.contains("Reason: Blurred photo"));
        assertTrue(mails.contains("to:ucard-review@localhost, subject:ACME UCARD KYC APPROVE"));
        // No V_ text may remain, showing every placeholder in the templates was replaced.
        assertTrue(!mails.contains("V_"));
    }
}
