/*
 * Handles provider-neutral KYC calls and the provider webhooks. The three verify endpoints
 * delegate straight to KycService without resolving a provider config. The webhook handlers do no
 * processing themselves. Each wraps the callback text and a receipt time in a
 * CustomKycVerifyRecodeEntity and publishes it on a provider-specific message topic. Sumsub and
 * Veriff callbacks go through a signature check first; Ali callbacks do not.
 */
package com.crm.kyc.controller;

import com.alibaba.fastjson.JSON;
import com.crm.kyc.service.KycService;
import com.crm.kyc.util.KycSumsubUtil;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.kyc.CallbackAliEntity;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/kyc")
public class KycController {
    /**
     * 日志
     */
    private static final Logger log = Logger.getLogger(KycController.class);

    @Autowired
    private KycService kycService;

    @Autowired
    private MqSendService mqSendService;

    /**
     * 回调签名密钥
     */
    @Value("${kyc.sumsub.webhook-secrets}")
    private String[] sumsubWebhookSecrets;

    /**
     * Same format as the Sumsub secrets, but used only by the Veriff webhook.
     */
    @Value("${kyc.veriff.webhook-secrets}")
    private String[] veriffWebhookSecrets;

    /**
     * 获取websdk连接
     *
     * @param customKycVerifyRecodeEntity 信息参数
     * @return
     * @throws ServiceException
     */
    @RequestMapping("/verify/getWebsdkLink")
    @FeignClientAnnotation
    public BaseResultDto getWebsdkLink(@RequestBody CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        // Unlike the per-provider controllers, no config is looked up here; KycService gets the
        // entity alone.
        return kycService.getWebsdkLink(customKycVerifyRecodeEntity);
    }

    /**
     * 创建申请人
     *
     * @param customKycVerifyRecodeEntity 信息参数
     * @return
     * @throws ServiceException
     */
    @RequestMapping("/verify/createApplicant")
    @FeignClientAnnotation
    public String createApplicant(@RequestBody CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        // Returns the service's String result directly rather than a BaseResultDto.
        return kycService.createApplicant(customKycVerifyRecodeEntity);
    }

    /**
     * 上传图片到KYC
     *
     * @param customKycVerifyRecodeEntity
     * @return
     * @throws ServiceException
     */
    @RequestMapping("/verify/uploadImage")
    @FeignClientAnnotation
    public BaseResultDto uploadImage(@RequestBody CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity) throws ServiceException {
        return kycService.uploadImage(customKycVerifyRecodeEntity);
    }

    /**
     * 请求回调
     *
     * @param request
     * @param response
     */
    @RequestMapping("/webhook")
    public void webhook(HttpServletRequest request, HttpServletResponse response) throws ServiceException {
        log.info("subsum身份认证回调开始");
        // The body is read once into a string. That same string is checked against the signature
        // and then queued, so the stored payload is the exact text that was verified.
        String result = KycSumsubUtil.getContent(request, response);
        log.info("subsum身份认证回调：" + result);
        if (!KycSumsubUtil.isSigned(sumsubWebhookSecrets, result, request.getHeader("X-Payload-Digest"))) {
            // A failed check answers 401 with no body and publishes nothing.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        CustomKycVerifyRecodeEntity entity = new CustomKycVerifyRecodeEntity();
        entity.setRequestParam(result);
        entity.setRequestTime(new Date());
        // The request time is this service's clock at receipt, not the provider's.
        mqSendService.send("KYC_SUMSUB_RECODE_CALLBACK", entity);
        log.info("subsum身份认证回调结束");
    }

    /**
     * 请求回调
     *
     * @param request
     * @param response
     */
    @RequestMapping("/veriff/webhook")
    public void veriffWebhook(HttpServletRequest request, HttpServletResponse response) throws ServiceException {
        log.info("veriff身份认证回调开始");
        // Reuses the Sumsub helpers for reading and checking, but with the Veriff secrets and the
        // X-HMAC-SIGNATURE header.
        String result = KycSumsubUtil.getContent(request, response);
        log.info("veriff身份认证回调：" + result);
        if (!KycSumsubUtil.isSigned(veriffWebhookSecrets, result, request.getHeader("X-HMAC-SIGNATURE"))) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        CustomKycVerifyRecodeEntity entity = new CustomKycVerifyRecodeEntity();
        entity.setRequestParam(result);
        entity.setRequestTime(new Date());
        mqSendService.send("KYC_VERIFF_RECODE_CALLBACK", entity);
        log.info("veriff身份认证回调结束");
    }

    /**
     * 请求回调
     *
     * @param aliEntity
     */
    @RequestMapping("/ali/webhook")
    public void aliWebhook(CallbackAliEntity aliEntity) throws ServiceException {
        // Without @RequestBody, Spring binds aliEntity from request parameters such as the query
        // string or form fields. No signature is checked before queuing.
        log.info("ali身份认证回调");
        log.info("ali身份认证回调开始："+ JSON.toJSONString(aliEntity));
        CustomKycVerifyRecodeEntity entity = new CustomKycVerifyRecodeEntity();
        // The bound object is re-serialised with fastjson, so the queued text holds only the
        // fields CallbackAliEntity has, not the raw request.
        entity.setRequestParam(JSON.toJSONString(aliEntity));
        entity.setRequestTime(new Date());
        mqSendService.send("KYC_ALI_RECODE_CALLBACK", entity);
        log.info("ali身份认证回调结束");
    }

    /**
     * 请求回调
     *
     * @param aliEntity
     */
    @PostMapping("/post/ali/webhook")
    public void aliPostWebhook(@RequestBody CallbackAliEntity aliEntity) throws ServiceException {
        // Works like the parameter-bound Ali webhook but reads a JSON body. Both publish to the
        // same KYC_ALI_RECODE_CALLBACK topic.
        log.info("ali身份认证回调");
        log.info("ali身份认证回调开始："+ JSON.toJSONString(aliEntity));
        CustomKycVerifyRecodeEntity entity = new CustomKycVerifyRecodeEntity();
        entity.setRequestParam(JSON.toJSONString(aliEntity));
        entity.setRequestTime(new Date());
        mqSendService.send("KYC_ALI_RECODE_CALLBACK", entity);
        log.info("ali身份认证回调结束");
    }

}
