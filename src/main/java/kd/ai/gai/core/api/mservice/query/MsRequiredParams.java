package kd.ai.gai.core.api.mservice.query;

/**
 * 微服务必填参数
 */
public class MsRequiredParams {
}
