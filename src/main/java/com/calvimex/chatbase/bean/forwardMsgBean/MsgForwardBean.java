/*
 * Holds a forwarded batch of messages as a title plus one JSON string, and builds text from it.
 * setForwardMsgList serializes a list of forward beans into forwardMsg. getForwardMsgList reads it
 * back as AnalysisForwardMsgBean entries, while the two preview methods read it as
 * BaseForwardMsgBean entries and join their stored showMsgContent lines. Only title and forwardMsg
 * are parceled, so the list travels as its JSON text.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvimex.appbase.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MsgForwardBean implements Parcelable
{
    public String title;
    public String forwardMsg;
    
    public String getForwardMsg()
    {
        return forwardMsg;
    }
    
    /**
     * Returns null when nothing has been stored; otherwise parses forwardMsg into one flat
     * AnalysisForwardMsgBean per entry.
     */
    public List<AnalysisForwardMsgBean> getForwardMsgList()
    {
        if (forwardMsg != null)
        {
            return JsonUtil.INSTANCE.fromJson(forwardMsg, new TypeToken<List<AnalysisForwardMsgBean>>()
            {
            }.getType());
        }
        return null;
    }
    
    /**
     * Joins every entry's showMsgContent with line breaks and no trailing break, so three entries
     * give "a\nb\nc"; a null or empty parse result gives an empty string.
     */
    public String getMsgForwardAllContent()
    {
        List<BaseForwardMsgBean> baseForwardMsgBeans = JsonUtil.INSTANCE.fromJson(forwardMsg, new TypeToken<List<BaseForwardMsgBean>>()
        {
        }.getType());
        
        if (baseForwardMsgBeans == null || baseForwardMsgBeans.isEmpty())
        {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < baseForwardMsgBeans.size(); i++)
        {
            // Reads each entry's stored showMsgContent field; nothing here calls initOtherInfo, so
            // the text is whatever was set before serialization.
            sb.append(baseForwardMsgBeans.get(i).getShowMsgContent());
            if (i < baseForwardMsgBeans.size() - 1)
            {
                sb.append("\n");
            }
            
        }
        
        return sb.toString();
    }
    
    public String getMsgForwardContent()
    {
        
        List<BaseForwardMsgBean> baseForwardMsgBeans = JsonUtil.INSTANCE.fromJson(forwardMsg, new TypeToken<List<BaseForwardMsgBean>>()
        {
        }.getType());
        
        if (baseForwardMsgBeans == null || baseForwardMsgBeans.isEmpty())
        {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        
        // Preview form: at most 4 entries, each cut to 35 characters, one a line.
        boolean hasMore = false;//是否需要显示更多的内容
        
        //只显示最多4条数据
        if (baseForwardMsgBeans.size() > 4)
        {
            // subList is a view of the parsed list, which is local to this call, so keeping only
            // the first four entries leaves forwardMsg unchanged.
            baseForwardMsgBeans = baseForwardMsgBeans.subList(0, 4);
            hasMore = true;
        }
        for (int i = 0; i < baseForwardMsgBeans.size(); i++)
        {
            BaseForwardMsgBean genericForwardMsgBean = baseForwardMsgBeans.get(i);
            
            // A 40-character line keeps its first 35 characters and gains "...", giving 38
            // characters; a line of exactly 35 is kept whole.
            if (genericForwardMsgBean.getShowMsgContent().length() > 35)
            {
                sb.append(genericForwardMsgBean.getShowMsgContent().substring(0, 35));
                sb.append("...");
            } else
            {
                sb.append(genericForwardMsgBean.getShowMsgContent());
            }
            
            
            if (i < baseForwardMsgBeans.size() - 1)
            {
                sb.append("\n");
            }
            
        }
        
        // With six entries the result has four lines, and the fourth ends in an extra "..."
        // marking the two left out.
        if (hasMore)
        {
            // Appended straight after the last shown line, with no line break before it.
            sb.append("...");
        }
        
        return sb.toString();
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setForwardMsgList(List<BaseForwardMsgBean> forwardMsgList)
    {
        // Replaces forwardMsg with the JSON of the given list; the previews above show each
        // entry's showMsgContent as it stands at this point, for example after initOtherInfo.
        this.forwardMsg = JsonUtil.INSTANCE.toJson(forwardMsgList);
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.title);
        dest.writeString(this.forwardMsg);
    }
    
    public MsgForwardBean()
    {
    }
    
    public MsgForwardBean(Parcel in)
    {
        this.title = in.readString();
        this.forwardMsg = in.readString();
    }
    
    public static final Parcelable.Creator<MsgForwardBean> CREATOR = new Parcelable.Creator<MsgForwardBean>()
    {
        @Override
        public MsgForwardBean createFromParcel(Parcel source)
        {
            return new MsgForwardBean(source);
        }
        
        @Override
        public MsgForwardBean[] newArray(int size)
        {
            return new MsgForwardBean[size];
        }
    };
}
