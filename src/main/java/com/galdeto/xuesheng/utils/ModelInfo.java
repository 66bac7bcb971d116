/*
 * Reads the device model, SDK level and release from android.os.Build when an instance is created,
 * then formats them as one readable line.
 */
package com.galdeto.xuesheng.utils;

public class ModelInfo {
	// 型号
	private String device_model = android.os.Build.MODEL;
	// SDK
	private int version_sdk = Integer.parseInt(android.os.Build.VERSION.SDK);
	// 版本
	private String version_release = android.os.Build.VERSION.RELEASE;

	public String getModelInfo() {
		// The API level goes in parentheses after the release version.
		return "设备型号：" + device_model + " ，版本号：" + version_release + "( API：" + version_sdk + " )";
	}
}
