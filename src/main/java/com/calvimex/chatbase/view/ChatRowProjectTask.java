/*
 * Renders a project-task notification row with three parts: the task name in hash marks, the
 * message text with the task name removed and emoticon codes turned into image spans, and a
 * horizontal strip of task pictures. The task data comes from the task info inside the message's
 * notify object, while the text itself is read from the message's text body. If either the notify
 * object or its task info is null, none of the views are touched.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.adapter.ProjectTaskRvAdapter;
import com.calvimex.chatbase.bean.NotifyTaskInfoBean;
import com.calvimex.chatbase.bean.TaskNotifyObj;
import com.calvimex.chatbase.emoji.ExpressionManager;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRowProjectTask extends BaseChatRow {
    public TextView project_task_notify_info_tv;
    public TextView project_task_name_tv;
    public RecyclerView project_task_rv;

    public ChatRowProjectTask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowProjectTask(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_project_task;
    }

    @Override
    public void initView() {
        project_task_notify_info_tv = (TextView) findViewById(R.id.project_task_notify_info_tv);
        project_task_name_tv = (TextView) findViewById(R.id.project_task_name_tv);
        project_task_rv = (RecyclerView) findViewById(R.id.project_task_rv);
    }

    @Override
    public void showViewData() {
        TaskNotifyObj taskNotifyObj = mChatInfoObj.getTaskNotifyObj();
        if (taskNotifyObj != null) {
            NotifyTaskInfoBean notifyTask = taskNotifyObj.getTaskInfo();
            if (notifyTask != null) {
                // The name is wrapped as a tag, e.g. a task named Report shows as #Report#.
                project_task_name_tv.setText(new StringBuilder("#").append(notifyTask.getTaskName()).append("#").toString());
                String info = ((EMTextMessageBody) emMessage.getBody()).getMessage();
                if(!TextUtils.isEmpty(info)) {
                    // Every occurrence of the task name is removed because it already appears in
                    // the title; for "Report was updated" with the name Report, " was updated"
                    // remains.
                    info = info.replace(notifyTask.getTaskName(), "");
                }
                // Hidden when nothing but whitespace is left, e.g. a message that contained only
                // the task name.
                boolean show = !TextUtils.isEmpty(info) && !TextUtils.isEmpty(info.trim());
                if (show) {
                    project_task_notify_info_tv.setVisibility(VISIBLE);
                    Context context = getContext();
                    ExpressionManager.getInstance();
                    Spannable spannable = ExpressionManager.spannableFactory.newSpannable(info);
                    // replace every emoticon pattern with its image
                    emoticonLoop:
                    for (Map.Entry<Pattern, Object> entry : ExpressionManager.emoticons.entrySet()) {
                        Matcher matcher = entry.getKey().matcher(spannable);
                        while (matcher.find()) {
                            boolean canSet = true;
                            // An ImageSpan lying wholly inside this match is removed so the new
                            // span replaces it. A span that reaches outside the match stays in
                            // place and the match is skipped.
                            for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                                if (spannable.getSpanStart(span) >= matcher.start()
                                        && spannable.getSpanEnd(span) <= matcher.end()) {
                                    spannable.removeSpan(span);
                                } else {
                                    canSet = false;
                                    break;
                                }
                            }
                            if (canSet) {
                                Object value = entry.getValue();
                                // A String value that does not start with http is taken as a local
                                // file path, and the image is loaded from its file Uri.
                                if (value instanceof String && !((String) value).startsWith("http")) {
                                    File file = new File((String) value);
                                    if (file.exists() && !file.isDirectory()) {
                                        spannable.setSpan(new ImageSpan(context, Uri.fromFile(file)),
                                                matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    } else {
                                        // A missing file or a directory stops the whole scan.
                                        // Later matches and all remaining patterns get no image
                                        // span, and the text is shown with whatever spans were set
                                        // so far.
                                        break emoticonLoop;
                                    }
                                } else {
                                    // Other values are cast to Integer and used as a drawable
                                    // resource id.
                                    spannable.setSpan(new ImageSpan(context, (Integer) value),
                                            matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            }
                        }
                    }
                    project_task_notify_info_tv.setText(spannable);
                } else {
                    project_task_notify_info_tv.setVisibility(GONE);
                }

                // A null or empty picture list hides the strip. Otherwise a new horizontal layout
                // manager and adapter are set on every bind, and the adapter is filled with the
                // picture strings.
                if (notifyTask.getTaskPictures() != null && notifyTask.getTaskPictures().size() > 0) {
                    project_task_rv.setVisibility(VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    project_task_rv.setLayoutManager(layoutManager);
                    SimpleRvAdapter<String> projectTaskAdapter = new ProjectTaskRvAdapter(getContext());
                    project_task_rv.setAdapter(projectTaskAdapter);
                    projectTaskAdapter.replaceAllData(notifyTask.getTaskPictures());
                } else {
                    project_task_rv.setVisibility(GONE);
                }
            }
        }
    }
}
