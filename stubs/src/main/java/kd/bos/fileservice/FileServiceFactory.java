package kd.bos.fileservice;

/**
 * Stand-in for the host platform's file service factory.
 */
public class FileServiceFactory {

    private static final FileService ATTACHMENT = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
