package com.velnorio.api;

/**
*
* ApiConfig 类用于配置 API 相关的全局属性。
*
* 主要包括基础 URL、API 路径以及认证令牌等信息。
* 该类提供了静态变量来存储这些配置项，并提供方法用于获取和设置 token。
*
*/

public class ApiConfig {

    // 基础 URL，用于构建所有 API 请求的完整 URL。
    public  static String baseUrl = "https://www.boiler-portal.example";
    // API 路径，用于表示 API 的根路径。
    public static String apiPath = "/Portal/v1/api/Android/";

    // 当前保存的 token。
    private static String token = "";

    // 保留字段，当前未被使用。
    private static String pendingValue ="";

    // 所有 API 请求的根路径，由 baseUrl 和 apiPath 组成。
    public static String apiRoot =  baseUrl+apiPath;


    /**
     * 获取当前存储的 token。
     *
     *
     * @return 当前存储的 token 字符串。
     */
    public static String getToken() {

        return token;
    }

    /**
     * 设置 token 值。
     *
     * @param newToken 新的 token 值。
     */
    public static void setToken( String newToken) {

        token = newToken;
    }

}
