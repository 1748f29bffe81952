/*
 * Pulls a label plus one of a fixed set of suffixes out of a URL, logging input and result; null
 * in gives null out.
 */
package com.quatatec.browser.view.hmpage.util;

import com.quatatec.browser.util.AppCenterPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopDomainUtils {

    /**
     *
     * 获取域名 m.baidu.com/xxx  => baidu.com
     * @param url http://m.baidu.com/
     * @return domain. baidu.com
     */
    public static String extractTopDomain(String url){
        if(url==null){
            return null;
        }
        AppCenterPrefs.log("YD", "alder, getTopDomainName 111 url = " + url);
        String ret = null;
        try {
            // The lookbehind needs the scheme or a dot right before the label, and com.cn is tried
            // before com; for host a.b.net, a fails because b is not a listed suffix, so the match
            // is b.net.
            Pattern pattern = Pattern.compile("(?<=(http|https)://|\\.)[^.]*?\\.(com\\.cn|com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            // With no match, group() throws IllegalStateException, which the catch turns into a
            // null result.
            matcher.find();

            ret = matcher.group();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppCenterPrefs.log("YD", "alder, getTopDomainName 222 ret = " + ret);

        return ret;
    }
}
