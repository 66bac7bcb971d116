// Stand-in for the Umeng update SDK's update description (the SDK is not served by any registry).
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
