/*
 * Maps bracketed expression keys to animated drawable resources and, separately, to static image
 * resources, through a lazily created single instance. inflateExpression scans a SpannableString
 * for every occurrence of each animated key and attaches an ExpressionImageSpan over each one. It
 * then hands the new span list to the ExpressionHandler and starts or stops its frame loop. The
 * static map feeds paged lists of resource IDs, and the position and key lookups read the animated
 * map. Both maps are HashMaps, so position-based results follow their iteration order, not
 * insertion order.
 */
package com.pelnotra.icodestar.zandouji.widget.expressionTextView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelnotra.icodestar.zandouji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表情工具类，单例模式
 */
public class ExpressionUtils {

    /**
     * Keys are the literal bracketed tokens searched for in text. Values are drawable resource IDs
     * that must load as AnimationDrawable.
     */
    private Map<String, Integer> bigZanDouJiExpression;
    /**
     * Uses the same keys as the animated map, mapped to static image resource IDs.
     */
    private Map<String, Integer> staticZanDouJiExpression;

    private ExpressionUtils() {
        //动态表情
        bigZanDouJiExpression = new HashMap<>();
        bigZanDouJiExpression.put("[白眼]", R.drawable.expression_supercilious_look);
        bigZanDouJiExpression.put("[拜托]", R.drawable.expression_please);
        bigZanDouJiExpression.put("[鄙视]", R.drawable.expression_despise);
        bigZanDouJiExpression.put("[道歉]", R.drawable.expression_forgive_me);
        bigZanDouJiExpression.put("[发泄]", R.drawable.expression_vent);
        bigZanDouJiExpression.put("[害羞]", R.drawable.expression_shy);
        bigZanDouJiExpression.put("[汗]", R.drawable.expression_sweat);
        bigZanDouJiExpression.put("[惊讶]", R.drawable.expression_surprised);
        bigZanDouJiExpression.put("[纠结]", R.drawable.expression_tangle);
        bigZanDouJiExpression.put("[沮丧]", R.drawable.expression_depressed);
        bigZanDouJiExpression.put("[开心]", R.drawable.expression_happy);
        bigZanDouJiExpression.put("[哭]", R.drawable.expression_cry);
        bigZanDouJiExpression.put("[怕]", R.drawable.expression_afraid);
        bigZanDouJiExpression.put("[亲亲]", R.drawable.expression_kiss);
        bigZanDouJiExpression.put("[跳跃]", R.drawable.expression_jump);
        bigZanDouJiExpression.put("[吐]", R.drawable.expression_vomiting);
        bigZanDouJiExpression.put("[委屈]", R.drawable.expression_grievance);
        bigZanDouJiExpression.put("[想挨揍吗]", R.drawable.expression_beat_up);
        bigZanDouJiExpression.put("[谢谢]", R.drawable.expression_thanks);
        bigZanDouJiExpression.put("[疑问]", R.drawable.expression_doubt);
        bigZanDouJiExpression.put("[喜欢]", R.drawable.expression_like2);
        bigZanDouJiExpression.put("[怒]", R.drawable.expression_angry2);
        //静态表情
        staticZanDouJiExpression = new HashMap<>();
        staticZanDouJiExpression.put("[白眼]", R.mipmap.p_supercilious_look_01);
        staticZanDouJiExpression.put("[拜托]", R.mipmap.p_please_01);
        staticZanDouJiExpression.put("[鄙视]", R.mipmap.p_despise_01);
        staticZanDouJiExpression.put("[道歉]", R.mipmap.p_forgive_me_01);
        staticZanDouJiExpression.put("[发泄]", R.mipmap.p_vent_01);
        staticZanDouJiExpression.put("[害羞]", R.mipmap.p_shy_01);
        staticZanDouJiExpression.put("[汗]", R.mipmap.p_sweat_01);
        staticZanDouJiExpression.put("[惊讶]", R.mipmap.p_surprised_01);
        staticZanDouJiExpression.put("[纠结]", R.mipmap.p_tangle_01);
        staticZanDouJiExpression.put("[沮丧]", R.mipmap.p_depressed_01);
        staticZanDouJiExpression.put("[开心]", R.mipmap.p_happy_01);
        staticZanDouJiExpression.put("[哭]", R.mipmap.p_cry_01);
        staticZanDouJiExpression.put("[怕]", R.mipmap.p_afraid_01);
        staticZanDouJiExpression.put("[亲亲]", R.mipmap.p_kiss_02);
        staticZanDouJiExpression.put("[跳跃]", R.mipmap.p_jump_01);
        staticZanDouJiExpression.put("[吐]", R.mipmap.p_vomiting_01);
        staticZanDouJiExpression.put("[委屈]", R.mipmap.p_grievance_01);
        staticZanDouJiExpression.put("[想挨揍吗]", R.mipmap.p_beat_up_01);
        staticZanDouJiExpression.put("[谢谢]", R.mipmap.p_thanks_01);
        staticZanDouJiExpression.put("[疑问]", R.mipmap.p_doubt_01);
        staticZanDouJiExpression.put("[喜欢]", R.mipmap.p_like2_01);
        staticZanDouJiExpression.put("[怒]", R.mipmap.p_angry2_01);
    }

    private static ExpressionUtils instance;

    /**
     * The instance is created once under the class lock, and later calls return it without
     * locking.
     */
    public static ExpressionUtils getInstance() {

        if (instance == null) {
            synchronized (ExpressionUtils.class) {
                if (instance == null) {
                    instance = new ExpressionUtils();
                }
            }
        }
        return instance;

    }

    /**
     * 根据SpannableString内的文本内容装载表情，支持动态表情
     *
     * @param context                   环境
     * @param handler                   ExpressionHandler
     * @param spannableString           需要显示表情的SpannableString
     * @param start                     开始查找的位置
     * @param width                     表情的宽(单位:px)
     * @param height                    表情的高(单位:px)
     * @param maxDynamicExpressionCount 最大动态表情数量(-1表示不限制)
     * @return 表情的数量
     */
    public int inflateExpression(Context context, ExpressionHandler handler, SpannableString spannableString, int start, int width, int height, int maxDynamicExpressionCount) {
        //逐个查找文本中出现的所有表情关键字
        Set<String> sets = bigZanDouJiExpression.keySet();
        List<ExpressionImageSpan> animationImageSpanList = new ArrayList<>();
        // Indices are found in this plain snapshot. setSpan adds spans without changing the text,
        // so the indices stay valid for the SpannableString.
        String string = spannableString.toString();
        int expressionCount = 0;
        if (!TextUtils.isEmpty(string)) {
            for (String key : sets) {
                // Each key is searched from start, and each later search resumes just past the
                // previous match, so every non-overlapping occurrence is counted. For example,
                // text "[汗]a[汗]" with start 0 yields spans over 0..3 and 4..7 and adds 2 to the
                // count.
                int index = string.indexOf(key, start);
                while (index != -1) {
                    int resID = bigZanDouJiExpression.get(key);
                    // Each match gets the drawable from its own getDrawable call. The cast throws
                    // ClassCastException if the resource is not an AnimationDrawable.
                    AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(resID);
                    ExpressionImageSpan animationImageSpan = new ExpressionImageSpan(handler, drawable, width, height);
                    animationImageSpanList.add(animationImageSpan);
                    spannableString.setSpan(animationImageSpan, index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = string.indexOf(key, index + key.length());
                    expressionCount++;
                }
            }
            // The list is only replaced for non-empty text. For empty text the handler keeps its
            // previous list and the count stays 0.
            handler.setExpressionImageSpanList(animationImageSpanList);
        }
        //如果动态表情的数量大于最大值，那么表情都以静态显示
        if (expressionCount > maxDynamicExpressionCount && maxDynamicExpressionCount != -1) {
            handler.stopDynamicExpression();
        } else {
            handler.startDynamicExpression();
        }
        return expressionCount;
    }

    /**
     * 获取所有静态表情，按页分组
     *
     * @param expressionCountPerPage 每页的表情数量
     * @return 表情的列表
     */
    public List<List<Integer>> getAllExpressionRes(int expressionCountPerPage) {
        // Splits the static resources into pages of expressionCountPerPage. For example, 9 per
        // page turns the 22 entries into pages of 9, 9 and 4. When i passes the last slot, a new
        // group begins, and a new list is appended whenever i is 0. A value of 0 puts each entry
        // on its own page.
        Set<String> sets = staticZanDouJiExpression.keySet();
        List<List<Integer>> resList = new ArrayList<>();

        int i = 0;
        int group = 0;
        for (String key : sets) {

            if (i > expressionCountPerPage - 1) {
                i = 0;
                group++;
            }
            List<Integer> _resList;
            if (i == 0) {
                _resList = new ArrayList<>();
                resList.add(_resList);
            } else {
                _resList = resList.get(group);
            }
            int resID = staticZanDouJiExpression.get(key);

            _resList.add(resID);
            i++;
        }
        return resList;
    }

    /**
     * Returns the animated key at the given position in the map's iteration order. It returns null
     * when the position is negative or not below the map size.
     */
    public String getExpressionKeyByPosition(int position) {
        if (position >= 0 && position < bigZanDouJiExpression.size()) {
            Set<String> sets = bigZanDouJiExpression.keySet();
            int i = 0;
            for (String s : sets) {
                if (i++ == position) {
                    return s;
                }

            }
        }
        return null;
    }

    /**
     * Since the map's values are resource IDs, 0 is returned to stand for a key that is not in the
     * map.
     */
    public int getExpressionResByKey(String key) {
        return bigZanDouJiExpression.containsKey(key) ? bigZanDouJiExpression.get(key) : 0;
    }
}
