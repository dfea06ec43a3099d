-- 知识库
CREATE TABLE IF NOT EXISTS t_gai_repo_info (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    fuseorg BIGINT,
    ftype VARCHAR(50),
    fdesc VARCHAR(500),
    fstatus VARCHAR(2),
    findexmethod VARCHAR(100),
    fchunkstrategy VARCHAR(50),
    freposource VARCHAR(20),
    fcreator BIGINT,
    fenable VARCHAR(2),
    ffiletotal INT DEFAULT 0,
    fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_repo_doc_manage (
    fid BIGINT NOT NULL,
    fentryid BIGINT PRIMARY KEY,
    ffilename VARCHAR(500),
    ffiletype VARCHAR(50),
    ffilepath VARCHAR(1000),
    ffilesize BIGINT,
    ffilestatus VARCHAR(2),
    ffilesource VARCHAR(20),
    fcreatedate TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_text_chunk (
    fid BIGINT PRIMARY KEY,
    frepoid BIGINT,
    ffileid BIGINT,
    forder INT,
    fpage INT,
    fchunk CLOB,
    ftitle VARCHAR(500),
    furl VARCHAR(1000),
    fbusinessid BIGINT
);
-- 一个文件的每个序号只存一个切片
CREATE UNIQUE INDEX IF NOT EXISTS idx_gai_text_chunk_file_order ON t_gai_text_chunk (ffileid, forder);

-- 提示词
CREATE TABLE IF NOT EXISTS t_gai_prompt (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    fcontent VARCHAR(20000),
    flanguagemodel VARCHAR(100),
    fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_assistant_config (
    fid BIGINT PRIMARY KEY,
    fprompt BIGINT
);
MERGE INTO t_gai_prompt (fid, fnumber, fname, fcontent, flanguagemodel) KEY (fid)
    VALUES (10001, 'GAI_ASSISTANT', '助手中控', '${input}', 'gpt-chat');
MERGE INTO t_gai_assistant_config (fid, fprompt) KEY (fid) VALUES (10000, 10001);

-- 智能体与会话
CREATE TABLE IF NOT EXISTS t_gai_agent (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    finstruction CLOB,
    fllm VARCHAR(100),
    fllmname VARCHAR(200),
    fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_chat_session (
    fid BIGINT PRIMARY KEY,
    fchatsessionid VARCHAR(64),
    fagent BIGINT,
    fuser BIGINT,
    fcreatetime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_run (
    fid BIGINT PRIMARY KEY,
    fsessionid BIGINT,
    fstatus VARCHAR(20),
    fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_chat_message (
    fid BIGINT PRIMARY KEY,
    fsessionid BIGINT,
    frunid BIGINT,
    ftype BIGINT,
    fcontent CLOB,
    fenable VARCHAR(2),
    fskillid VARCHAR(50),
    fskilltype VARCHAR(20),
    fskillsrc VARCHAR(20),
    fconfig CLOB,
    fcreatetime TIMESTAMP
);

-- 隐私协议
CREATE TABLE IF NOT EXISTS t_gai_privacy_agree_record (
    fid BIGINT PRIMARY KEY,
    fagreementtype VARCHAR(50),
    ftenantid VARCHAR(100),
    fuserid BIGINT,
    fagree BOOLEAN,
    fsigntime TIMESTAMP
);

-- 监控日志
CREATE TABLE IF NOT EXISTS t_gai_step_log (
    fid BIGINT PRIMARY KEY,
    fchatsessionid VARCHAR(100),
    fstepname VARCHAR(200),
    fcontent CLOB,
    fcreatetime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_event_log (
    fid BIGINT PRIMARY KEY,
    fchatsessionid VARCHAR(100),
    feventname VARCHAR(200),
    fcontent CLOB,
    fcreatetime TIMESTAMP
);

-- 助手流程
CREATE TABLE IF NOT EXISTS t_gai_process (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    fprompt BIGINT,
    fmodifytime TIMESTAMP
);
