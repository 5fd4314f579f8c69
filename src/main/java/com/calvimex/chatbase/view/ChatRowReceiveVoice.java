/*
 * Voice row that inflates the receive-voice layout and, after ChatRowVoice has finished binding,
 * tints the voice icon with the chat text colour.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calvimex.chatbase.R;

public class ChatRowReceiveVoice extends ChatRowVoice {
    public ChatRowReceiveVoice(Context context) {
        super(context);
    }

    public ChatRowReceiveVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_receive_voice;
    }

    @Override
    public void showViewData() {
        super.showViewData();
        // The null check lets a layout leave out the icon. The tint is applied after
        // super.showViewData, so it is set only once the base binding has run.
        if(chat_voice_iv != null){
            chat_voice_iv.setColorFilter(getContext().getResources().getColor(R.color.chat_text_color));
        }
    }
}
