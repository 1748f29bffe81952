/*
 * Holds one published version record; the checker reads VersionCode, Description and AppUrl from
 * it.
 */
package com.quatatec.browser.update;

import java.io.Serializable;

public class UpdateVersionInfos implements Serializable {

	public String Description;
	public String IsOut;
	public long VersionCode;
	public String Version;
	public String IsUpdate;
	public String AppUrl;
	
}
