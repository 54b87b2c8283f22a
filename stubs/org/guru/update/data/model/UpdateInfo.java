package org.guru.update.data.model;

/**
 * Replacement for the update library's check result: whether a newer version is served, whether
 * to prompt for it, its texts, the downloaded image, the apk's URL, and tipRes, the text to show
 * when there is nothing to update.
 */
public final class UpdateInfo {

    public final String versionName;
    public final String title;
    public final String message;
    public final String imagePath;
    public final String apkUrl;
    public final int tipRes;
    private final boolean update;
    private final boolean prompt;

    public UpdateInfo(String versionName, String title, String message, String imagePath, String apkUrl,
                      boolean update, boolean prompt, int tipRes) {
        this.versionName = versionName;
        this.title = title;
        this.message = message;
        this.imagePath = imagePath;
        this.apkUrl = apkUrl;
        this.update = update;
        this.prompt = prompt;
        this.tipRes = tipRes;
    }

    public boolean hasUpdate() {
        return update;
    }

    public boolean isPromptEnabled() {
        return prompt;
    }
}
