/*
 * Names cache files by the decimal hashCode of the URL, placed in the directory FileManager
 * reports.
 */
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
        // URLs with equal hashCodes map to the same file, and a negative hash gives a name such as
        // "-123".
        String fileName = String.valueOf(url.hashCode());
        return getCacheDir() + fileName;
    }

    @Override
    public String getSavePath1(String url)
    {
        // Identical to getSavePath, so getFile and getFile1 return the same path.
        String fileName = String.valueOf(url.hashCode());
        return getCacheDir() + fileName;
    }
    
    @Override
    public String getCacheDir()
    {
        return FileManager.getSaveFilePath();
    }
    
}
