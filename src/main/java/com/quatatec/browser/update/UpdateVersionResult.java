/*
 * A server reply with a status code and a version record; the checker accepts it only when the
 * code is 200 and data is present.
 */
package com.quatatec.browser.update;

import java.io.Serializable;

public class UpdateVersionResult implements Serializable {

	public int getCode() {
		return code;
	}

	public UpdateVersionInfos getData() {
		return data;
	}

	private int code;
	private String info;
	private UpdateVersionInfos data;
}
