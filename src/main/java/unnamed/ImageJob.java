/*
 * Holds one image job: a label, a timestamp, a path, an image name, an integer method type and a
 * file id, each with a plain getter and setter. describe, which toString also returns, renders the
 * id, the path, the image name and the method name matching methodType.
 */
package unnamed;

public class ImageJob
{
    private String label;
    private long timestamp;
    private String path;
    private String imageName;
    private int methodType;
    private int fileId;

    public int getFileId()
    {
        return fileId;
    }

    public void setFileId(int fileId)
    {
        this.fileId = fileId;
    }

    public int getMethodType()
    {
        return methodType;
    }

    public void setMethodType(int methodType)
    {
        this.methodType = methodType;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getImageName()
    {
        return imageName;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    /**
     * Codes for methodType; describe maps each one to a method name, and maps any other value,
     * including the default 0, to "Error".
     */
    public static final int TYPE_GENERATE_FULL = 1;
    public static final int TYPE_MOUNT_FULL =2;
    public static final int TYPE_GENERATE_PARTLY = 3;
    public static final int TYPE_MOUNT_PARTLY = 4;
    public static final int TYPE_CREATE_NO_IMAGE_READ_ONLY = 5;
    public static final int TYPE_CREATE_NO_IMAGE_FULL_ACCESS = 6;
    public static final int TYPE_MOUNT_CD = 7;


    /**
     * Label and timestamp are left out of the text. Example: fileId 3, path "p", imageName "i" and
     * type 7 give "File id:3, path:pImg name: i, Method: mountCDImage".
     */
    public String describe(){
        String method = "";
        String s = null;
        switch(methodType){
            case TYPE_GENERATE_FULL:
                method = "generateFullImageFileSystem";
                break;
            case TYPE_MOUNT_FULL:
                method = "mountFullImageFromFileSystem";
                break;
            case TYPE_GENERATE_PARTLY:
                method = "generatePartlyImageFileSystem";
                break;
            case TYPE_MOUNT_PARTLY:
                method = "mountPartlyImageFromFileSystem";
                break;
            case TYPE_CREATE_NO_IMAGE_READ_ONLY:
                method = "createNoImageReadOnlyFromFileSystem";
                break;
            case TYPE_CREATE_NO_IMAGE_FULL_ACCESS:
                method = "createNoImageFullAccessFromFileSystem";
                break;
            case TYPE_MOUNT_CD:
                method = "mountCDImage";
                break;
            default:
                method = "Error";
                break;
        }

        s = "File id:" + fileId + ", path:" + path + "Img name: " + imageName + ", Method: " + method;
        return s;
    }

    @Override
    public String toString(){
        return describe();
    }
}
