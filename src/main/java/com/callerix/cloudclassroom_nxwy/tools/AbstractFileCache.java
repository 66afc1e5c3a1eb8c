package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

import java.io.File;

public abstract class AbstractFileCache
{
    private String dirString;
    
    public AbstractFileCache(Context context)
    {
        dirString = getCacheDir();
        new File(dirString).mkdirs();
    }
    
    public File getFile(String url)
    {
        File f = new File(getSavePath(url));
        return f;
    }
    
 
    public File getFile1(String url)
    {
        File f = new File(getSavePath1(url));
        return f;
    }
    
  
    public void clear()
    {
        FileUtils.deleteFile(new File(dirString));
    }
    
    public abstract String getCacheDir();
    
    public abstract String getSavePath(String url);

    public abstract String getSavePath1(String url1);
}
