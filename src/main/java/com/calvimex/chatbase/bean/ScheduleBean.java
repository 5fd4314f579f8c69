/*
 * Holds one schedule entry (title, content, start and end time strings, address, a reminder flag
 * and a member list) and passes it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor walk the fields in the same fixed order. The member list goes through the
 * nested ScheduleMembersBean, whose own CREATOR rebuilds each member when the parcel is read.
 * Adding or reordering a field means changing both methods together, in both classes.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ScheduleBean implements Parcelable
{
    /**
     * Boxed Long, so a missing id stays null instead of 0; writeValue and readValue carry that
     * null across a parcel.
     */
    public Long   id;
    public String title;
    public String content;
    public String startTime;
    public String endTime;
    public String address;
    /**
     * Boxed Boolean: null, true and false are three distinct states, and writeValue keeps all
     * three when parceling.
     */
    public Boolean scheduledTaskTips;
    /**
     * May be null; writeTypedList writes a null list as a marker that createTypedArrayList turns
     * back into null.
     */
    public List<ScheduleMembersBean> scheduleMembers;
    
    public String getAddress()
    {
        return address;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public String getEndTime()
    {
        return endTime;
    }
    
    public Long getId()
    {
        return id;
    }
    
    public List<ScheduleMembersBean> getScheduleMembers()
    {
        return scheduleMembers;
    }
    
    public Boolean getScheduledTaskTips()
    {
        return scheduledTaskTips;
    }
    
    public String getStartTime()
    {
        return startTime;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public void setContent(String content)
    {
        this.content = content;
    }
    
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }
    
    public void setId(Long id)
    {
        this.id = id;
    }
    
    public void setScheduleMembers(List<ScheduleMembersBean> scheduleMembers)
    {
        this.scheduleMembers = scheduleMembers;
    }
    
    public void setScheduledTaskTips(Boolean scheduledTaskTips)
    {
        this.scheduledTaskTips = scheduledTaskTips;
    }
    
    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
     * Nothing here holds a file descriptor, so the content flags are 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is the read contract: the Parcel constructor must read id, title, content,
        // startTime, endTime, address, the tip flag and then the members in exactly this sequence,
        // or every later field is read from the wrong bytes.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.address);
        dest.writeValue(this.scheduledTaskTips);
        // Each member is written by its own writeToParcel without a class name, which is why the
        // reader must pass ScheduleMembersBean.CREATOR.
        dest.writeTypedList(this.scheduleMembers);
    }
    
    public ScheduleBean()
    {
    }
    
    /**
     * Rebuilds a bean written by writeToParcel; the parcel must be positioned at the start of such
     * a record.
     */
    public ScheduleBean(Parcel in)
    {
        // readValue returns Object, so this cast relies on the matching writeValue having stored a
        // Long or null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.address = in.readString();
        this.scheduledTaskTips = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.scheduleMembers = in.createTypedArrayList(ScheduleMembersBean.CREATOR);
    }
    
    /**
     * The platform looks up this static field by the name CREATOR when it unparcels a ScheduleBean
     * or an array of them.
     */
    public static final Parcelable.Creator<ScheduleBean> CREATOR = new Parcelable.Creator<ScheduleBean>()
    {
        @Override
        public ScheduleBean createFromParcel(Parcel source)
        {
            return new ScheduleBean(source);
        }
        
        @Override
        public ScheduleBean[] newArray(int size)
        {
            return new ScheduleBean[size];
        }
    };
    
    //----------------------------------------------------------------------------------------------
    
    public static class ScheduleMembersBean implements Parcelable
    {
        /**
         * One participant of the schedule; memberId is boxed so an unknown id stays null through
         * parceling.
         */
        public String avatar;
        public Long   memberId;
        public String nickname;
        
        public String getAvatar()
        {
            return avatar;
        }
        
        public Long getMemberId()
        {
            return memberId;
        }
        
        public String getNickname()
        {
            return nickname;
        }
        
        public void setAvatar(String avatar)
        {
            this.avatar = avatar;
        }
        
        public void setMemberId(Long memberId)
        {
            this.memberId = memberId;
        }
        
        public void setNickname(String nickname)
        {
            this.nickname = nickname;
        }
        
        @Override
        public int describeContents()
        {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Write order here (memberId, avatar, nickname) differs from the declaration order;
            // only the constructor below has to match it.
            dest.writeValue(this.memberId);
            dest.writeString(this.avatar);
            dest.writeString(this.nickname);
        }
        
        public ScheduleMembersBean()
        {
        }
        
        public ScheduleMembersBean(Parcel in)
        {
            this.memberId = (Long) in.readValue(Long.class.getClassLoader());
            this.avatar = in.readString();
            this.nickname = in.readString();
        }
        
        /**
         * ScheduleBean passes this to createTypedArrayList to rebuild each entry of
         * scheduleMembers.
         */
        public static final Parcelable.Creator<ScheduleMembersBean> CREATOR = new Parcelable.Creator<ScheduleMembersBean>()
        {
            @Override
            public ScheduleMembersBean createFromParcel(Parcel source)
            {
                return new ScheduleMembersBean(source);
            }
            
            @Override
            public ScheduleMembersBean[] newArray(int size)
            {
                return new ScheduleMembersBean[size];
            }
        };
    }
}
