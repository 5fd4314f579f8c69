/*
 * Chat record row for a text message: showViewData runs the message text through the emoji parser,
 * colours each occurrence of the search keyword in the theme colour, and shows the sender's
 * nickname. setKeyword must be called before showViewData for the highlighting to take effect, and
 * the two text views it fills are looked up in initView.
 */
package com.calvimex.cochat.ui.view.chat_record;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.chatbase.emoji.ExpressionManager;
import com.calvimex.chatbase.view.BaseAutoLinkChatRow;
import com.smartcloud.cochat.R;

/**
 * 聊天记录文本类型
 *
 */

public class ChatRowRecordText extends BaseAutoLinkChatRow {
    public TextView chat_name_tv, chat_text_content_tv;
    public String name = "";
    public String keyword = "";

    public ChatRowRecordText(Context context) {
        super(context);
    }

    public ChatRowRecordText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return name;
    }

    @Override
    public void initView() {
        chat_name_tv = findViewById(R.id.chat_name);
        chat_text_content_tv = findViewById(R.id.chat_text_content_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_record_layout_text;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void showViewData() {
        String text = mChatInfoObj.getMsgText();
        // The emoji parser shows markup in the text as text, so every literal, case-sensitive match
        // is coloured on the parsed text.
        SpannableString emoji = new SpannableString(ExpressionManager.getInstance().getSpannedMedium(text, this.getContext()));
        // An empty or null keyword starts at -1, so nothing is coloured; each search resumes after
        // the previous match, so matches never overlap, e.g. keyword "aa" in "aaaa" colours
        // indices 0 and 2.
        for (int i = TextUtils.isEmpty(keyword) ? -1 : emoji.toString().indexOf(keyword); i >= 0; i = emoji.toString().indexOf(keyword, i + keyword.length())) {
            //对文本内容设置高亮
            emoji.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chat_theme)), i, i + keyword.length(), 0);
        }

        chat_text_content_tv.setText(emoji);
        chat_name_tv.setText(mChatInfoObj.getNickName());
        // Forced visible on each bind, whatever the layout's initial state.
        chat_name_tv.setVisibility(VISIBLE);
    }
}
