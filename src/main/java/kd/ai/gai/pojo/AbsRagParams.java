package kd.ai.gai.pojo;

/**
 * 请求参数基类
 */
public abstract class AbsRagParams {
}
