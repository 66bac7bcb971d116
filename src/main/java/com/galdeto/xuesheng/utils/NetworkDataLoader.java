/*
 * Performs blocking HTTP POST calls through Apache HttpClient: two methods fetch a URL's body as
 * text or as bytes, and upload sends form fields and files as one multipart body. Each call builds
 * its own client with newClient and shuts that client's connection manager down before returning,
 * so nothing is shared between calls. Failures are printed, not thrown: the fetch methods return
 * null and upload returns an empty string.
 */
package com.galdeto.xuesheng.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class NetworkDataLoader {
    private static final String TAG = "NetworkData";

    // 按 JVM 的代理设置（http.proxyHost）选择路由
    private static HttpClient newClient(){
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }

    public static String getStringResFromUrl(String url){
        String result = null;
        // Only spaces are escaped, as %20; other reserved characters in url pass through
        // unchanged.
        String urltmp = url.replaceAll(" " , "%20");
        HttpClient client = newClient();
        // Connect and socket-read timeouts are both 5000 ms; a slow server ends in an IOException,
        // caught below, and result stays null.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        HttpPost post = new HttpPost(urltmp);
        try {
            HttpResponse response = client.execute(post);
            // Any status but 200, including other 2xx codes, leaves result null and the body
            // unread.
            if(response.getStatusLine().getStatusCode() == 200){
                HttpEntity entity = response.getEntity();
                // UTF-8 is used only when the entity declares no charset of its own.
                result = EntityUtils.toString(entity, "utf-8");
                Log.i(TAG , "取到的String字符串 -------> " + result);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            // 当HttpClient实例不在需要的时候，关闭连接并释放资源。
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    public static byte[] getByteResFromUrl(String url){
        // Follows the same steps as getStringResFromUrl but keeps the raw bytes, e.g. image data;
        // null means a non-200 status or an I/O failure.
        byte[] result = null;
        String urltmp = url.replaceAll(" " , "%20");
        HttpClient client = newClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        HttpPost post = new HttpPost(urltmp);
        try {
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == 200){
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toByteArray(entity);
                Log.i(TAG , "byte[]数组是否成功取得 -------> " + (result != null? "是" : "否"));
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            // 当HttpClient实例不再需要的时候，关闭连接并释放资源。
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /** 上传请求，可附带数量不限的文件。
     * <pre>@param</pre>
     *  <pre>urls</pre> 文件路径。
     *  <pre>server</pre> 服务器URL。
     *  <pre>msflag</pre> 文件类型（"2" 视频，"1" 图片，其他为录音）。
     *  <pre>params</pre> 请求参数。
     * ************************************************************************************************/
    public static String upload(String[] urls, String server, String msflag, String[]... params){
        // Each params entry is a {name, value} pair; an entry with fewer than two elements throws
        // in the print loop below.
        Log.i("upload info" , "url-----> " + server +
                ", urls-----> " + urls + ", params-----> " + params);
        if(urls != null){
            for (String url : urls) {
                System.out.println(url + " / ");
            }
        }
        if(params != null){
            for(String[] param : params){
                System.out.println(param[0] + " / " + param[1] + " / ");
            }
        }
        String result = "";
        HttpClient httpclient = newClient();
        // Unlike the fetch methods, upload sets no timeouts, so it waits as long as the client
        // defaults allow.
        httpclient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(server);

        File file = null;
        ContentBody[] cbFile = null;
        // msflag alone picks one MIME type for all files: "2" gives video/mp4, "1" gives
        // image/jpg, anything else record/amr.
        if(urls != null){
            cbFile = new ContentBody[urls.length];
            for(int i = 0 ; i < urls.length ; i++){
                file = new File(urls[i]);
                if(msflag.equals("2")){
                    cbFile[i] = new FileBody(file , "video/mp4");
                }else if(msflag.equals("1")){
                    cbFile[i] = new FileBody(file , "image/jpg");
                }else{
                    cbFile[i]= new FileBody(file , "record/amr");
                }
            }
        }

        MultipartEntity mpEntity = new MultipartEntity(); //文件传输
        ContentBody[] cbMsg = null;

        // Each value becomes a UTF-8 text part at the same index as its name in params.
        if(params.length > 0){
            cbMsg = new ContentBody[params.length];
            for(int i = 0 ; i < params.length ; i++){
                Log.e("123456", params[i][0] + " " + params[i][1]);
                try {
                    cbMsg[i] = new StringBody(params[i][1], Charset.forName("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Text parts go in first, under their own names and in params order.
        if(cbMsg != null){
            for(int i = 0 ; i < cbMsg.length ; i++){
                mpEntity.addPart(params[i][0], cbMsg[i]);
            }
        }
        // file is set only when urls has at least one path, so file parts are added only then,
        // named img1, img2 and so on in urls order; two paths give img1 and img2.
        if(file != null){
            int i = 0;
            for(ContentBody cb : cbFile){
                mpEntity.addPart("img" + (++i),cb);
            }
        }

        httppost.setEntity(mpEntity);

        HttpResponse response = null;
        // On a protocol or I/O failure the client is shut down here and an empty string is
        // returned, the same value a bodiless response gives.
        try {
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpclient.getConnectionManager().shutdown();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            httpclient.getConnectionManager().shutdown();
            return "";
        }

        HttpEntity resEntity = response.getEntity();
        // No charset is passed, so the entity's declared charset or the library default decodes
        // the body; a read failure leaves result as the empty string.
        if (resEntity != null){
            try{
                result = EntityUtils.toString(resEntity);
            }catch(ParseException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("server message------->" , result);
        }

        // The success path shuts the client down too, so every exit from upload releases its
        // connections.
        httpclient.getConnectionManager().shutdown();
        return result;
    }

}
