package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

public class FileCache extends AbstractFileCache
{
    public FileCache(Context context)
    {
        super(context);
    }
    
    @Override
    public String getSavePath(String url)
    {
        String filename1 = String.valueOf(url.hashCode());
        String path = getCacheDir() + filename1;
        return path;
    }

    @Override
    public String getSavePath1(String url1)
    {
        String filename1 = String.valueOf(url1.hashCode());
        String path = getCacheDir() + filename1;
        return path;
    }
    
    @Override
    public String getCacheDir()
    {
        String dir = FileManager.getSaveFilePath();
        return dir;
    }
    
}
