/*
 * Binds a message to a real inflated chat row inside a Robolectric activity and checks what the
 * row's views show: emoji images and clickable links in text, file name, size, type icon and send
 * state, schedule times, and voice length and width. It also checks that a failed send re-uploads
 * after confirmation, and, through ChatRowBaseRvAdapter in a laid-out RecyclerView, which part of
 * each row type reports an item tap. Every row needs setChatInfoObj before its views hold
 * anything.
 */
package com.calvimex.chatbase.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.utils.CustomClickUrlSpan;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.adapter.ChatRowBaseRvAdapter;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.calvimex.chatbase.bean.ShareFileObj;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the chat rows show of a message, and where a tap on them lands.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    private AppCompatActivity screen;

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The caller's variable type picks T; the cast is unchecked, so a layout whose root is another
     * row class fails with ClassCastException at the caller's assignment, not here.
     */
    private <T extends BaseChatRow> T row(int layout, ChatInfoObj item) {
        @SuppressWarnings("unchecked")
        T row = (T) screen.getLayoutInflater().inflate(layout, null);
        row.setChatInfoObj(item);
        return row;
    }

    /**
     * A received text message from a fixed sender, enough for a receive-side row to bind.
     */
    private static EMMessage text(String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("alice");
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    @Test
    public void aTextRowShowsEmojiImagesAndHandsLinksToItsCallback() {
        List<String> opened = new ArrayList<>();
        // Inflated by hand rather than through row() so that the link callback is attached before
        // the row is bound.
        ChatRowReceiveText row = (ChatRowReceiveText) screen.getLayoutInflater().inflate(com.smartcloud.cochat.R.layout.chat_row_view_receive_text, null);
        row.setOnLinkClickCallBack(url -> opened.add(url.getURL()));
        row.setChatInfoObj(new ChatInfoObj(text("看[微笑] http://example.com/a")));

        Spanned shown = (Spanned) row.chat_text_content_tv.getText();
        // Exactly one image for the single known code, and one link span for the URL in the text.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        CustomClickUrlSpan[] links = shown.getSpans(0, shown.length(), CustomClickUrlSpan.class);
        assertEquals(1, links.length);
        // Calling the span's onClick stands in for a tap; the callback receives the span and
        // records its URL.
        links[0].onClick(row.chat_text_content_tv);
        assertEquals(Arrays.asList("http://example.com/a"), opened);
    }

    @Test
    public void aFileRowShowsItsKindSizeAndSendStateAndReUploadsWhenResent() {
        // The test reads the last argument as the size in bytes: 4096 / 1024 = 4, shown with two
        // decimals as 4.00KB.
        FileInfoBean file = new FileInfoBean("plan.pdf", null, 0, 4096);
        ShareFileObj share = new ShareFileObj();
        share.setFileInfo(file);
        EMMessage message = EMMessage.createTxtSendMessage("[文件]", "alice");
        // The file details reach the row as JSON in the "shareFile" attribute, and the FAIL status
        // is what the send-error text and the visible resend indicator assert.
        message.setAttribute("shareFile", JsonUtil.toJson(share));
        message.setStatus(EMMessage.Status.FAIL);
        List<Boolean> reUploads = new ArrayList<>();
        ChatRowFile row = (ChatRowFile) screen.getLayoutInflater().inflate(com.smartcloud.cochat.R.layout.chat_row_view_send_file, null);
        row.setReSendFileListener(reUploads::add);
        row.setChatInfoObj(new ChatInfoObj(message));

        assertEquals("plan.pdf", row.file_name_tv.getText().toString());
        assertEquals("4.00KB", row.file_size_tv.getText().toString());
        assertEquals(R.mipmap.file_type_pdf, shadowOf(row.file_type_iv.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.send_err), row.file_status_tv.getText().toString());
        assertEquals(View.VISIBLE, row.chat_list_send_state_tv.getVisibility());

        // Tapping the send-state indicator opens a confirmation dialog, and only its positive
        // button starts the resend.
        row.chat_list_send_state_tv.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted to the main looper runs only when it is idled, so the listener call and the
        // status change are checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), reUploads);
        // The resend reports true once and puts the message back in progress.
        assertSame(EMMessage.Status.INPROGRESS, message.status());
    }

    @Test
    public void aScheduleRowShowsTheServerTimesShortAndFlagsASoonStart() {
        EMMessage message = text("日程");
        // The start time carries seconds and the end time doesn't, yet both show as month-day
        // hour:minute; scheduledTaskTips true adds the soon-start note to the title.
        message.setAttribute("schedule", "{\"title\":\"周会\",\"startTime\":\"2024-03-05 09:30:00\",\"endTime\":\"2024-03-05 10:00\",\"scheduledTaskTips\":true}");
        ChatRowSchedule row = row(com.smartcloud.cochat.R.layout.chat_row_view_schedule, new ChatInfoObj(message));

        assertEquals("周会(日程将要开始)", row.schedule_title_tv.getText().toString());
        assertEquals("开始时间：03-05 09:30", row.schedule_start_time_tv.getText().toString());
        assertEquals("结束时间：03-05 10:00", row.schedule_end_time_tv.getText().toString());
    }

    @Test
    public void aVoiceRowGrowsWithItsLengthUpToSevenSecondsAndMarksItUnheard() {
        // The expected bubble width is min(seconds, 7) × space + minWidth: 3 s gives 3 spaces, and
        // 20 s is capped at 7 spaces.
        int minWidth = (int) screen.getResources().getDimension(R.dimen.voice_min_width);
        int space = (int) screen.getResources().getDimension(R.dimen.voice_min_space);
        ChatRowReceiveVoice shortRow = row(com.smartcloud.cochat.R.layout.chat_row_view_receive_voice, new ChatInfoObj(voice(3)));
        ChatRowReceiveVoice longRow = row(com.smartcloud.cochat.R.layout.chat_row_view_receive_voice, new ChatInfoObj(voice(20)));

        assertEquals("3'", shortRow.chat_list_msg_voice_length_tv.getText().toString());
        assertEquals(3 * space + minWidth, shortRow.msg_content_ll.getLayoutParams().width);
        assertEquals("20'", longRow.chat_list_msg_voice_length_tv.getText().toString());
        assertEquals(7 * space + minWidth, longRow.msg_content_ll.getLayoutParams().width);
        // A received voice message that hasn't been played shows its state indicator.
        assertEquals(View.VISIBLE, longRow.chat_list_msg_voice_state_iv.getVisibility());
    }

    private static EMMessage voice(int seconds) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        message.setFrom("alice");
        // Only the body's length in seconds matters here: it becomes the "N'" text and the width.
        message.addBody(new EMVoiceMessageBody(new File("v" + seconds + ".amr"), seconds));
        return message;
    }

    @Test
    public void aTapLandsOnThePartOfTheRowItsTypeNames() {
        EMMessage location = EMMessage.createReceiveMessage(EMMessage.Type.LOCATION);
        location.setFrom("alice");
        location.addBody(new EMLocationMessageBody("北京西站", 39.89, 116.32));
        EMMessage clock = text("打卡");
        clock.setAttribute("clock", "{\"clockTime\":\"09:01\"}");
        List<ChatInfoObj> items = Arrays.asList(new ChatInfoObj(text("hi")), new ChatInfoObj(location), new ChatInfoObj(clock));
        int[] layouts = {com.smartcloud.cochat.R.layout.chat_row_view_receive_text,
                com.smartcloud.cochat.R.layout.chat_row_view_receive_location, com.smartcloud.cochat.R.layout.chat_row_view_attendance};
        List<Object> tapped = new ArrayList<>();
        // Each position gets its own view type, so each item is built from its own layout in
        // layouts; the bind step calls super before handing the item to the row.
        ChatRowBaseRvAdapter<ChatInfoObj> adapter = new ChatRowBaseRvAdapter<ChatInfoObj>(screen) {
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseRvViewHolder<ChatInfoObj>(getRootView(parent, layouts[viewType]));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ((BaseChatRow) holder.itemView).setChatInfoObj(mData.get(position));
            }
        };
        // Records the bound item of every tap that reaches the adapter's item listener.
        adapter.onItemClickListener = (view, data, position) -> tapped.add(data);
        adapter.replaceAllData(items);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        // A RecyclerView creates its children only when measured and laid out, so without these
        // two calls getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        View textRow = list.getChildAt(0);
        // A tap on the root of a text row is not an item tap; only its text bubble is.
        textRow.performClick();
        assertTrue(tapped.isEmpty());
        textRow.findViewById(R.id.chat_text_content_tv).performClick();
        // The location row takes the tap on its content bubble.
        list.getChildAt(1).findViewById(R.id.msg_content_ll).performClick();
        // The attendance row takes the tap on its root view.
        list.getChildAt(2).performClick();
        // The taps arrive in the order text, location, attendance, so the recorded list equals
        // items.
        assertEquals(items, tapped);
        // The clockTime from the "clock" attribute is shown unchanged.
        assertEquals("09:01", ((TextView) list.getChildAt(2).findViewById(R.id.attendance_time_tv)).getText().toString());
    }
}
