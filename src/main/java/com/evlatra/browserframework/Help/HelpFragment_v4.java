package com.evlatra.browserframework.Help;

import com.evlatra.browserframework.EULA.OpenSourceFragment_v4;

/**
 * The help pages: a web page whose links open in place, and whose back walks those links, as in
 * OpenSourceFragment_v4.
 */
public class HelpFragment_v4 extends OpenSourceFragment_v4 {

    public HelpFragment_v4() {
        // Required empty public constructor
    }

    /**
     * OpenSourceFragment_v4.newInstance sets the start page, which all its instances share.
     */
    public static HelpFragment_v4 newInstance(String url) {
        OpenSourceFragment_v4.newInstance(url);
        return new HelpFragment_v4();
    }
}
