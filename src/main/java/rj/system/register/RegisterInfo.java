/*
 * Holds the fields of one device registration and is serializable so it can be passed or stored as
 * a whole. RegisterInfoManager fills it from the decrypted record, whose pipe-separated fields map
 * to code, agentCode, deviceKey and androidId. registerKey and deviceType are never read back from
 * that record.
 */
package rj.system.register;

import java.io.Serializable;

public class RegisterInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	private String code;
	private String deviceKey;
	private String registerKey;
	private int deviceType;
	private String agentCode;
	private String androidId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getRegisterKey() {
		return registerKey;
	}

	public void setRegisterKey(String registerKey) {
		this.registerKey = registerKey;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getAgentCode() {
		return agentCode;
	}

	public void setAgentCode(String agentCode) {
		this.agentCode = agentCode;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
}
