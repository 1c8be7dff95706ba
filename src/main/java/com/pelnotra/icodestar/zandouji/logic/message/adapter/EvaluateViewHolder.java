/*
 * Binds one row of the message list. The row's views are found once in the constructor, and the
 * current bind's data is held in fields. setBean stores the message, the row position and the page
 * type. setSpan turns the bean into two SpannableStrings, setListener tags each clickable view
 * with the position and attaches the handlers, and displayUI writes the spans and bean fields into
 * the views. displayUI reads what the earlier steps stored, so a bind that skips a step shows data
 * from the previous row.
 */
package com.pelnotra.icodestar.zandouji.logic.message.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.MessageBean;
import com.pelnotra.icodestar.zandouji.bean.MsgQuoteBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.message.activity.EvaluateActivity;
import com.pelnotra.icodestar.zandouji.widget.JiYuItemView;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionTextView;
import com.lorvito.fanaolibs.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * 消息列表(item_evaluate)一行的视图：发送者的头像、昵称和时间，消息内容(带表情的文字或语音)，
 * 回复按钮，以及被评论、被赞的原内容。
 * 每次绑定依次调用 setBean、setEventBusTag、setSpan、setListener，最后 displayUI。
 */
public class EvaluateViewHolder {

    private View root;
    private ImageView portraitImage;
    private TextView nameText;
    private TextView timeText;
    private JiYuItemView messageView;
    private Button replyBut;
    private TextView quoteText;

    /**
     * Set by setBean; setSpan and displayUI both read it, so setBean has to come first.
     */
    private MessageBean bean;
    /**
     * Written into each view's Tag_Position tag by setListener, so a click handler can find its
     * row.
     */
    private int position;
    /**
     * 页面类型，见 EvaluateActivity.TYPE_PINGLUN / TYPE_ZANWODE / TYPE_TONGZHI
     */
    private int type;

    /**
     * Built by setSpan and read by displayUI; null means there is nothing to show.
     */
    private SpannableString messageSpan;
    private SpannableString quoteSpan;

    private DisplayImageOptions optionPortrait = null;

    /**
     * Looks up all row views once, so later binds only set their contents.
     */
    public EvaluateViewHolder(View root) {
        this.root = root;
        portraitImage = (ImageView) root.findViewById(R.id.ItemType_Portrait_Image);
        nameText = (TextView) root.findViewById(R.id.ItemType_Name_Text);
        timeText = (TextView) root.findViewById(R.id.ItemType_Time_Text);
        messageView = (JiYuItemView) root.findViewById(R.id.ItemReply_JiYuItemView);
        replyBut = (Button) root.findViewById(R.id.ItemType_Discuss_But);
        quoteText = (TextView) root.findViewById(R.id.ItemType_Content_Text);
        optionPortrait = ImageOptionUtils.getPortraitOptions();
    }

    public void setBean(MessageBean bean, int position, int type) {
        this.bean = bean;
        this.position = position;
        this.type = type;
    }

    /**
     * 播放语音时通过 EventBus 发送的标签
     */
    public void setEventBusTag(String tag) {
        messageView.setEventBusTag(tag);
    }

    /**
     * 生成消息内容和原内容的文字。赞、精选、删除等通知显示标题；原内容前加 "@作者："，
     * "@作者" 用 color15 标出。
     */
    public void setSpan() {
        // A notice title wins over the message word: with title "已被精选" and word "hi", the row
        // shows the title.
        String message = TextUtils.isEmpty(bean.getTitle()) ? bean.getWord() : bean.getTitle();
        // Empty text gives null, so displayUI clears the text view instead of showing an empty
        // span.
        messageSpan = TextUtils.isEmpty(message) ? null : new SpannableString(message);

        // Reset first, so a quote built for the previous bean does not carry over to a bean that
        // has none.
        quoteSpan = null;
        MsgQuoteBean quote = bean.getQuote();
        if (quote != null) {
            // A reply quotes the user's own comment, which is nested inside the quoted content.
            MsgQuoteBean quoted = quote.getQuote() != null ? quote.getQuote() : quote;
            String word = quoted.getWord();
            // A quote with only a voice and no words shows the placeholder "[语音]".
            if (TextUtils.isEmpty(word) && quoted.getVoice() != null) {
                word = "[语音]";
            }
            String name = quoted.getUser() == null ? null : quoted.getUser().getNickName();
            if (TextUtils.isEmpty(name)) {
                // With no nickname the quote is the bare word, uncoloured; a null word becomes an
                // empty span.
                quoteSpan = new SpannableString(word == null ? "" : word);
            } else {
                // "@Tom：hi" colours "@Tom".
                String mention = "@" + name;
                quoteSpan = new SpannableString(mention + "：" + (word == null ? "" : word));
                // The colour covers characters 0 to mention.length(), exclusive; for "@Tom：hi"
                // that is the four characters of "@Tom", and the colon is not coloured.
                quoteSpan.setSpan(new ForegroundColorSpan(root.getResources().getColor(R.color.color15)),
                        0, mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * @param infoClick     点消息或原内容：打开原内容
     * @param replyClick    点回复按钮
     * @param portraitClick 点头像
     * @param longClick     长按整行
     */
    public void setListener(View.OnClickListener infoClick, View.OnClickListener replyClick,
                            View.OnClickListener portraitClick, View.OnLongClickListener longClick) {
        // Every listener finds its row through this tag.
        root.setTag(R.id.Tag_Position, position);
        // The same position goes on each child, since a handler gets only the view that was
        // clicked.
        portraitImage.setTag(R.id.Tag_Position, position);
        replyBut.setTag(R.id.Tag_Position, position);
        messageView.setTag(R.id.Tag_Position, position);
        quoteText.setTag(R.id.Tag_Position, position);

        // Set again on every bind, so a reused row never keeps handlers bound to an earlier row.
        portraitImage.setOnClickListener(portraitClick);
        replyBut.setOnClickListener(replyClick);
        messageView.setOnClickListener(infoClick);
        quoteText.setOnClickListener(infoClick);

        // The clickable children take the touch, so the long press is set on them as well.
        root.setOnLongClickListener(longClick);
        messageView.setOnLongClickListener(longClick);
        quoteText.setOnLongClickListener(longClick);
    }

    public void displayUI(Context context) {
        // With no user, the name is cleared and the default head image is shown, so nothing from
        // an earlier row stays.
        if (bean.getUser() != null) {
            nameText.setText(bean.getUser().getNickName());
            ImageLoader.getInstance().displayImage(bean.getUser().getAvatar(), portraitImage, optionPortrait);
        } else {
            nameText.setText("");
            portraitImage.setImageResource(R.mipmap.side_head);
        }
        // The time is in seconds.
        timeText.setText(DateUtils.showTime(new Date(bean.getTime() * 1000L)));

        // Only comments and replies can be answered.
        replyBut.setVisibility(type == EvaluateActivity.TYPE_PINGLUN && bean.getUser() != null
                ? View.VISIBLE : View.GONE);

        // The text part of the message view, filled even when a voice is shown as well.
        ExpressionTextView text = messageView.getJiYuMessageTextView();
        if (messageSpan != null) {
            text.setMaxDynamicExpressionCount(9);
            text.inflateExpression(messageSpan, 0, ImageOptionUtils.EXPRESSION_WIDTH,
                    ImageOptionUtils.EXPRESSION_HEIGHT);
            // The span is set as text only after inflateExpression has worked on it.
            text.setText(messageSpan);
        } else {
            // Cleared explicitly, so a reused row does not keep the previous message.
            text.setText("");
        }

        // Notices with a title show no voice.
        if (bean.getVoice() != null && TextUtils.isEmpty(bean.getTitle())) {
            // Duration is used only to pick one of three button widths and is passed on to
            // setJiYu; a negative value falls into the short band.
            int duration = bean.getVoice().getDuration();
            // Below 21 seconds short, 21 to 40 wide, 41 and up long.
            if (duration < 21) {
                messageView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_SHORT);
            } else if (duration < 41) {
                messageView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_WIDE);
            } else {
                messageView.setJiYuVoiceButtonWidth(ImageOptionUtils.JIYUREPLY_VOICE_BG_WIDTH_LONG);
            }
            // messageSpan may be null here, when the voice comes without any words.
            messageView.setJiYu(messageSpan, duration, bean.getVoice().getUrl());
        } else {
            // Rows with no voice, and notices with a title, hide the voice button.
            messageView.setJiYuVoiceGone();
        }

        if (quoteSpan != null) {
            quoteText.setVisibility(View.VISIBLE);
            quoteText.setText(quoteSpan);
        } else {
            // GONE rather than INVISIBLE, so a row without a quote takes no space for it.
            quoteText.setVisibility(View.GONE);
        }
    }
}
