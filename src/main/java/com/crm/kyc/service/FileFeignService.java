package com.crm.kyc.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.file.CustomFileUploadEntity;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * Feign client for the FILE-SERVICE registry name; every method path is prefixed with /common.
 * Failures of the remote call surface as Feign exceptions, not as a failed BaseResultDto.
 */
@FeignClient(
        name = "FILE-SERVICE",
        path = "/common"
)
public interface FileFeignService {

    /**
     * 根据路有转化为文件对象
     *
     * @param uploadEntity 上传对象
     * @return 响应请求
     * @throws Exception 异常
     */
    @PostMapping(
            value = "/base64/upload"
    )
    BaseResultDto convertBase64ToFile(final CustomFileUploadEntity uploadEntity) throws Exception;


    /**
     * 根据路有转化为文件对象
     *
     * @param fileEntity 文件对象
     * @return 响应请求
     */
    @PostMapping(
            value = "/body/upload"
    )
    BaseResultDto convertBodyToFile(final CustomFileUploadEntity fileEntity);

    /**
     * 将文件对象转化为base64文本
     *
     * @param fileEntity 文件对象
     * @return 读取的base64文本
     */
    @PostMapping(
            value = "/file/base64"
    )
    BaseResultDto convertFileToBase64(final CustomFileUploadEntity fileEntity);
}
