package com.velnorio.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 *
 * MultipartWriter 类负责处理多部分表单数据的编码和写入。
 * 它提供了静态方法用于构建多部分表单请求，包括表单字段和文件的上传。
 * 此类用于生成符合 HTTP 协议的 multipart/form-data 请求格式。
 */
public class MultipartWriter {

    private static Context context;

    /**
     * 获取设置的 Context。
     *
     * @return Context 当前上下文对象。
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 设置上下文对象。
     *
     * @param context 上下文对象。
     */
    public static void setContext(Context context) {
        MultipartWriter.context = context;
    }

    // 定义边界，用于分割多部分表单内容。
    // 使用随机生成的 UUID 作为边界字符串，确保边界的唯一性。
    public static final String boundary = UUID.randomUUID().toString();

    /**
     * 写入多部分表单的结尾部分。
     *
     * @param ds DataOutputStream 数据输出流，用于写入请求内容。
     * @throws IOException 如果写入操作失败，抛出 IOException。
     */
    public static void writeMultipartEnd(DataOutputStream ds) throws IOException {
        // The closing delimiter is the boundary with "--" before and after it; any part written
        // after this line would be ignored.
        ds.writeBytes("--" + boundary + "--" + "\r\n");
        ds.writeBytes("\r\n");
    }

    /**
     * 将表单字段写入到 DataOutputStream 中。
     *
     * @param params 表单字段参数，键为字段名，值为字段值。
     * @param ds DataOutputStream 数据输出流，用于写入请求内容。
     * @throws IOException 如果写入操作失败，抛出 IOException。
     */
    public static void writeFormFields(Map<String, String> params, DataOutputStream ds) throws IOException {
        // The order of the fields follows HashMap iteration order, which is not the order in which
        // they were inserted.
        for (String key : params.keySet()) {
            String value = params.get(key);
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
            ds.writeBytes("\r\n");
            // getBytes() uses the platform's default charset, and writeBytes keeps only the low
            // byte of each char, so non-ASCII text in a boundary or header would be garbled.
            byte[] buffer = (value + "\r\n").getBytes();
            ds.write(buffer);
        }
    }

    /**
     * 从文件中读取数据并返回字节数组。
     *
     * @param file 要读取的文件对象。
     * @return 文件内容的字节数组。
     * @throws IOException 如果文件读取失败，抛出 IOException。
     */
    private static byte[] readFileBytes(File file) throws IOException {
        // The whole file is held in memory, so very large images increase memory use.
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            fis.close();
        }
        return bos.toByteArray();
    }

    /**
     * 将文件部分写入到输出流中。
     *
     * @param parameters 文件部分参数，键为参数名，值为文件对象。
     * @param output DataOutputStream 数据输出流，用于写入请求内容。
     * @throws IOException 如果写入操作失败，抛出 IOException。
     */
    public static void writeFileParts(Map<String, File> parameters, DataOutputStream output) throws IOException {
        for (String key : parameters.keySet()) {
            File file = parameters.get(key);
            output.writeBytes("--" + boundary + "\r\n");
            // The file name is URL-encoded, so a name like "a b.png" is sent as "a+b.png".
            String contentDispositionHeader = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"" + "\r\n";
            output.writeBytes(contentDispositionHeader);
            // Every file part is labelled as octet-stream, whatever the real image type is.
            output.writeBytes("Content-Type:" + "application/octet-stream" + " \r\n");
            output.writeBytes("\r\n");
            byte[] dataBuffer = readFileBytes(file);
            output.write(dataBuffer);
            // The CRLF after the file data is required before the next boundary line.
            output.writeBytes("\r\n");
        }
    }
}
