/*
 * Holds one upgrade description and builds it from a JSON object with the keys new_version, url,
 * flag, md5 and update_log.
 */
package com.rallevia.wifihotspot2.util;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @description 记录版本的升级信息
 */
public class Version
{
    //版本号
    public String version;
    //强制升级标志
    public int flag;
    //升级URL地址
    public String url;
    //文件的MD5值，用于校验下载文件的完整
    public String md5;
    //更新日志
    public String update_log;
    //操作系统类型
    public int os;
    
    /**
     * @description 从json数据中解析出关于版本升级的信息
     * @param json
     * @return Version 版本对象，解析失败返回null
     */
    public static Version jsonToObject(String json)
    {
        try
        {
            // The first parsed value must be an object, because an array or scalar fails the cast.
            // Any missing key fails getString or getInt, and both failures return null.
            JSONTokener jsonParser = new JSONTokener(json);
             
            // 此时还未读取任何json文本，直接读取就是一个JSONObject对象
            JSONObject dataEntry = (JSONObject) jsonParser.nextValue();
             
            // os is not read from the JSON and stays 0.
            Version version = new Version();
            version.version = dataEntry.getString("new_version");
            version.url = dataEntry.getString("url");
            version.flag = dataEntry.getInt("flag");
            version.md5 = dataEntry.getString("md5");
            version.update_log = dataEntry.getString("update_log");
            // Turns each two-character backslash-n sequence in the log into a real line break.
            version.update_log = version.update_log.replace("\\n", "\n");
            return version;
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
