/*
 * Builds a preview address for a file path under the platform's domain context URL.
 */
package kd.ai.gai.core.service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.url.UrlService;

/**
 * 文件预览
 */
public class FilePreviewService {

    /**
     * 平台域名下的文件预览地址
     */
    public static String getPreviewUrl(String path) {
        // The path is URL-encoded in UTF-8, so "a b/c.pdf" becomes "a+b%2Fc.pdf" and cannot break
        // the query string.
        return UrlService.getDomainContextUrl() + "/preview.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
