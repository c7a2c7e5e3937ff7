package com.bridania.master.filefetcher;

/**
 * A file the app ships in its assets (assetsFolder/fileName). The app id, the folder on the file
 * server and the language say which downloaded copy would stand for it; nothing in this app
 * downloads one, so the shipped file is the one read.
 */
public class AssetFile {

    /**
     * Only assetsFolder and fileName take part in getAssetPath.
     */
    private int appId;
    private String assetsFolder;
    private String fileName;
    private String s3FolderName;
    private String languageCode;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAssetsFolder(String assetsFolder) {
        this.assetsFolder = assetsFolder;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setS3FolderName(String s3FolderName) {
        this.s3FolderName = s3FolderName;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * The file's path in the assets, e.g. "livechat/index.html".
     */
    public String getAssetPath() {
        // Joined with one slash and nothing else, so both parts must be set first.
        return assetsFolder + "/" + fileName;
    }
}
