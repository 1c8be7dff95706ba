/*
 * Supplies email completions from a fixed domain list. The view asks for suggestions from the
 * first typed character, and the adapter's filter builds name@domain strings in performFiltering
 * on a worker thread. publishResults then copies them on the UI thread into the list that getCount
 * and getItem read.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框：输入 "name" 或 "name@..." 时，下拉提示 name@ 加常用邮箱域名，
 * 只留下以 @ 后面已输入的内容开头的域名。
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * 常用邮箱域名
     */
    private static final String[] EMAIL_DOMAINS = {
            "qq.com", "163.com", "126.com", "sina.com", "sina.cn", "sohu.com", "139.com",
            "yeah.net", "foxmail.com", "gmail.com", "hotmail.com", "outlook.com", "yahoo.com"
    };

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A threshold of 1 starts filtering after a single character.
        setThreshold(1);
        setAdapter(new EmailAdapter(context));
    }

    /**
     * 按输入内容生成提示的适配器
     */
    private static class EmailAdapter extends ArrayAdapter<String> {

        /**
         * getCount and getItem read this list instead of the ArrayAdapter's own items, and only
         * publishResults writes it.
         */
        private final List<String> suggestions = new ArrayList<String>();

        private final Filter emailFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> result = new ArrayList<String>();
                String input = constraint == null ? "" : constraint.toString().trim();
                int at = input.indexOf("@");
                // Nothing before the @, or a second @, gives no suggestion.
                if (at != 0 && input.length() > 0 && input.indexOf("@", at + 1) == -1) {
                    // Without an @ the whole input is the name and every domain matches the empty
                    // typed domain, so "tom" gives all 13 suggestions.
                    String name = at == -1 ? input : input.substring(0, at);
                    // Only the domain part is lowercased, so "Tom@GM" still matches gmail.com
                    // while the name keeps its case.
                    String typedDomain = at == -1 ? "" : input.substring(at + 1).toLowerCase();
                    for (String domain : EMAIL_DOMAINS) {
                        // "tom@16" offers tom@163.com; a complete address is not offered again.
                        if (domain.startsWith(typedDomain) && !domain.equals(typedDomain)) {
                            result.add(name + "@" + domain);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced wholesale, and an empty result invalidates the data set
                // instead of reporting a change.
                suggestions.clear();
                if (results.values != null) {
                    suggestions.addAll((List<String>) results.values);
                }
                if (suggestions.isEmpty()) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        public EmailAdapter(Context context) {
            // Each row is the platform's one-line dropdown item showing the String returned by
            // getItem.
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public String getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public Filter getFilter() {
            return emailFilter;
        }
    }
}
