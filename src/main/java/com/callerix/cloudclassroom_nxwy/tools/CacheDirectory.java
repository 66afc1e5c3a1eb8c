/*
 * Base class for named cache folders. The constructor registers the name that getCacheName
 * returns, and fileFor wraps the path from resolvePath in a File.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

import java.io.File;

public abstract class CacheDirectory {

    private String cacheName;

    public CacheDirectory(Context context) {
        super();

        // Runs inside the superclass constructor, before any subclass fields are assigned.
        this.cacheName = getCacheName();
        CacheRegistry.register(this.cacheName);
    }

    abstract public String getCacheName();

    abstract public String resolvePath(String key); 

    public File fileFor(String key) {
        return new File(resolvePath(key));
    }
}
