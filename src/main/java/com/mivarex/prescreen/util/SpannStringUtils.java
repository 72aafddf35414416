/*
 * Builds SpannableStrings whose link words open the user agreement or privacy policy page, or run
 * a caller's listener, with the other text grayed. Each method formats a string resource, finds
 * the link words with indexOf, and attaches gray ForegroundColorSpans and SpannableClick spans by
 * character range. The link color comes from the static mSelectTextColor. Each call overwrites it
 * and SpannableClick reads it at draw time, so a later call also recolors links in strings built
 * earlier when they are redrawn.
 */
package com.mivarex.prescreen.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.mivarex.prescreen.R;

public class SpannStringUtils {

    /**
     * One field shared by every SpannableClick; it is set at the start of each builder call, and
     * the type 2 branch sets it again to a different color.
     */
    private static int mSelectTextColor;

    /**
     * Type 0 grays only the text between the two links. Type 2 uses its own template and its own
     * link words. Any other type uses the news template and grays everything except the links.
     */
    public static SpannableString clickProtoPolicySpan(final Context context, int type) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.skipBrowser(
                        context, context.getString(R.string.protocol_or_policy_browser_title),
                        "https://legal.example/res/doc/eula.html?region=default&lang=zh_CN");
            }
        };

        View.OnClickListener onPrivacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.skipBrowser(
                        context, context.getString(R.string.protocol_or_policy_browser_title),
                        "https://legal.example/res/doc/privacy_gamer_assistant.html?region=default&lang=zh_CN");
            }
        };

        mSelectTextColor = context.getColor(R.color.home_button_background_color);
        SpannableString spannableString;

        String protocolName = context.getString(R.string.bs_settings_protocol);
        String privacyName = context.getString(R.string.bs_settings_privacy);
        if (type == 0) {
            String content = context.getString(R.string.bs_settings_about_protocol, protocolName, privacyName);
            spannableString = new SpannableString(content);
            // Both link words must appear in the formatted text, with the protocol first, or the
            // span ranges become invalid; indexOf takes the first occurrence, so an earlier copy
            // of a word would be linked instead.
            int startProtocol = content.indexOf(protocolName);
            int startPrivacy = content.indexOf(privacyName);
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.GRAY);
            // Text before the protocol link and after the privacy link keeps the view's own color
            // in this branch.
            spannableString.setSpan(span1, startProtocol + protocolName.length(),
                    startPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableClick spannableClick = new SpannableClick(listener);
            spannableString.setSpan(spannableClick, startProtocol,
                    startProtocol + protocolName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableClick policyClick = new SpannableClick(onPrivacyPolicyListener);
            spannableString.setSpan(policyClick, startPrivacy,
                    startPrivacy + privacyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (type == 2) {
            mSelectTextColor = context.getColor(R.color.protocol_policy_view_not_open_yet_text_color);
            String content;
            if (Utils.isForTencent()) {
                content = context.getString(R.string.protocol_policy_view_content_for_tencent, protocolName, privacyName);
            } else {
                content = context.getString(R.string.protocol_policy_view_content, protocolName, privacyName);
            }
            spannableString = new SpannableString(content);
            // The words searched for are separate resources from the names passed into the
            // template, so the formatted text must contain these exact strings.
            String protocolString = context.getString(R.string.protocol_policy_view_protocol);
            String policyString = context.getString(R.string.protocol_policy_view_policy);
            int protocolStart = content.indexOf(protocolString);
            int policyStart = content.indexOf(policyString);
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.GRAY);
            spannableString.setSpan(span1, 0, protocolStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A fresh span object is needed for each range, because calling setSpan again with the
            // same object moves it instead of adding a second range.
            spannableString.setSpan(span1 = new ForegroundColorSpan(Color.GRAY), protocolStart + protocolString.length(),
                    policyStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span1 = new ForegroundColorSpan(Color.GRAY), policyStart + policyString.length(),
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableClick spannableClick = new SpannableClick(listener);
            spannableString.setSpan(spannableClick, protocolStart,
                    protocolStart + protocolString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableClick policyClick = new SpannableClick(onPrivacyPolicyListener);
            spannableString.setSpan(policyClick, policyStart,
                    policyStart + policyString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String protocolTypeString = context.getString(R.string.bs_news_protocol_policy, protocolName, privacyName);
            spannableString = new SpannableString(protocolTypeString);
            int newsProtocolStart = protocolTypeString.indexOf(protocolName);
            int newsPrivacyStart = protocolTypeString.indexOf(privacyName);
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.GRAY);
            spannableString.setSpan(span1, 0, newsProtocolStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span1 = new ForegroundColorSpan(Color.GRAY),
                    newsProtocolStart + protocolName.length(),
                    newsPrivacyStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(span1 = new ForegroundColorSpan(Color.GRAY),
                    newsPrivacyStart + privacyName.length(),
                    protocolTypeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableClick spannableClick = new SpannableClick(listener);
            spannableString.setSpan(spannableClick, newsProtocolStart,
                    newsProtocolStart + protocolName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableClick policyClick = new SpannableClick(onPrivacyPolicyListener);
            spannableString.setSpan(policyClick, newsPrivacyStart,
                    newsPrivacyStart + privacyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 格式化字符串
     *
     * @param flag    格式化的类型
     */
    public static SpannableString formatString(Context context, int flag, View.OnClickListener listener) {
        mSelectTextColor = context.getColor(R.color.home_button_background_color);
        SpannableString title = null;
        // Only flag 10 is handled, and any other flag returns null. For flag 10 the message must
        // begin with the click-to-get text: if that text has 4 characters, characters 0 to 3
        // become the link and the rest turns gray.
        if (flag == 10) {
            String content = context.getString(R.string.game_gifts_no_internet_permission_msg);
            String clickToGet = context.getString(R.string.game_gifts_click_to_get);
            title = new SpannableString(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
            title.setSpan(colorSpan, clickToGet.length(), content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableClick spannableClick = new SpannableClick(listener);
            title.setSpan(spannableClick, 0, clickToGet.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return title;
    }

    /**
     * Forwards clicks to the wrapped listener and replaces the default link styling with the
     * shared color and no underline.
     */
    private static class SpannableClick extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public SpannableClick(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The super call applies the default link color and underline first; the two lines
            // below then override both.
            super.updateDrawState(ds);
            // The static field is read on every draw, so the color used is the current one, not
            // the one set when the span was created.
            ds.setColor(mSelectTextColor);
            ds.setUnderlineText(false);
        }
    }

}
