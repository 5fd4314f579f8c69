package com.calvimex.cochat.ui.view.chat_record;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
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
    /**
     * Empty defaults mean no highlighting until a keyword is set.
     */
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
        // A null or empty keyword turns highlighting off, since showViewData checks it with
        // TextUtils.isEmpty.
        this.keyword = keyword;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void showViewData() {
        String text = mChatInfoObj.getMsgText();
        // Every literal, case-sensitive match is wrapped by the highlight format string. The emoji
        // parser then builds the displayed Spanned from the result, so the wrapping must survive
        // that parsing.
        if (!TextUtils.isEmpty(keyword)) {
            //对文本内容设置高亮
            text = text.replace(keyword, getContext().getString(R.string.str_format_keyword_highlight, keyword));
        }

        Spanned emoji = ExpressionManager.getInstance().getSpannedMedium(text, this.getContext());
        chat_text_content_tv.setText(emoji);
        chat_name_tv.setText(mChatInfoObj.getNickName());
        // The sender name is always shown in this row.
        chat_name_tv.setVisibility(VISIBLE);
    }
}
