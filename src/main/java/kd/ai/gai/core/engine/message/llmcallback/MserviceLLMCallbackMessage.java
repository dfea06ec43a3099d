/*
 * Plain holder for where an asynchronous model call's result is delivered: the cloud, application,
 * service and method to invoke, plus an optional service-factory package prefix that changes how
 * the service is looked up. Nothing here validates the values. All fields are simple get/set pairs
 * and start as null.
 */
package kd.ai.gai.core.engine.message.llmcallback;

/**
 * 异步调用结果回调的微服务
 */
public class MserviceLLMCallbackMessage {

    /**
     * 云ID
     */
    private String cloudId;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 服务名
     */
    private String serviceName;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 服务工厂包前缀，为空时按云ID调用
     */
    private String factoryQualifiedPrefix;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getFactoryQualifiedPrefix() {
        return factoryQualifiedPrefix;
    }

    public void setFactoryQualifiedPrefix(String factoryQualifiedPrefix) {
        this.factoryQualifiedPrefix = factoryQualifiedPrefix;
    }
}
