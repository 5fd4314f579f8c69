/*
 * Describes one cloud storage item, a file or a directory, by type, name, id, URL and size. It
 * passes between Android components as a Parcelable, with fields written and read in the same
 * order.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareCloudStorageBean implements Parcelable
{
    public static final int TYPE_FILE = 1;
    public static final int TYPE_DIR = 2;
    
    /**
     * Starts at -1, which matches neither TYPE_FILE (1) nor TYPE_DIR (2), so an item whose type
     * was never set can be told apart from both kinds.
     */
    public int storageType = -1;
    public String storageName;
    /**
     * Primitive long: an id or size that was never set reads as 0, not null, both here and after
     * parceling.
     */
    public long storageId;
    public String storageUrl;
    public long storageSize;
    
    public long getStorageId()
    {
        return storageId;
    }
    
    public String getStorageName()
    {
        return storageName;
    }
    
    public long getStorageSize()
    {
        return storageSize;
    }
    
    public int getStorageType()
    {
        return storageType;
    }
    
    public String getStorageUrl()
    {
        return storageUrl;
    }
    
    public void setStorageId(long storageId)
    {
        this.storageId = storageId;
    }
    
    public void setStorageName(String storageName)
    {
        this.storageName = storageName;
    }
    
    public void setStorageSize(long storageSize)
    {
        this.storageSize = storageSize;
    }
    
    public void setStorageType(int storageType)
    {
        this.storageType = storageType;
    }
    
    public void setStorageUrl(String storageUrl)
    {
        this.storageUrl = storageUrl;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The constructor reads int, string, long, string, long in this same order; swapping two
        // writes of different kinds would misread every later field.
        dest.writeInt(this.storageType);
        dest.writeString(this.storageName);
        dest.writeLong(this.storageId);
        dest.writeString(this.storageUrl);
        dest.writeLong(this.storageSize);
    }
    
    public ShareCloudStorageBean()
    {
    }
    
    public ShareCloudStorageBean(Parcel in)
    {
        this.storageType = in.readInt();
        this.storageName = in.readString();
        this.storageId = in.readLong();
        this.storageUrl = in.readString();
        this.storageSize = in.readLong();
    }
    
    public static final Parcelable.Creator<ShareCloudStorageBean> CREATOR = new Parcelable.Creator<ShareCloudStorageBean>()
    {
        @Override
        public ShareCloudStorageBean createFromParcel(Parcel source)
        {
            return new ShareCloudStorageBean(source);
        }
        
        @Override
        public ShareCloudStorageBean[] newArray(int size)
        {
            return new ShareCloudStorageBean[size];
        }
    };
}
