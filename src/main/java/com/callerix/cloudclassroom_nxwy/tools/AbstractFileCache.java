/*
 * Maps URLs to files under a cache directory that subclasses supply. The directory is resolved and
 * created once, at construction, and clear() deletes that same directory.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

import java.io.File;

public abstract class AbstractFileCache
{
    private String dirString;
    
    /**
     * getCacheDir() runs inside this constructor before any subclass field is set, so
     * implementations must not depend on subclass state.
     */
    public AbstractFileCache(Context context)
    {
        dirString = getCacheDir();
        new File(dirString).mkdirs();
    }
    
    public File getFile(String url)
    {
        return new File(getSavePath(url));
    }
    
 
    public File getFile1(String url)
    {
        return new File(getSavePath1(url));
    }
    
  
    public void clear()
    {
        FileUtils.deleteFile(new File(dirString));
    }
    
    public abstract String getCacheDir();
    
    public abstract String getSavePath(String url);

    public abstract String getSavePath1(String url);
}
