/*
 * Holds one offered app build as parsed by Gson from the config reply, with JSON field names
 * mapped by SerializedName; being Serializable lets it travel in a Bundle to and from
 * DownloadService.
 */
package com.mivarex.prescreen.upgrade;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Version implements Serializable {
    @SerializedName("KeyWords")
    public String versionName;
    @SerializedName("Description")
    public String description;
    @SerializedName("FileUrl")
    public String fileUrl;
    @SerializedName("FileLen")
    public long fileSize;

    @Override
    public String toString() {
        return "Version:{ " +
                "versionName=" + versionName +
                " description=" + description +
                " fileUrl=" + fileUrl +
                " fileSize=" + fileSize + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Version) {
            Version target = (Version) obj;
            return (fileUrl != null && fileUrl.equals(target.fileUrl) && versionName != null && versionName.equals(target.versionName) && fileSize == target.fileSize);
        }
        return false;
    }
}
