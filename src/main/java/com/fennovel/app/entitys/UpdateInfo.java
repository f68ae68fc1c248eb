/*
 * Holds the description of an app update together with its download progress, and carries both
 * between Android components as a Parcelable. The descriptive fields and the three progress fields
 * (state, length, max size) are written into a Parcel by writeToParcel and rebuilt by the Parcel
 * constructor through CREATOR. A Parcel stores values by position, not by name, so both methods
 * must list the fields in the same order and read each one with the type it was written with.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app更新信息
 *
 */
public class UpdateInfo implements Parcelable {
    //app名称
    private String appName;
    //创建日期
    private String creationDate;
    //平台
    private String plat;
    //新建内容
    private String newContent;
    //文件名
    private String fileName;
    //版本号
    private String versionNo;
    //版本编码
    private String versionCode;
    //更新标识
    private int upgradeIdentity;
    //下载地址
    private String downUrl;
    //软件包大小
    private String packageSize;
    private String updateFlag;

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }


    public UpdateInfo() {
    }


    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. Each read takes the next value
     * in the parcel, so adding a read here without a write at the same position in writeToParcel
     * shifts every later field.
     */
    protected UpdateInfo(Parcel in) {
        appName = in.readString();
        creationDate = in.readString();
        plat = in.readString();
        newContent = in.readString();
        fileName = in.readString();
        versionNo = in.readString();
        versionCode = in.readString();
        // upgradeIdentity is the only int among the descriptive fields. It must be read with
        // readInt between versionCode and downUrl, matching where it is written.
        upgradeIdentity = in.readInt();
        downUrl = in.readString();
        packageSize = in.readString();
        // The progress fields come after the descriptive ones as int, long, long, mirroring the
        // end of writeToParcel.
        mUpdateState = in.readInt();
        mUpdateLength = in.readLong();
        mUpdateMaxSize = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field to unmarshal the class. newArray supplies
     * correctly typed arrays when an array of UpdateInfo is parcelled.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public String getNewContent() {
        return newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpgradeIdentity() {
        return upgradeIdentity;
    }

    public void setUpgradeIdentity(int upgradeIdentity) {
        this.upgradeIdentity = upgradeIdentity;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    /**
     * The state and the two long counters change only through these setters. They travel in the
     * parcel but do not appear in toString.
     */
    public void setUpdateState(int updateState) {
        this.mUpdateState = updateState;
    }

    public void setUpdateMaxSize(long updateMaxSize) {
        this.mUpdateMaxSize = updateMaxSize;
    }

    public void setUpdateLength(long updateLength) {
        this.mUpdateLength = updateLength;
    }

    public int getUpdateState() {
        return this.mUpdateState;
    }

    public long getUpdateMaxSize() {
        return this.mUpdateMaxSize;
    }

    public long getUpdateLength() {
        return this.mUpdateLength;
    }

    @Override
    public String toString() {
        // Prints only the ten descriptive fields. updateFlag and the three progress fields are not
        // included.
        return "UpdateInfo{" +
                "appName='" + appName + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", plat='" + plat + '\'' +
                ", newContent='" + newContent + '\'' +
                ", fileName='" + fileName + '\'' +
                ", versionNo='" + versionNo + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", upgradeIdentity=" + upgradeIdentity +
                ", downUrl='" + downUrl + '\'' +
                ", packageSize='" + packageSize + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written; every field
        // is a String or a primitive.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so string fields that were
        // never set survive the round trip.
        dest.writeString(appName);
        dest.writeString(creationDate);
        dest.writeString(plat);
        dest.writeString(newContent);
        dest.writeString(fileName);
        dest.writeString(versionNo);
        dest.writeString(versionCode);
        dest.writeInt(upgradeIdentity);
        dest.writeString(downUrl);
        dest.writeString(packageSize);
        dest.writeInt(mUpdateState);
        // same order as read in UpdateInfo(Parcel)
        dest.writeLong(mUpdateLength);
        dest.writeLong(mUpdateMaxSize);
    }


    /**
     * Stored as an int and parcelled with writeInt/readInt. Callers of setUpdateState decide what
     * each value means.
     */
    private int mUpdateState;//app升级更新状态

    private long mUpdateMaxSize;

    private long mUpdateLength;

}
