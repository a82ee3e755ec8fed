/*
 * Holds one file-system image job: an id, a source path, an image name, a method code, a title and
 * a progress value, each set through plain setters. The method code is one of the seven METHOD_
 * constants, which describe turns into a readable name for logging, and toString returns the same
 * text.
 */
package com.obterel.javaclient;

public class FileSystemImageJob {
    private int id;
    private String path;
    private String imageName;
    private int method;
    private String title;
    private long progress;

    /**
     * Codes 1 to 7 are the only values describe recognises; any other method value is labelled
     * Error.
     */
    public final static int METHOD_GEN_FULL_IMAGE = 1;
    public final static int METHOD_MOUNT_FULL_IMAGE = 2;
    public final static int METHOD_GEN_PARTLY_IMAGE = 3;
    public final static int METHOD_MOUNT_PARTLY_IMAGE = 4;

    public final static int METHOD_CREATE_NO_IMAGE_READ_ONLY = 5;
    public final static int METHOD_CREATE_NO_IMAGE_FULL_ACCESS = 6;
    public final static int METHOD_MOUNT_CD_IMAGE = 7;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Builds the label from id, path and image name, then appends the name picked by method; id 3,
     * path /data, image a.img and method 2 give "File id:3, path:/dataImg name: a.img, Method:
     * mountFullImageFromFileSystem".
     */
    public String describe(){
        String labelString = "File id:" + id
                + ", path:" + path
                + "Img name: " + imageName
                + ", Method: ";

        String methodName = "";
        switch (method){
            case METHOD_GEN_FULL_IMAGE:
                methodName = "generateFullImageFileSystem";
                break;
            case METHOD_MOUNT_FULL_IMAGE:
                methodName = "mountFullImageFromFileSystem";
                break;
            case METHOD_GEN_PARTLY_IMAGE:
                methodName = "generatePartlyImageFileSystem";
                break;
            case METHOD_MOUNT_PARTLY_IMAGE:
                methodName = "mountPartlyImageFromFileSystem";
                break;
            case METHOD_CREATE_NO_IMAGE_READ_ONLY:
                methodName = "createNoImageReadOnlyFromFileSystem";
                break;
            case METHOD_CREATE_NO_IMAGE_FULL_ACCESS:
                methodName = "createNoImageFullAccessFromFileSystem";
                break;
            case METHOD_MOUNT_CD_IMAGE:
                methodName = "mountCDImage";
                break;
            // Also covers the default 0 of a job whose method was never set.
            default:
                methodName = "Error";
                break;
            }
        labelString = labelString + methodName;
        return labelString;
    }

    /**
     * Delegating here makes the job show its description wherever it is concatenated or printed.
     */
    @Override
    public String toString(){
        return describe();
    }
}
