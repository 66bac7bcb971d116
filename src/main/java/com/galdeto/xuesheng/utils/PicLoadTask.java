/*
 * Loads images from URLs as streams or Drawables, and saves Bitmaps as JPEG files under a galdeto
 * folder on external storage. Init creates that folder when storage is mounted, and savePic writes
 * into it. If the folder is missing, opening the file fails and savePic returns an empty string,
 * so Init must run first.
 */
package com.galdeto.xuesheng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PicLoadTask {
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/galdeto";
    private static final String TYPE_GIF = ".gif";
    private static final String TYPE_JPG = ".jpg";
    private static final String TYPE_PNG = ".png";
    private static final String TYPE_BMP = ".bmp";

    public Drawable loadImageFromNetwork(String imageUrl){
        Drawable drawable = null;
        InputStream _is = getIsFromUrl(imageUrl);
        // The name passed is the URL's file name, or empty when the URL has no known image
        // extension.
        drawable = Drawable.createFromStream(_is, getPicNameFromUrl(imageUrl));
        try {
            if(_is != null) _is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static String getPicNameFromUrl(String url){
        String picName = "";
        if(url.endsWith(TYPE_JPG) || url.endsWith(TYPE_GIF) || url.endsWith(TYPE_PNG) || url.endsWith(TYPE_BMP)){
            picName = url.substring(url.lastIndexOf("/") + 1 , url.length());
        }else{
            picName = "";
        }
        return picName;
    }

    public static File createDir(File dir){
        // mkdirs also creates missing parents; its result is ignored and the same File is returned
        // either way.
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public static File createDir(String dir){
        File file = new File(dir);
        return createDir(file);
    }

    public static boolean Init(Context context){
        boolean flag = false;
        File dir = new File(ROOT_PATH);
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // createDir never returns null, so flag is true whenever storage is mounted, even if
            // the folder could not be made.
            flag = createDir(dir) != null? true : false;
        }
        return flag;
    }

    public InputStream getIsFromUrl(String url){
        InputStream _is = null;
        try {
            // Malformed URLs and I/O failures are caught and yield null; the caller owns and must
            // close any returned stream.
            _is = (InputStream)new URL(url).getContent();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return _is;
    }

    public static String savePic(Bitmap cbmp , String picName){
        if(cbmp == null){
            return "";
        }
        // picName is used as given under ROOT_PATH, so an existing file with that name is
        // overwritten.
        File targetFile = new File(ROOT_PATH + "/" + picName);
        try
        {
            // Writes JPEG at quality 80 whatever picName's extension is; any exception returns "",
            // the same value as a null bitmap, so callers treat "" as failure.
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(targetFile));
            /* 采用压缩转档方法 */
            cbmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);

            /* 调用flush()方法，更新BufferStream */
            bos.flush();

            /* 结束OutputStream */
            bos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        // On success the absolute path of the written file is returned.
        return targetFile.getAbsolutePath();
    }
}
