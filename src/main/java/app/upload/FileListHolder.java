/*
 * Holds one process-wide instance, created on first request, whose public file array other classes
 * share.
 */
package app.upload;

import java.io.File;

public class FileListHolder {
    private static FileListHolder instance;
    public File[]files;
    public static FileListHolder getInstance(){
        if(instance == null){
            instance = new FileListHolder();
        }
        return instance;
    }
}
