/*
 * Holds the assistant sidebar's startup settings. These cover which process to start and with what
 * parameters, which process to show as selected, whether to switch to the sidebar, and whether the
 * user has accepted the privacy agreement. Every field is a plain nullable value set through a
 * setter, and nothing here validates or reconciles the ID and code pairs.
 */
package kd.ai.gai.core.domain.dto;

import java.util.Map;

/**
 * 助手侧边栏配置
 */
public class GaiInitConfig {

    /**
     * 启动流程ID
     */
    private String startProcessId;

    /**
     * 启动流程编码，优先于启动流程ID
     */
    private String startProcessNumber;

    /**
     * 启动参数
     */
    private Map<String, String> startParams;

    /**
     * 选中流程ID
     */
    private String selectedProcessId;

    /**
     * 选中流程编码
     */
    private String selectedProcessNumber;

    /**
     * 是否切换到侧边栏
     */
    private Boolean switchSide;

    /**
     * 用户是否已签署隐私协议
     */
    private Boolean userAgree;

    public String getStartProcessId() {
        return startProcessId;
    }

    public void setStartProcessId(String startProcessId) {
        this.startProcessId = startProcessId;
    }

    public String getStartProcessNumber() {
        return startProcessNumber;
    }

    public void setStartProcessNumber(String startProcessNumber) {
        this.startProcessNumber = startProcessNumber;
    }

    /**
     * Maps parameter names to string values; it is null when no parameters were supplied.
     */
    public Map<String, String> getStartParams() {
        return startParams;
    }

    public void setStartParams(Map<String, String> startParams) {
        this.startParams = startParams;
    }

    public String getSelectedProcessId() {
        return selectedProcessId;
    }

    public void setSelectedProcessId(String selectedProcessId) {
        this.selectedProcessId = selectedProcessId;
    }

    public String getSelectedProcessNumber() {
        return selectedProcessNumber;
    }

    public void setSelectedProcessNumber(String selectedProcessNumber) {
        this.selectedProcessNumber = selectedProcessNumber;
    }

    /**
     * These are boxed Booleans, so null means the option was not supplied, which differs from
     * false. Callers must check for null before unboxing.
     */
    public Boolean getSwitchSide() {
        return switchSide;
    }

    public void setSwitchSide(Boolean switchSide) {
        this.switchSide = switchSide;
    }

    public Boolean getUserAgree() {
        return userAgree;
    }

    public void setUserAgree(Boolean userAgree) {
        this.userAgree = userAgree;
    }
}
