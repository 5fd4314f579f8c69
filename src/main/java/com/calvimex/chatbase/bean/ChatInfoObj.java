/*
 * Wraps an EMMessage for a chat list. The constructor reads the text first, then typeOf fixes
 * messageType, which every later switch relies on. typeOf tests attributes in a fixed order and
 * parses each JSON attribute straight into its field as it goes. The first match returns, so at
 * most the bean of the chosen type is filled, and getters for other types return null.
 * getTransmitMsg and getForwardMsgBean pick what to use by messageType, and resetSendFileMsg
 * writes an updated file back onto the message.
 */
package com.calvimex.chatbase.bean;

import android.text.TextUtils;

import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.chatbase.bean.forwardMsgBean.BaseForwardMsgBean;
import com.calvimex.chatbase.bean.forwardMsgBean.FileForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.ImageForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.LocationForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardRecordBean;
import com.calvimex.chatbase.bean.forwardMsgBean.SpecialForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.TaskForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.TextForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.VideoForwardBean;
import com.calvimex.chatbase.bean.forwardMsgBean.VoiceForwardBean;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * One row of a conversation: the message, the sender as shown, and what the message carries.
 * messageType picks the row: from 1 to 34 a sent message has the odd code and a received one the
 * next even code (1/2 text, 3/4 image, 5/6 location, 7/8 video, 9/10 voice, 11/12 cloud storage
 * share, 13/14 project task, 15/16 dynamic, 17/18 file, 19/20 link, 21/22 app share, 23/24
 * business card, 25/26 friend recommendation, 27/28 forwarded record, 29/30 work group share,
 * 31/32 private task, 33/34 third-party notice); above 100 a type has one row whatever the
 * direction (100 recall tip, 101 article, 102 schedule, 103 notice tip, 200 app notice, 201
 * approval, 202 attendance). The type comes from the attribute the message carries, else from its
 * body; a text message with none is text.
 */
public class ChatInfoObj extends ChatUserInfo {

    /**
     * RECALL_MSG, NOTICE_MSG, ARTICLE and DYNAMIC are only checked for a non-empty value.
     * VOICE_RES is read as text, and the other keys hold JSON that parse reads into the matching
     * bean.
     */
    public static final String RECALL_MSG = "RECALL_MSG";
    public static final String NOTICE_MSG = "NOTICE_MSG";
    public static final String APP_NOTICE = "appNotice";
    public static final String APPROVE = "approve";
    public static final String CLOCK = "clock";
    public static final String SCHEDULE = "schedule";
    public static final String ARTICLE = "article";
    public static final String SHARE_FILE = "shareFile";
    public static final String SHARE_CLOUD_STORAGE_FILE = "shareCloudStorageFile";
    public static final String TASK_NOTIFY = "TaskNotify";
    public static final String DYNAMIC = "dynamic";
    public static final String LINK_SHARE = "linkShare";
    public static final String APP_SHARE = "appShare";
    public static final String BUSINESS_CARD = "businessCard";
    public static final String FRIEND_RECOMMEND = "FriendRecommend";
    public static final String MSG_FORWARD = "msg_forward";
    public static final String GROUP_SHARE = "groupShare";
    public static final String PRIVATE_TASK = "privateTask";
    public static final String THIRD_PARTY_NOTICE = "thirdPartyNotice";
    public static final String VOICE_RES = "voiceRes";

    /**
     * Public and replaceable, but messageType, msgText and the beans were derived in the
     * constructor and are not recomputed if this changes.
     */
    public EMMessage eMMessage;
    public boolean showNickname;
    public boolean showMsgTime;
    public boolean showForwardMsgCheckBox;
    private boolean checkedForwardMsg;

    private final int messageType;
    private final String msgText;
    private FileInfoBean fileInfoBean;
    private LocationBean locationBean;
    private ShareCloudStorageBean shareCloudStorageBean;
    private TaskNotifyObj taskNotifyObj;
    private LinkShareBean linkShareBean;
    private AppShareBean appShareBean;
    private BusinessCardBean businessCardBean;
    private FriendRecommendBean friendRecommendBean;
    private MsgForwardBean msgForwardBean;
    private GroupShareBean groupShareBean;
    private PrivateTaskBean privateTaskBean;
    private ScheduleBean scheduleBean;
    private AppNoticeBean appNoticeBean;
    private ApproveBean approveBean;
    private MsgAttendanceBean msgAttendanceBean;

    public ChatInfoObj(EMMessage message) {
        eMMessage = message;
        // Computed before typeOf runs. Voice messages take VOICE_RES, defaulting to "", and any
        // body that is neither text nor voice gives "".
        msgText = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage()
                : message.getType() == EMMessage.Type.VOICE ? message.getStringAttribute(VOICE_RES, "") : "";
        messageType = typeOf(message);
    }

    private int typeOf(EMMessage message) {
        // 0 or 1, added to the sent code: a received file whose showType is SHOW_TYPE_PIC gives 3
        // + 1 = 4.
        int received = message.direct() == EMMessage.Direct.RECEIVE ? 1 : 0;
        // Order matters here. The recall and notice flags win over any other attribute the message
        // still carries, so a recalled image that keeps its shareFile attribute still gives 100.
        if (has(RECALL_MSG)) {
            return 100;
        } else if (has(NOTICE_MSG)) {
            return 103;
        } else if ((appNoticeBean = parse(APP_NOTICE, AppNoticeBean.class)) != null) {
            return 200;
        } else if ((approveBean = parse(APPROVE, ApproveBean.class)) != null) {
            return 201;
        } else if ((msgAttendanceBean = parse(CLOCK, MsgAttendanceBean.class)) != null) {
            return 202;
        } else if ((scheduleBean = parse(SCHEDULE, ScheduleBean.class)) != null) {
            return 102;
        } else if (has(ARTICLE)) {
            return 101;
        } else if (message.getType() == EMMessage.Type.VOICE) {
            return 9 + received;
        } else if (message.getBody() instanceof EMLocationMessageBody) {
            EMLocationMessageBody body = (EMLocationMessageBody) message.getBody();
            locationBean = new LocationBean(body.getAddress(), body.getLatitude(), body.getLongitude());
            return 5 + received;
        }
        // shareFile counts only when its file info is present. showType then picks image 3, video
        // 7, or otherwise file 17, so a received video gives 7 + 1 = 8.
        ShareFileObj shareFileObj = parse(SHARE_FILE, ShareFileObj.class);
        if (shareFileObj != null && (fileInfoBean = shareFileObj.getFileInfo()) != null) {
            int showType = fileInfoBean.getShowType();
            return (showType == FileInfoBean.SHOW_TYPE_PIC ? 3 : showType == FileInfoBean.SHOW_TYPE_VIDEO ? 7 : 17) + received;
        } else if ((shareCloudStorageBean = parse(SHARE_CLOUD_STORAGE_FILE, ShareCloudStorageBean.class)) != null) {
            return 11 + received;
        } else if ((taskNotifyObj = parse(TASK_NOTIFY, TaskNotifyObj.class)) != null) {
            return 13 + received;
        } else if (has(DYNAMIC)) {
            return 15 + received;
        } else if ((linkShareBean = parse(LINK_SHARE, LinkShareBean.class)) != null) {
            return 19 + received;
        } else if ((appShareBean = parse(APP_SHARE, AppShareBean.class)) != null) {
            return 21 + received;
        } else if ((businessCardBean = parse(BUSINESS_CARD, BusinessCardBean.class)) != null) {
            return 23 + received;
        } else if ((friendRecommendBean = parse(FRIEND_RECOMMEND, FriendRecommendBean.class)) != null) {
            return 25 + received;
        } else if ((msgForwardBean = parse(MSG_FORWARD, MsgForwardBean.class)) != null) {
            return 27 + received;
        } else if ((groupShareBean = parse(GROUP_SHARE, GroupShareBean.class)) != null) {
            return 29 + received;
        } else if ((privateTaskBean = parse(PRIVATE_TASK, PrivateTaskBean.class)) != null) {
            return 31 + received;
        } else if ((privateTaskBean = parse(THIRD_PARTY_NOTICE, PrivateTaskBean.class)) != null) {
            return 33 + received;
        }
        // Nothing matched. Any message without these attributes becomes a text row, whatever its
        // body.
        return 1 + received;
    }

    private boolean has(String key) {
        // A missing attribute and an empty one both count as absent, since the default is "".
        return !TextUtils.isEmpty(eMMessage.getStringAttribute(key, ""));
    }

    /**
     * The attribute's JSON as a bean; null when it is missing or is not that bean's JSON.
     */
    private <T> T parse(String key, Class<T> beanClass) {
        String json = eMMessage.getStringAttribute(key, "");
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, beanClass);
    }

    public EMMessage getEMMessage() {
        return eMMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * The text of a text message, the transcript of a voice message, else "".
     */
    public String getMsgText() {
        return msgText;
    }

    public boolean isShowNickname() {
        return showNickname;
    }

    public boolean isShowMsgTime() {
        return showMsgTime;
    }

    public boolean isShowForwardMsgCheckBox() {
        return showForwardMsgCheckBox;
    }

    public boolean isCheckedForwardMsg() {
        return checkedForwardMsg;
    }

    public void setCheckedForwardMsg(boolean checkedForwardMsg) {
        this.checkedForwardMsg = checkedForwardMsg;
    }

    public FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    public LocationBean getLocationBean() {
        return locationBean;
    }

    public ShareCloudStorageBean getShareCloudStorageBean() {
        return shareCloudStorageBean;
    }

    public TaskNotifyObj getTaskNotifyObj() {
        return taskNotifyObj;
    }

    public LinkShareBean getLinkShareBean() {
        return linkShareBean;
    }

    public AppShareBean getAppShareBean() {
        return appShareBean;
    }

    public BusinessCardBean getBusinessCardBean() {
        return businessCardBean;
    }

    public FriendRecommendBean getFriendRecommendBean() {
        return friendRecommendBean;
    }

    public MsgForwardBean getMsgForwardBean() {
        return msgForwardBean;
    }

    public GroupShareBean getGroupShareBean() {
        return groupShareBean;
    }

    public PrivateTaskBean getPrivateTaskBean() {
        return privateTaskBean;
    }

    public ScheduleBean getScheduleBean() {
        return scheduleBean;
    }

    public AppNoticeBean getAppNoticeBean() {
        return appNoticeBean;
    }

    public ApproveBean getApproveBean() {
        return approveBean;
    }

    public MsgAttendanceBean getMsgAttendanceBean() {
        return msgAttendanceBean;
    }

    /**
     * What forwarding this one message sends: the file, place, cloud share or record it carries,
     * the transcript of a voice message (null when it has none), else the text.
     */
    public Object getTransmitMsg() {
        switch (messageType) {
            // typeOf returns these six types only after setting fileInfoBean to a non-null value.
            case 3: case 4: case 7: case 8: case 17: case 18:
                return fileInfoBean;
            case 5: case 6:
                return locationBean;
            case 9: case 10:
                // Gives null rather than "" when VOICE_RES was empty or missing.
                return TextUtils.isEmpty(msgText) ? null : msgText;
            case 11: case 12:
                return shareCloudStorageBean;
            case 27: case 28:
                return msgForwardBean;
            default:
                // Every other type, the 100-plus tips and the share and card rows included, falls
                // back to msgText. That is "" unless the body is text.
                return msgText;
        }
    }

    /**
     * This message as an entry of a forwarded record, with the sender as the row shows them now.
     */
    public BaseForwardMsgBean getForwardMsgBean() {
        BaseForwardMsgBean bean;
        switch (messageType) {
            case 1: case 2: {
                TextForwardBean text = new TextForwardBean();
                text.setContent(msgText);
                bean = text;
                break;
            }
            case 3: case 4: {
                ImageForwardBean image = new ImageForwardBean();
                // fileInfoBean is non-null for types 3, 4, 7, 8, 17 and 18, as typeOf guarantees.
                image.imageUrl = fileInfoBean.getFileUrl();
                bean = image;
                break;
            }
            case 5: case 6: {
                LocationForwardBean location = new LocationForwardBean();
                location.address = locationBean.getAddress();
                location.latitude = locationBean.getLatitude();
                location.longitude = locationBean.getLongitude();
                bean = location;
                break;
            }
            case 7: case 8: {
                VideoForwardBean video = new VideoForwardBean();
                video.setVideoUrl(fileInfoBean.getFileUrl());
                video.setFileName(fileInfoBean.getFileName());
                video.setFileSize(fileInfoBean.getFileLength());
                bean = video;
                break;
            }
            case 9: case 10:
                // Built from the whole message, unlike the other entries, which copy single
                // fields.
                bean = new VoiceForwardBean(eMMessage);
                break;
            case 13: case 14:
                // No task data is copied into this entry; it gets only the common fields set after
                // the switch.
                bean = new TaskForwardBean();
                break;
            case 17: case 18: {
                FileForwardBean file = new FileForwardBean();
                file.fileUrl = fileInfoBean.getFileUrl();
                file.fileName = fileInfoBean.getFileName();
                file.fileSize = fileInfoBean.getFileLength();
                bean = file;
                break;
            }
            case 27: case 28: {
                MsgForwardRecordBean record = new MsgForwardRecordBean();
                // The nested record is stored as its JSON text rather than as an object.
                record.setForwardMsg(JsonUtil.toJson(msgForwardBean));
                bean = record;
                break;
            }
            default:
                // Every type not listed above becomes a SpecialForwardBean, with no content copied
                // here.
                bean = new SpecialForwardBean();
                break;
        }
        // The sender fields are set for every type after the switch. An avatar that is not a
        // String is passed on as null.
        bean.setEaseAccount(eMMessage.getFrom());
        bean.setName(getNickName());
        bean.setAvatar(getAvatarUrl() instanceof String ? (String) getAvatarUrl() : null);
        bean.setMsgTime(eMMessage.getMsgTime());
        // Runs last, so all the common fields are already in place when it is called.
        bean.initOtherInfo();
        return bean;
    }

    /**
     * Points the file at where it was uploaded, on the message too.
     */
    public void resetSendFileMsg(String location) {
        // Needs a file row (3, 4, 7, 8, 17 or 18); for every other type fileInfoBean is null.
        fileInfoBean.setFileUrl(location);
        ShareFileObj shareFileObj = new ShareFileObj();
        shareFileObj.setFileInfo(fileInfoBean);
        // The shareFile attribute is rebuilt from fileInfoBean alone, so other fields of the
        // message's earlier ShareFileObj are not carried over. messageType is left as it was.
        eMMessage.setAttribute(SHARE_FILE, JsonUtil.toJson(shareFileObj));
    }
}
