/*
 * Generates JavaScript as Java strings and runs it in a SunView through javascript: URLs, so the
 * page can find its pagination links, prefetch the next page and splice fetched content into the
 * current document. Label builders turn code-point arrays into link texts, and the NodeHas*
 * builders embed those texts in JavaScript matcher functions. The selector fragments call these
 * matchers inside loops over every anchor element. Each public method joins the helpers it needs
 * with its own DOM code, hands the result to executeScript, and the page reports back through
 * window.sunHtmlProxy. The scripts share DOM state by id and class: a "loading" or "errorloading"
 * div, "sun-inner" separator images and "sun-node" content divs, which showContentWithLoading
 * creates, appendContentNode replaces and resetPageNodes removes.
 */
package com.quatatec.browser.jsplugin;

import android.content.res.Resources;

import com.quatatec.browser.R;
import com.quatatec.browser.app.SunApp;
import com.quatatec.eg.client.SunView;

public class SunWebFactory {
    // link labels are kept as character codes and rebuilt at runtime
    private static String lastPageLabel()
    {
		int[] code = new int[] {19978,19968,39029,};
        // Each int is cast to a single char, so every code must lie in 0..65535; the three codes
        // here give a three-character string.
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Two-code counterpart of lastPageLabel, built the same way; NodeHasLast compares link text
     * against both.
     */
    private static String lastPageShortLabel()
    {
		int[] code = new int[] {19978,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Alternative previous-page label, built like lastPageLabel; NodeHasLast accepts it bare or
     * with two trailing spaces.
     */
    private static String lastPageAltLabel()
    {
		int[] code = new int[] {21069,19968,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Two-code form of lastPageAltLabel, matched by NodeHasLast bare or with two trailing spaces.
     */
    private static String lastPageAltShortLabel()
    {
		int[] code = new int[] {21069,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Returns the source of a JavaScript function NodeHasLast(inputNode) that is true when an
     * anchor's innerHTML marks it as a link to the previous page. Most tests are exact string
     * equality, so text with extra whitespace or markup fails unless one of the endWith suffix
     * tests catches it. A null node or null innerHTML returns false before any comparison.
     */
    private static String buildNodeHasLastScript(){
        getAppResources();
        String cur_next_unicode1 = lastPageLabel();
        String cur_next_unicode2 = lastPageShortLabel();
        String curpage_last_unicode1 = lastPageAltLabel();
        String curpage_last_unicode2 = lastPageAltShortLabel();

        // innerHTML is compared exactly, so labels followed by two spaces need their own entries;
        // a link whose text is lastPageShortLabel plus two spaces matches only cur_last_string2.
        String cur_last_string1 = cur_next_unicode1 + "  ";
        String cur_last_string2 = cur_next_unicode2 + "  ";

        String curpage_last_string1 = curpage_last_unicode1 + "  ";
        String curpage_last_string2 = curpage_last_unicode2 + "  ";

        // innerHTML serializes a literal < as &lt; and a non-breaking space as &nbsp;, which is
        // why these escaped forms appear here. endWith takes the suffix first and the text second,
        // so endWith("&nbsp;Prev", html) is true for text such as "&lt;&lt;&nbsp;Prev". The
        // ">"+label suffix catches text where the label follows a closing tag, such as an icon
        // element before it.
        String cur_last_string  = " function NodeHasLast(inputNode)  " +
                "{ "
                + " if (inputNode == null || inputNode.innerHTML == null) { return false;   }  " +
                " if(inputNode.innerHTML == \"" + cur_next_unicode1 + "\"  "
                + " || inputNode.innerHTML == \"" + cur_next_unicode2 
                + "\"  ||  inputNode.innerHTML == \"" + curpage_last_unicode1
                + "\"  "
                + " || inputNode.innerHTML == \"" + curpage_last_unicode2 
                + "\"  ||  inputNode.innerHTML == \"" + cur_last_string1
                + "\"  "
                + " || inputNode.innerHTML == \"" + cur_last_string2
                + "\"  ||  inputNode.innerHTML == \"" + curpage_last_string1
                + "\"  "
                + " || inputNode.innerHTML == \"" + curpage_last_string2
                + "\"  ||  inputNode.innerHTML == \"" + "&lt;" + cur_next_unicode1
                + "\" "
                + " ||  endWith(\"&nbsp;Prev\",inputNode.innerHTML) == true  " +
                "  ||  inputNode.innerHTML == \"" + "&lt;" + cur_next_unicode1
                + "\" "
                + " ||  endWith(\"" + "&nbsp;" + cur_next_unicode1
                + "\",inputNode.innerHTML) == true  "
                + "  ||  endWith(\""+ ">" + cur_next_unicode1
                + "\",inputNode.innerHTML) == true  "
                +
                "  ||  inputNode.innerHTML == \"Previous\"  " +
                " ||  inputNode.innerHTML == \"Prev\"  " +
                " ||  inputNode.innerHTML == \"Last\"  " +
                " ||  inputNode.innerHTML == \"Previous Page\"  " +
                " ||  inputNode.innerHTML == \"Prev Page\"  " +
                " ||  inputNode.innerHTML == \"Last Page\"   " +
                " ||  inputNode.innerHTML ==  \"&lt;\"   " +
                " ) { return true;   }  " +
                "else  { return false;   }  " + "}";

        return cur_last_string;
    }

    /**
     * The next-page labels are rebuilt char by char like the previous-page ones and are used only
     * by buildNodeHasNextScript.
     */
    private static String nextPageLabel()
    {
		int[] code = new int[] {19979,19968,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Two-code counterpart of nextPageLabel.
     */
    private static String nextPageShortLabel()
    {
		int[] code = new int[] {19979,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Same codes as nextPageLabel with one trailing space appended, because NodeHasNext compares
     * innerHTML exactly and would otherwise miss a single trailing space.
     */
    private static String nextPageLabelWithSpace()
    {
		int[] code = new int[] {19979,19968,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return (result.toString() + " ");
    }

    /**
     * Two-code label with one trailing space, for the same exact-match reason.
     */
    private static String nextPageShortLabelWithSpace()
    {
		int[] code = new int[] {19979,39029,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return (result.toString() + " ");
    }

    /**
     * Returns the source of JavaScript function NodeHasNext(inputNode), true when an anchor's
     * innerHTML names the next page. It mixes exact comparisons with startWith prefix tests, so a
     * label followed by further markup still matches. A null node or null innerHTML gives false.
     */
    private static String buildNodeHasNextScript(){
        String cur_next_unicode1 = nextPageLabel();
        String cur_next_unicode2 = nextPageShortLabel();
        String cur_next_unicode3 = nextPageLabelWithSpace();
        String cur_next_unicode4 = nextPageShortLabelWithSpace();

        // Label, a space and U+00BB, written as a Java escape and embedded directly into the
        // script text.
        String cur_next_string1  = cur_next_unicode1 + " \u00bb";
        // Has no trailing semicolon, so as a startWith prefix it also matches the serialized
        // "&nbsp;" and anything after it, e.g. label+"&nbsp;&gt;&gt;".
        String cur_next_string2  = cur_next_unicode1 + "&nbsp";

        // innerHTML serializes > as &gt;, so a link reading the label followed by > is matched as
        // label+"&gt;".
        String cur_next_string3  = cur_next_unicode1 + "&gt;";
        String cur_next_string4  = cur_next_unicode1 + "&gt;";

        // startWith takes the prefix first and the text second. The label+"<" prefix catches text
        // where the label is followed by child markup such as an icon tag, and "Next&nbsp" catches
        // links like "Next&nbsp;&gt;".
        String cur_only_next_string  = " function NodeHasNext(inputNode)  " +
                "{ "
                + " if (inputNode == null || inputNode.innerHTML == null) { return false;   }  " +
                " if(inputNode.innerHTML == \"" + cur_next_unicode1 + "\"  " 
                + " || inputNode.innerHTML == \"" + cur_next_unicode2 
                + "\"  ||  inputNode.innerHTML == \"" + cur_next_unicode3
                + "\"  "
                + " ||  inputNode.innerHTML == \"" + cur_next_string1
                + "\"  "
                + " || inputNode.innerHTML == \"" + cur_next_unicode4
                + "\" "
                + " ||  inputNode.innerHTML == \"" + cur_next_string3
                + "\"   "
                + " ||  inputNode.innerHTML == \"" + cur_next_string4
                + "\" "
                + "   ||  startWith(\"" + cur_next_string2
                + "\",inputNode.innerHTML) == true "
                + "   ||  startWith(\"" + cur_next_unicode1 + "<"
                + "\",inputNode.innerHTML) == true "
                + "   ||  startWith(\"Next&nbsp\",inputNode.innerHTML) == true "
                +
                "   ||  inputNode.innerHTML == \"Next\"   " +
                " ||  inputNode.innerHTML == \"Next Page\"   ) { return true;   }  " +
                "else  { return false;   }  " + "}";

        return cur_only_next_string;
    }

    /**
     * Resources come from the application context held by SunApp, so that context must be set
     * before buildLoadingNodeScript or showLoadingError reads a string resource.
     */
    private static Resources getAppResources(){
        Resources appResource = SunApp.getAppContext().getResources();
        return appResource;
    }

    /**
     * Next-chapter labels are rebuilt like the page labels, and NodeHasNextChapter matches them
     * only as prefixes.
     */
    private static String nextChapterLabel()
    {
		int[] code = new int[] {19979,19968,31456,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Two-code form of nextChapterLabel.
     */
    private static String nextChapterShortLabel()
    {
		int[] code = new int[] {19979,31456,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Previous-chapter label for NodeHasLastChapter, rebuilt the same way.
     */
    private static String lastChapterLabel()
    {
		int[] code = new int[] {19978,19968,31456,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Two-code form of lastChapterLabel.
     */
    private static String lastChapterShortLabel()
    {
		int[] code = new int[] {19978,31456,};
        StringBuilder result = new StringBuilder("");
        for(int i=0;i<code.length;i++)
        {
            result.append((char)code[i]);
        }
        return result.toString();
    }

    /**
     * Returns the source of JavaScript function NodeHasNextChapter(inputNode). Unlike NodeHasNext
     * it uses only startWith prefix tests, so any link text beginning with a label matches, e.g.
     * "Next Chapter: Part 2". The public scripts use chapter matchers as fallbacks when no page
     * link was found.
     */
    private static String buildNodeHasNextChapterScript(){
        String nextchapter_string1 = nextChapterLabel();
        String nextchapter_string2 = nextChapterShortLabel();

        String nextchapter_string  = " function NodeHasNextChapter(inputNode)  " +
                "{ "
                + " if (inputNode == null || inputNode.innerHTML == null) { return false;   }  " +
                "if( startWith(\"" + nextchapter_string1 + "\","
                + "inputNode.innerHTML) == true  "
                +
                "||  startWith(\"" + nextchapter_string2 + "\","
                + "inputNode.innerHTML) == true  "
                + "||  startWith(\"" + "Next Chapter" + "\","
                + "inputNode.innerHTML) == true  "
                + ")  { return true;   }  " +
                "else  { return false;   }  " + "}";

        return nextchapter_string;
    }

    /**
     * Same shape as buildNodeHasNextChapterScript, but it defines NodeHasLastChapter with the
     * previous-chapter labels and "Last Chapter". The local variable names are reused from that
     * method yet hold the previous-chapter labels.
     */
    private static String buildNodeHasLastChapterScript(){
        String nextchapter_string1 = lastChapterLabel();
        String nextchapter_string2 = lastChapterShortLabel();

        String nextchapter_string  = " function NodeHasLastChapter(inputNode)  " +
                "{ "
                + " if (inputNode == null || inputNode.innerHTML == null) { return false;   }  "
                + "if( startWith(\"" + nextchapter_string1 + "\","
                + "inputNode.innerHTML) == true  "
                +
                "||  startWith(\"" + nextchapter_string2 + "\","
                + "inputNode.innerHTML) == true  "
                + "||  startWith(\"" + "Last Chapter" + "\","
                + "inputNode.innerHTML) == true  "
                + ")  { return true;   }  " +
                "else  { return false;   }  " + "}";

        return nextchapter_string;
    }

    /**
     * Colours every matching next-page link lawngreen. If no anchor passes the next-page test,
     * every anchor passing the next-chapter test is coloured instead.
     */
    public static void markNextPageLinks(SunView sunView){
        if(sunView == null){
            return;
        }

        String url = sunView.getUrl();
        // Pages whose URL contains this host fragment are left unmarked; a null URL does not skip
        // marking.
        if(url != null && url.contains(".jjwxc.")){
            return;
        }
        // The immediately invoked function keeps this script's helper functions and loop variables
        // out of the page's global scope.
        String javascript =
                "javascript:" + "(function(){"
                + getStartsWithStr() +
                buildNodeHasNextScript() +  getChildIsNextStr()+
                buildNodeHasNextChapterScript() + getChildIsNextChapterStr()+

                "var nodeList = document.getElementsByTagName(\"a\");" +
                "var hasnext = false;" +

                "for (var i=0;i<nodeList.length;i++) { "
                + nextLinkSelector()
                + " {nodeList[i].style.color='lawngreen'; hasnext = true;} }"+


                "if (hasnext==false){ for (var i=0;i<nodeList.length;i++) { "
                + nextChapterLinkSelector()
                + " {nodeList[i].style.color='lawngreen'; } } }" +
                "}());";

        if(!executeScript(sunView,javascript)){
            return;
        }
    }

    /**
     * Deletes the element with id "loading" that buildLoadingNodeScript creates; a page without it
     * is left unchanged.
     */
    public static void removeLoadingNode(SunView sunView){
        if(sunView == null){
            return;
        }

        String javascript =
                "javascript:" +
                "var loadingNode =  document.getElementById(\"loading\");  " +
                "if (loadingNode!=null)  {  loadingNode.parentNode.removeChild(loadingNode);  } ";

        executeScript(sunView,javascript);
    }

    /**
     * Native methods are resolved through JNI, so their library must be loaded before any script
     * is built, or the call throws UnsatisfiedLinkError. This text is placed before the NodeHas*
     * functions, whose code calls startWith(prefix, text).
     */
    private static native String getStartsWithStr();

    /**
     * Text placed alongside the previous-page matchers, whose code calls endWith(suffix, text).
     */
    private static native String getEndsWithStr();

    /**
     * Supplies ChildIsNext, which nextLinkSelector calls alongside NodeHasNext.
     */
    private static native String getChildIsNextStr();

    /**
     * Supplies ChildIsLastChapter for lastChapterLinkSelector.
     */
    private static native String getChildIsLastChapterStr();

    /**
     * Supplies ChildIsLast for lastLinkSelector.
     */
    private static native String getChildIsLastStr();

    /**
     * Supplies ChildIsNextChapter for nextChapterLinkSelector.
     */
    private static native String getChildIsNextChapterStr();

    /**
     * Supplies insertAfter(newNode, refNode), which appendContentNode and showContentWithLoading
     * use to place a node after an existing one.
     */
    private static native String getInsertAfterStr();

    /**
     * Swaps the loading div for an "errorloading" div holding an error text and a reload image.
     * Nothing happens when no "loading" element exists, and restoreLoadingNode performs the
     * reverse swap.
     */
    public static void showLoadingError(SunView sunView){
        if(sunView == null){
            return;
        }
        String reload_img = getReloadImgBase64();
        // The resource text is placed unescaped between double quotes in the script, so it must
        // not contain a double quote, backslash or line break.
        String loading_error_infor = getAppResources().getString(R.string.nextpage_loading_error_infor);

        // Clicking the reload image calls window.sunHtmlProxy.RePreloadByJs. The error node is
        // inserted before the loading node, and only then is the loading node removed, so the
        // error message takes its place in the page.
        String javascript =
                "javascript:" +
                "var loadingNode =  document.getElementById(\"loading\"); " +
                " if (loadingNode!=null)  " +
                "{  var newloadingErrorNode=document.createElement(\"div\");newloadingErrorNode.id=\"errorloading\" ; " +
                " var newloadingErrorTxtNode=document.createTextNode(\"" + loading_error_infor
                + "\"); " +
                "var imgRelaodNode=document.createElement(\"img\");imgRelaodNode.src=\" " + reload_img
                + " \" ; " +
                "imgRelaodNode.style=\"width:24px; height:24px; vertical-align:middle; " +
                "margin-right: 10px; margin-left: 10px; \"; " +
                "imgRelaodNode.onclick= function(){window.sunHtmlProxy.RePreloadByJs()}; " +
                " loadingNode.parentNode.insertBefore(newloadingErrorNode,loadingNode); " +
                " loadingNode.parentNode.removeChild(loadingNode);  " +
                "newloadingErrorNode.appendChild(newloadingErrorTxtNode); " +
                "newloadingErrorNode.appendChild(imgRelaodNode); } ";

        if(!executeScript(sunView,javascript)){
            return;
        }
    }

    /**
     * Finds the next-page link and asks window.sunHtmlProxy.prefectchNextPageByJs to fetch its
     * href. When haslading is true, a second script inserts the loading div after the matching
     * link. Pages whose URL contains the host fragment below get neither script.
     */
    public static void prefetchNextPage(SunView sunView,boolean haslading){
        if(sunView == null){
            return;
        }

        String url = sunView.getUrl();
        if(url != null && url.contains(".baidu.com")){
            return;
        }
        // Only the first anchor that passes the selector with a non-empty href is considered,
        // because the loop breaks there whether or not it was prefetched. Its href is skipped when
        // its first ten characters are "javascript" (e.g. "javascript:void(0)") or it contains
        // "cmd=". On hosts containing the fragment tested in the script, a "#" in the href ends
        // the search without a prefetch. The chapter loop runs only when nothing was prefetched
        // and omits the "cmd=" and host checks.
        String javascript =
                "javascript:" +
                	getStartsWithStr() +
        			buildNodeHasNextScript() +  getChildIsNextStr()+
        			buildNodeHasNextChapterScript() + getChildIsNextChapterStr()+

                "var nodeList = document.getElementsByTagName(\"a\");" +
                "var hasnextpage=false;" +
                		"var A_host = document.location.host;" +
                "for (var i=0;i<nodeList.length;i++) { "
                + nextLinkSelector()
                + " {var str= nodeList.item(i).href; if(str.length>0) { if(A_host!=null &&  A_host.indexOf('hbswnews')!=-1  " +
                		"&&  str.indexOf('#')!=-1) { break;}var substr = str.substr(0,10);if(substr!=\"javascript\"  " +
                				"&&  str.indexOf(\"cmd=\")==-1)   { hasnextpage=true;window.sunHtmlProxy.prefectchNextPageByJs(str);}break;}} }" +

                "if(hasnextpage==false) { for (var i=0;i<nodeList.length;i++) { "
                + nextChapterLinkSelector()
                + " {var str= nodeList.item(i).href; if(str.length>0) {var substr = str.substr(0,10);if(substr!=\"javascript\" )   { hasnextpage=true;window.sunHtmlProxy.prefectchNextPageByJs(str);}break;}} } }";

        // When the prefetch script cannot be started, no loading div is added.
        if(!executeScript(sunView,javascript)){
            return;
        }

        // Here k ends as the index of the last matching anchor, since every match overwrites it,
        // with the chapter loop as fallback. The labelled block lets "break loading" skip the
        // insertion for a "#" href on the special host. Otherwise the loading div from
        // buildLoadingNodeScript goes right after the anchor, unless its href starts with
        // "javascript" or is empty.
        if(haslading){
            javascript =
                    "javascript:" +
                            getStartsWithStr() +
                            buildNodeHasNextScript() +  getChildIsNextStr()+
                            buildNodeHasNextChapterScript() + getChildIsNextChapterStr()+
                            buildLoadingNodeScript() +
                            "var nodeList = document.getElementsByTagName(\"a\");" +
                            "var A_host = document.location.host;" +
                            "var k=-1;" +
                            "for (var i=0;i<nodeList.length;i++) { "
                            + nextLinkSelector()
                            + " {k = i; } } " +

                            "if(k==-1) { for (var i=0;i<nodeList.length;i++) { "
                            + nextChapterLinkSelector()
                            + " {k = i; } }} " +

                            "if(k!=-1) loading: { var nodeobj= nodeList.item(k);" +
                            "var str= nodeList.item(k).href; if(A_host!=null &&  A_host.indexOf(\"hbswnews\")!=-1  " +
                            "&&  str.indexOf(\"#\")!=-1) { break loading;}var substr = str.substr(0,10);if(substr!=\"javascript\"  " +
                            "&& str.length >0)   { " + getCurrentDivStr() +
                            "nodeobj.parentNode.insertBefore(newloadingNode,nodeobj.nextSibling);" +
                            "newloadingNode.appendChild(imgLodingNode);" +
                            "newloadingNode.appendChild(newloadingTxtNode);" +
                            "newloadingNode.appendChild(imgCancelNode);" +
                            "} }";

            executeScript(sunView,javascript);
        }
    }

    /**
     * Replaces the newest "sun-node" div with a new one holding nexthtml, then reports that div's
     * offsetTop through setNextPosByJs and calls RefreshNextPageUrlByJs. When no "sun-node" exists
     * yet the new div is never attached, so showContentWithLoading must have run first.
     */
    public static void appendContentNode(SunView sunView,String nexthtml){
        if((nexthtml==null)||(sunView == null)){
            return;
        }

        // Escapes the HTML for a double-quoted JavaScript literal. Backslashes are doubled first,
        // so the ones added before quotes are not doubled again, and line breaks are dropped so
        // the literal stays on one line. Example: a"b\c becomes a\"b\\c.
        nexthtml = nexthtml.replaceAll("\\\\", "\\\\\\\\");
        nexthtml = nexthtml.replaceAll("\"", "\\\\\"");
        nexthtml = nexthtml.replaceAll("\r", "");
        nexthtml = nexthtml.replaceAll("\n", "");

        // The new div is inserted after the last sun-node before the old one is removed, so the
        // content keeps its position in the page.
        String javascript =
                "javascript:" + getInsertAfterStr()+
                "var newNode=document.createElement(\"div\");" +
                        "newNode.className=\"sun-node\";" +
                        "newNode.innerHTML=\"" + nexthtml + "\" ; " +
                        "var sunNodeList = document.getElementsByClassName(\"sun-node\"); " +
                        " if(sunNodeList.length>0)  { " +
                        " var content_node = sunNodeList[sunNodeList.length-1];  " +
                        "insertAfter(newNode,content_node); " +
                        " content_node.parentNode.removeChild(content_node);  } ";


        if(!executeScript(sunView,javascript)){
            return;
        }

        // Reads the offsetTop of the last sun-node after the replacement, passes it to
        // setNextPosByJs and then triggers RefreshNextPageUrlByJs. This step is skipped when the
        // first script could not be started.
        javascript =
                "javascript:" +
                        "var sunNodeList = document.getElementsByClassName(\"sun-node\"); " +
                        " if(sunNodeList.length>0)  {  var pos = sunNodeList[sunNodeList.length-1].offsetTop;  " +
                        "window.sunHtmlProxy.setNextPosByJs(pos); " +
                        "window.sunHtmlProxy.RefreshNextPageUrlByJs(); } ";

        if(!executeScript(sunView,javascript)){
            return;
        }
    }

    /**
     * Returns the width for the separator image: "95%" by default. For URLs containing either host
     * fragment below, it is the SunView's getContentWidth2 minus 10 pixels. Example: a content
     * width of 360 gives "350px", while a width of 0 or less keeps "95%", as does a null view or
     * URL.
     */
    private static String getContentWidthCss(SunView sunView){
        String imgStyleWidth = "95%";
        String url;
        if(sunView != null && null != (url = sunView.getUrl())){
            if( url.contains(".hongxiu.") || url.contains(".mmb.")){
                int imgNodeWidth = sunView.getContentWidth2();
                if(imgNodeWidth > 0) {
                    imgNodeWidth -= 10;
                    imgStyleWidth = Integer.toString(imgNodeWidth) + "px";
                }
            }
        }
        return imgStyleWidth;
    }

    /**
     * Inserts fetched page html below the current content, preceded by a "sun-inner" separator
     * image and optionally followed by the loading div. It then reports the new div's position and
     * hides the page's own pagination links. Three scripts run in order, and a failure to start
     * one skips the later ones.
     */
    public static void showContentWithLoading(SunView sunView,String html, boolean hasLoading){
        if((html==null)||(sunView == null)){
            return;
        }

        String imgStyleWidth = getContentWidthCss(sunView);

        String loadingScript;
        String loadingInsertFuction;
        String loadingInsertFuction_simplify;
        // With hasLoading false the loading fragments are single spaces, so the same template
        // inserts only the separator and the content.
        if(hasLoading){
            loadingScript = " " + buildLoadingNodeScript();
            loadingInsertFuction = "  insertAfter(newloadingNode,newNode); " +
                    "newloadingNode.appendChild(imgLodingNode);newloadingNode.appendChild(newloadingTxtNode); " +
                    "newloadingNode.appendChild(imgCancelNode);";
            loadingInsertFuction_simplify =
                    "  insertAfter(newloadingNode,newNode); " +
                            " newloadingNode.appendChild(imgLodingNode);newloadingNode.appendChild(newloadingTxtNode); " +
                            "newloadingNode.appendChild(imgCancelNode);";
        }else{
            loadingScript = " ";
            loadingInsertFuction = " ";
            loadingInsertFuction_simplify = " ";
        }

        // Same escaping as appendContentNode: backslashes are doubled first, then quotes are
        // escaped and line breaks removed.
        html = html.replaceAll("\\\\", "\\\\\\\\");
        html = html.replaceAll("\"", "\\\\\"");
        html = html.replaceAll("\r", "");
        html = html.replaceAll("\n", "");

        // Used as the src of the separator image, whose width comes from getContentWidthCss.
        String inner_img = getInnerImgBase64();

        // Any old loading div is removed first. If "sun-node" divs already exist, the separator,
        // the content and the loading div are chained after the last one. Otherwise the anchor is
        // the last next-page link, or failing that the last next-chapter link, and if that link's
        // next sibling is a P element the insertion moves after that paragraph. With no sun-node
        // and no matching link nothing is inserted.
        String javascript =
                "javascript:" +
                        getStartsWithStr() +
                        buildNodeHasNextScript() +  getChildIsNextStr()+
                        buildNodeHasNextChapterScript() + getChildIsNextChapterStr() +
                        getInsertAfterStr() + 

                "var loadingNode =  document.getElementById(\"loading\"); " +
                " if (loadingNode!=null)  " +
                "{  loadingNode.parentNode.removeChild(loadingNode);  } " +
                "var imgNode=document.createElement(\"img\");imgNode.src=\" " + inner_img + " \" ; " +
                "imgNode.className=\"sun-inner\";" +
                "imgNode.setAttribute('style','clear:both;border:1px solid #fff;height:20px;width:" + imgStyleWidth +"'); " +
                "var newNode=document.createElement(\"div\");" +
                        "newNode.className=\"sun-node\";" +
                        "newNode.innerHTML=\" " + html + " \" ; " + loadingScript +

                "var sunNodeList = document.getElementsByClassName(\"sun-node\"); " +
                " if(sunNodeList.length>0)  { " +
                " var content_node = sunNodeList[sunNodeList.length-1];  " +
                "insertAfter(imgNode,content_node); " +
                " insertAfter(newNode,imgNode); " +
                loadingInsertFuction_simplify +
                " }  " +
                 "else  " +
                 "{ " +

                        "var nodeList = document.getElementsByTagName(\"a\");" +
                        "var k=-1;var i=0;" +
                        "for ( i=0;i<nodeList.length;i++) { " +
                        nextLinkSelector() +
                        " {k = i; } }" +
                        "if (k==-1){" +
                        "for ( i=0;i<nodeList.length;i++) { "
                        + nextChapterLinkSelector()
                        + " {k = i; } }} " +

                        "if(k!=-1) { var nodeobj= nodeList.item(k);" + getCurrentDivStr() +
                        "if(nodeobj.nextSibling!=null && nodeobj.nextSibling.tagName == \"P\")" +
                        "{nodeobj =nodeobj.nextSibling ;} insertAfter(imgNode,nodeobj); insertAfter(newNode,imgNode);" +
                        loadingInsertFuction + " } }";

        if(!executeScript(sunView,javascript)){
            return;
        }

        // Sends the offsetTop of the newest sun-node to setNextPosByJs; unlike appendContentNode
        // it does not call RefreshNextPageUrlByJs.
        javascript =
                "javascript:" +
                        "var sunNodeList = document.getElementsByClassName(\"sun-node\"); " +
                        " if(sunNodeList.length>0)  {  var pos = sunNodeList[sunNodeList.length-1].offsetTop;  " +
                        "window.sunHtmlProxy.setNextPosByJs(pos); } ";

        if(!executeScript(sunView,javascript)){
            return;
        }

        // Hides every next-page link, or every next-chapter link when none matched, and likewise
        // every previous-page link, with the previous-chapter fallback. resetPageNodes undoes this
        // by clearing display.
        javascript =
                "javascript:" + getStartsWithStr() +
                buildNodeHasNextScript() + getChildIsNextStr()+
                buildNodeHasNextChapterScript() + getChildIsNextChapterStr() +

                getEndsWithStr() +
                buildNodeHasLastScript() + getChildIsLastStr()+
                buildNodeHasLastChapterScript() + getChildIsLastChapterStr() +

                "var nodeList = document.getElementsByTagName(\"a\");var i;var nodeobj;" +
                "var hasnext=false;" +
                "var haslast=false;" +
                "for ( i=0;i<nodeList.length;i++) { "
                + nextLinkSelector()
                + " {nodeobj= nodeList.item(i);nodeobj.style.display=\"none\";hasnext=true;} }" +

                "if(hasnext==false) {for ( i=0;i<nodeList.length;i++) { "
                + nextChapterLinkSelector() +
                " {nodeobj= nodeList.item(i);nodeobj.style.display=\"none\";} } }" +

                "for ( i=0;i<nodeList.length;i++) { " + lastLinkSelector() +
                " {nodeobj= nodeList.item(i);nodeobj.style.display=\"none\";haslast=true;} }" +

                "if(haslast==false) {for ( i=0;i<nodeList.length;i++) { "
                + lastChapterLinkSelector()
                + " {nodeobj= nodeList.item(i);nodeobj.style.display=\"none\";} } }";

        if(!executeScript(sunView,javascript)){
            return;
        }
    }

    /**
     * Each selector returns only an if header, and the caller appends the braced body. The
     * fragment refers to nodeList and i, so it works only inside loops that use those names.
     */
    private static String nextLinkSelector(){
        return "  if(NodeHasNext(nodeList.item(i))==true || ChildIsNext(nodeList.item(i))==true)  ";
    }

    /**
     * Previous-page counterpart, combining NodeHasLast with ChildIsLast.
     */
    private static String lastLinkSelector(){
        return "  if(NodeHasLast(nodeList.item(i))==true || ChildIsLast(nodeList.item(i))==true)  ";
    }

    /**
     * Next-chapter test, used as the fallback when no next-page link matched.
     */
    private static String nextChapterLinkSelector(){
        return "  if(NodeHasNextChapter(nodeList.item(i))==true || ChildIsNextChapter(nodeList.item(i))==true)  ";
    }

    /**
     * Previous-chapter fallback for lastLinkSelector.
     */
    private static String lastChapterLinkSelector(){
        return "  if(NodeHasLastChapter(nodeList.item(i))==true || ChildIsLastChapter(nodeList.item(i))==true)  ";
    }

    /**
     * Sends the page part to be merged to window.sunHtmlProxy.mergeNextPageByJs, together with
     * whether a usable next link exists, then prefetches that link. The merge anchor is the last
     * previous-page link, or failing that the last next-page, previous-chapter or next-chapter
     * link, in that order. The string sent is recordTop(anchor, document.body) plus the outerHTML
     * of a directly following P sibling. With no anchor, no merge call is made.
     */
    public static void mergeNextPage(SunView sunView){
        if(sunView == null){
            return;
        }

        // Before the link search, images whose display is none or whose src is null are shown as
        // centred full-width blocks and take their src from an attr-src attribute when present.
        // nextHasNext is set by the first next-page link only: it is true unless the href starts
        // with "javascript" or, on the special host, contains "#". The chapter loop is tried only
        // when that leaves it false, and nextpagenode keeps the matched link whose href is
        // prefetched at the end.
        String javascript = "javascript:" + 
                getIsAncestryStr() + 
                getRecordTopStr() + 
                getStartsWithStr() + 
                getEndsWithStr() + 
                buildNodeHasNextScript() + 
                getChildIsNextStr()+ 
                buildNodeHasLastScript() + 
                getChildIsLastStr()+ 
                buildNodeHasNextChapterScript() + 
                getChildIsNextChapterStr() +
                buildNodeHasLastChapterScript()+
                getChildIsLastChapterStr()+

                "var nodeList = document.getElementsByTagName(\"a\");var i; var A_host = document.location.host;" +//循环查找下一页按钮
                "var nextHasNext = false; " +
                "var nextpagenode; " +

                "var imagenodeList = document.getElementsByTagName(\"img\");" +
                "for (i=0;i<imagenodeList.length;i++) { " +
                "var imagenodeobj= imagenodeList.item(i);" +
                "if(imagenodeobj.style.display==\"none\" ||imagenodeobj.src==null) { " +
                "imagenodeobj.style.display=\"block\";" +
                "imagenodeobj.style.width=\"100%\";" +
                "imagenodeobj.style.marginTop=\"0px\";" +
                "imagenodeobj.style.marginRight=\"auto\";" +
                "imagenodeobj.style.marginBottom=\"0px\";" +
                "imagenodeobj.style.marginLeft=\"auto\";" +
                "var attrsrc = imagenodeobj.getAttribute(\"attr-src\");" +
                "if (attrsrc!=null){imagenodeobj.src=attrsrc;} " +
                "} }" +

                "for (i=0;i<nodeList.length;i++) { "
                + nextLinkSelector()
                + " {nextpagenode = nodeList.item(i);" +
                "var strnextpagenode= nextpagenode.href;" +
                "var substr = strnextpagenode.substr(0,10);" +
                "if(substr!=\"javascript\")   { nextHasNext = true;} if(A_host!=null &&  A_host.indexOf(\"hbswnews\")!=-1  &&  strnextpagenode!=null  && strnextpagenode.indexOf(\"#\")!=-1)" +
                " { nextHasNext = false;}break;} } " +

                " if(nextHasNext == false)  { for (i=0;i<nodeList.length;i++) { "
                  + nextChapterLinkSelector() +
                  " {nextpagenode = nodeList.item(i);" +
                  "var strnextpagenode= nextpagenode.href;" +
                  "var substr = strnextpagenode.substr(0,10);" +
                  "if(substr!=\"javascript\")   { nextHasNext = true;}break;} } " +
                  " }" +

                "i = 0; var k = -1; "+
                "for (i=0;i<nodeList.length;i++) { "
                + lastLinkSelector()
                + " {k = i; } } " +

                "if(k==-1) { for (i=0;i<nodeList.length;i++) { "
                + nextLinkSelector()
                + " {k = i; } } } " +

                "if(k==-1) { for (i=0;i<nodeList.length;i++) { "
                + lastChapterLinkSelector()
                + " {k = i; } } } " +

                "if(k==-1) { for (i=0;i<nodeList.length;i++) { "
                + nextChapterLinkSelector()
                + " {k = i; } } } " +

                "if(k!=-1) { var nodeobj= nodeList.item(k);" + getCurrentDivStr() 
                + " var str = recordTop(nodeobj,document.body);" +
                "if(nodeobj.nextSibling!=null && nodeobj.nextSibling.tagName == \"P\"){str=str+nodeobj.nextSibling.outerHTML;}"+
                "window.sunHtmlProxy.mergeNextPageByJs(str,nextHasNext); } " + //合并下一页内容


                "if(nextHasNext == true)  { var strhref= nextpagenode.href;" +
                "window.sunHtmlProxy.prefectchNextPageByJs(strhref); } ";//利用循环查找结果预缓存下一页

        executeScript(sunView,javascript);
    }

    /**
     * Text included only in mergeNextPage's script.
     */
    private static native String getIsAncestryStr();

    /**
     * Supplies recordTop, which mergeNextPage calls with the anchor link and document.body to
     * build the string passed to mergeNextPageByJs.
     */
    private static native String getRecordTopStr();

    /**
     * Text spliced in right after nodeobj is set and before any insertion in prefetchNextPage,
     * showContentWithLoading and mergeNextPage.
     */
    private static native String getCurrentDivStr();

    /**
     * Restores the page's own layout. It removes the loading and error divs and every sun-inner
     * and sun-node element, then shows the pagination links again. It also prefetches the first
     * next-page (or next-chapter) link's href unless that href starts with "javascript".
     */
    public static void resetPageNodes(SunView sunView){
        if(sunView == null){
            return;
        }

        // getElementsByClassName returns a live collection, so each removal shrinks it; the loops
        // therefore read item(0) the saved len times rather than item(i). Example: with three
        // sun-node divs, len is 3 and item(0) is removed three times. Only the first next link is
        // shown again before the loop breaks, while every previous-page link is shown.
        String javascript =
                "javascript:" + getStartsWithStr() +
                        buildNodeHasNextScript() + getChildIsNextStr()+
                        buildNodeHasLastScript() + getChildIsLastStr()+
                        buildNodeHasNextChapterScript() + getChildIsNextChapterStr() +
                        buildNodeHasLastChapterScript() + getChildIsLastChapterStr() +
                        getEndsWithStr() +
                        "var i;var len;var loadingNode =  document.getElementById(\"loading\");  " +
                        "if (loadingNode!=null)  {  loadingNode.parentNode.removeChild(loadingNode);  } " +
                        "var errorloadingNode =  document.getElementById(\"errorloading\");  " +
                        "if (errorloadingNode!=null)  {  errorloadingNode.parentNode.removeChild(errorloadingNode);  } " +
                        "var sunInnerList = document.getElementsByClassName(\"sun-inner\"); len = 0;" +
                        "len = sunInnerList.length; if(len>0) " +
                        " { for ( i=0;i<len;i++) {  var internalnode = sunInnerList.item(0);  if(internalnode.parentNode!=null) " +
                        "{  " +
                        "internalnode.parentNode.removeChild(internalnode);  }  }  } " +

                        "var sunNodeList = document.getElementsByClassName(\"sun-node\"); len = 0;len = sunNodeList.length; if(len>0) " +
                        " { for (i=0;i<len;i++) {  var content_node = sunNodeList.item(0);  if(content_node.parentNode!=null) " +
                        "{  " +
                        "content_node.parentNode.removeChild(content_node);  }  }  } " +

                        "var nodeList = document.getElementsByTagName(\"a\");" +
                        "var nodeobj;var findnext=false;var substr;var str;" +
                        "for ( i=0;i<nodeList.length;i++) { "
                        + nextLinkSelector()
                        + " {nodeobj= nodeList.item(i);" +
                        "nodeobj.style.display=\"\";" +
                        "str= nodeobj.href;" +
                        "substr = str.substr(0,10);" +
                        "if(substr!=\"javascript\")   { window.sunHtmlProxy.prefectchNextPageByJs(str);}findnext=true;break;} }" +
                        "if(findnext==false) { for ( i=0;i<nodeList.length;i++) { "
                        + nextChapterLinkSelector()
                        + " {nodeobj= nodeList.item(i);" +
                        "nodeobj.style.display=\"\";" +
                        "str= nodeobj.href;" +
                        "substr = str.substr(0,10);" +
                        "if(substr!=\"javascript\")   { window.sunHtmlProxy.prefectchNextPageByJs(str);}break;} } }" +

                        "var findlast=false;" +
                        "for ( i=0;i<nodeList.length;i++) { " + lastLinkSelector() +
                        " { nodeobj= nodeList.item(i);" +
                        "nodeobj.style.display=\"\";" +
                        "findlast=true;} }" +
                        "if(findlast==false) { for ( i=0;i<nodeList.length;i++) { "
                        + lastChapterLinkSelector()
                        + " { nodeobj= nodeList.item(i);" +
                        "nodeobj.style.display=\"\";} } }";

        executeScript(sunView,javascript);
    }

    /**
     * Replaces the "errorloading" div with a fresh loading div built by buildLoadingNodeScript.
     * The new div is inserted after the error div before that div is removed, and nothing changes
     * when no error div exists.
     */
    public static void restoreLoadingNode(SunView sunView){
        if(sunView == null){
            return;
        }

        String javascript =
                "javascript:"
                        + buildLoadingNodeScript() +
                        "var newloadingErrorNode =  document.getElementById(\"errorloading\");  " +
                        "if (newloadingErrorNode!=null)  " +
                        "{ newloadingErrorNode.parentNode.insertBefore(" +
                        "newloadingNode,newloadingErrorNode.nextSibling);" +
                        "newloadingNode.appendChild(imgLodingNode);newloadingNode.appendChild(newloadingTxtNode);" +
                        "newloadingNode.appendChild(imgCancelNode); newloadingErrorNode.parentNode.removeChild(newloadingErrorNode); " +
                        " } ";

        if(!executeScript(sunView,javascript)){
            return;
        }
    }

    /**
     * Returns JavaScript that declares and fills newloadingNode (id "loading"), imgLodingNode,
     * newloadingTxtNode and imgCancelNode without inserting them; callers append the three
     * children and place the div themselves. Clicking the cancel image calls
     * window.sunHtmlProxy.cancelPreloadByJs. The resource text is embedded unescaped in double
     * quotes.
     */
    private static String buildLoadingNodeScript(){
        String loading_img = getloadImgBase64();
        String cancel_loading = getCancelImgBase64();
        String loading_info = getAppResources().getString(R.string.nextpage_loadinginfor);
        
        String newloading =
                " var newloadingNode=document.createElement(\"div\");newloadingNode.id=\"loading\" ; " +
                "var imgLodingNode=document.createElement(\"img\");imgLodingNode.src=\" " + loading_img + " \" ; " +
                "imgLodingNode.style=\"width:24px; height:24px; vertical-align:middle;" +
                " margin-right: 10px; margin-left: 10px; \";  " +
                "var newloadingTxtNode=document.createTextNode(\"" + loading_info + "\"); " +
                "var imgCancelNode=document.createElement(\"img\");imgCancelNode.src=\" " + cancel_loading + " \" ; " +
                "imgCancelNode.style=\"width:24px; height:24px; vertical-align:middle; margin-right: 10px; " +
                "margin-left: 10px; \"; imgCancelNode.onclick= " +
                "function(){window.sunHtmlProxy.cancelPreloadByJs()}; ";
        return newloading;
    }

    /**
     * Set as the src of imgLodingNode in the loading div.
     */
    private static native String getloadImgBase64();

    /**
     * Set as the src of the reload image in the error div.
     */
    private static native String getReloadImgBase64();

    /**
     * Set as the src of the cancel image in the loading div.
     */
    private static native String getCancelImgBase64();

    /**
     * Set as the src of the sun-inner separator image.
     */
    private static native String getInnerImgBase64();


    /**
     * Passes the script to loadUrl and returns true when that call returns, or false when it
     * throws any Exception, which is swallowed. A true result says nothing about whether the
     * script succeeded inside the page.
     */
    private static boolean executeScript(SunView sunView,String javascript){
        boolean executeSuccess = false;
        try{
            sunView.loadUrl(javascript);
            executeSuccess = true;
        }catch(Exception e){

        }
        return executeSuccess;
    }

}
