package kd.ai.gai.mservice;

import java.util.Map;

/**
 * 助手侧边栏服务
 */
public interface GaiService {

    /**
     * 侧边栏选中流程
     */
    void selectProcessInSideBar(long processId, String rootPageId, String assistant);

    /**
     * 侧边栏启动流程
     */
    void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap);

    /**
     * 侧边栏启动流程（含用户输入）
     */
    void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap, String userInput);

    /**
     * 侧边栏初始化
     */
    void sideBarInit(String rootPageId, String gaiInitConfigJson);
}
