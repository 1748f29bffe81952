/*
 * Base plugin with defaults: empty script, interface name "base", enabled, and no-op attach and
 * detach for subclasses to override.
 */
package com.quatatec.browser.jsplugin;

import com.quatatec.eg.client.SunView;

public class JsPlugin {

    protected String script = "";

    protected String interfaceName = "base";

    protected Boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public String getScript() {
        return script;
    }

    public void attach(SunView webView) {
    }

    public void detach(SunView webView) {
    }
}
