/*
 * Registers a device with a server and later checks that the stored registration still matches
 * this device. register checks its inputs, asks registerInServer for approval, and then writes the
 * pipe-joined record, AES-encrypted with aesPassword, both to an sdcard file and to an app data
 * file through FileManager. getRegister reads either copy, restores the missing one, then decrypts
 * and splits it. checkRegister compares the result with the current device key or Android ID, so
 * the same aesPassword must be in effect for writing and reading.
 */
package rj.system.register;

import android.app.Activity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import rj.io.FileManager;
import rj.net.HttpManager;
import rj.system.info.AESHelper;
import rj.system.info.SystemInfoManager;

public class RegisterInfoManager {

	/**
	 * Primary registration endpoint; it stays null until setRegisterUrl is called, so it must be
	 * set before register.
	 */
	private String registerUrl;
	/**
	 * Directory of the sdcard copy of the encrypted record; getFullFileName joins it with
	 * fileName.
	 */
	private String basePath = "/mnt/sdcard/simu/d";
	private String basePath2 = "/mnt/sdcard/simu/d/sys_data";
	/**
	 * Name used for both the sdcard copy and the app data copy.
	 */
	private String fileName = "registerInfo.bin";
	/**
	 * Side files that receive the plain device key and registration code after a successful
	 * registration.
	 */
	private String pathfileName = "/mnt/sdcard/simu/d/sys_data/Info1.bin";
	private String pathfileName2 = "/mnt/sdcard/simu/d/sys_data/Info2.bin";
	private String pathfileName3 = "/mnt/sdcard/simu/d/sys_data/regCode.bin";
	private String aesPassword;

	private FileManager fileManager;
	private SystemInfoManager systemInfoManager;

	private static final String PATH_FILE_NAME = "/mnt/sdcard/simu/d/sys_data/Info1.bin";
	private static final String PATH_FILE_NAME2 = "/mnt/sdcard/simu/d/sys_data/Info2.bin";
	private static final String PATH_FILE_NAME3 = "/mnt/sdcard/simu/d/sys_data/regCode.bin";
	private static final String AESPASSWORD = "CHANGE_ME_AESKEY";
	/**
	 * checkRegister retry budget of 40 extra reads spaced 30 ms apart, which adds up to about 1.2
	 * seconds of sleeping.
	 */
	private static final int MAXTIME = 40;
	private static final String BASEPATH = "/mnt/sdcard/simu/d";
	private static final String BASEPATH2 = "/mnt/sdcard/simu/d/sys_data";
	private static final String FILENAME = "registerInfo.bin";

	public RegisterInfoManager(Activity activity) {
		setAesPassword(AESPASSWORD);
		this.activity = activity;
		this.fileManager = new FileManager(activity);
		systemInfoManager = new SystemInfoManager(activity);
	}

	private Activity activity;

	/**
	 * Creates basePath if it is missing, so every access through this path first ensures the
	 * directory exists.
	 */
	private String getFullFileName() {
		bulidPath(basePath);
		return basePath + "/" + fileName;
	}

	/**
	 * The mkdirs result is ignored, so a failure only shows up later as a failed read or write.
	 */
	private void bulidPath(String path) {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	public String getRegisterCode() {
		return this.fileManager.readFileSdcardStr(getFullFileName());
	}

	public void setRegisterCode(String value) {
		bulidPath(BASEPATH);
		this.fileManager.writeFileSdcard(getFullFileName(), value);
	}

	/**
	 * Removes only the sdcard copy; the app data copy remains, and the next getRegister rewrites
	 * the sdcard file from it.
	 */
	public void deleteRegister() {
		File file = new File(getFullFileName());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Retries getRegister while it returns null, up to MAXTIME more times; a null after that makes
	 * the check fail.
	 */
	public boolean checkRegister() {

		boolean res = false;
		int time = MAXTIME;
		String deviceKey = this.systemInfoManager.getDeviceKey();

		RegisterInfo info = this.getRegister();
		while (info == null && time > 0) {
			Thread.currentThread();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			info = this.getRegister();
			time--;
		}

		// When a device key exists, the stored deviceKey must equal it. Only when no MAC can be
		// read does the Android ID decide, and a record without a fifth field then never matches.
		if (info != null) {
			if (deviceKey == null || deviceKey.equals("")) {
				String androidID = this.systemInfoManager.getAndroidId();
				if (androidID != null && androidID.equals(info.getAndroidId())) {
					res = true;
				}
			} else {
				if (deviceKey.equals(info.getDeviceKey())) {
					// A successful match also rewrites Info2.bin with the current key.
					this.fileManager.writeFileSdcard(pathfileName2,
							deviceKey.getBytes());
					res = true;
				}
			}
		}
		return res;
	}

	public String getDeviceKey() {
		return this.systemInfoManager.getDeviceKey();
	}

	/**
	 * Each early rejection returns a Result that carries its own message. returnResult turns true
	 * only through server approval and stays true only if the app data write succeeds.
	 */
	public Result register(String code, String agentCode) {
		Result result = new Result();
		if (code == null || code.equals("")) {
			result.setMessage("注册码为空");
			return result;
		}
		if (agentCode == null || agentCode.equals("")) {
			result.setMessage("渠道商编码为空");
			return result;
		}

		String deivceKey = getDeviceKey();
		// getDeviceTypeName() always returns "MAC", so that is the device type sent and stored.
		String deviceType = systemInfoManager.getDeviceTypeName();
		String androidID = systemInfoManager.getAndroidId();

		// Without a MAC no registration is attempted, even when an Android ID exists.
		if (deivceKey == null || deivceKey.equals("")) {
			result.setMessage("设备号为空");
			return result;
		}

		result = registerInServer(code, agentCode, deivceKey, deviceType);

		if (result.getReturnResult()) {

			RegisterInfo info = new RegisterInfo();
			info.setCode(code);
			info.setDeviceKey(deivceKey);
			info.setAgentCode(agentCode);
			info.setRegisterKey("");
			info.setAndroidId(androidID);
			// For example, code "A1", agent "B2", key "aa:bb", type "MAC" and Android ID "x9" give
			// "A1|B2|aa:bb|MAC|x9". getRegister reads fields 0, 1, 2 and 4 back, so no value may
			// contain "|".
			String registerInfo = code + "|" + agentCode + "|" + deivceKey
					+ "|" + deviceType + "|" + androidID;
			byte[] data = null;

			try {
				data = registerInfo.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				data = AESHelper.encrypt(this.aesPassword, data);
				// The outcome of the sdcard write is not checked; only the writeFileData result
				// sets returnResult.
				this.fileManager.writeFileSdcard(getFullFileName(), data);
				boolean res = this.fileManager.writeFileData(fileName, data);
				result.setReturnResult(res);
				if (!res) {
					result.setMessage("保存注册文件失败");
				}

				bulidPath(BASEPATH);
				bulidPath(BASEPATH2);
				this.fileManager.writeFileSdcard(pathfileName,
						deivceKey.getBytes("UTF-8"));
				this.fileManager.writeFileSdcard(pathfileName2,
						deivceKey.getBytes("UTF-8"));
				this.fileManager.writeFileSdcard(pathfileName3,
						code.getBytes("UTF-8"));
			} catch (Exception e) {
				// An exception from encryption or writing is only printed, and returnResult keeps
				// whatever value it already had.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sends the four parameters as a GET query and, when the transport fails, tries once more
	 * against a fixed fallback endpoint. The reply must be exactly "status|message": "0|OK" means
	 * success with message "OK", "1|used" means failure with message "used", and any other field
	 * count is reported as a data error.
	 */
	private Result registerInServer(String code, String agentCode,
			String deviceKey, String type) {
		HttpManager httpManager = new HttpManager();
		HashMap<String, Object> parames = new HashMap<String, Object>();
		parames.put("agentcode", agentCode);
		parames.put("registercode", code);
		parames.put("devicekey", deviceKey);
		parames.put("devicetype", type);
		String resStr = httpManager.getHttpContent(this.registerUrl, parames);

		Result res = new Result();
		if (resStr.equals(HttpManager.ERROR)) {
			resStr = httpManager.getHttpContent(
					"http://www.register.example/serverpage/reg.ashx", parames);
			if (resStr.equals(HttpManager.ERROR)) {
				res.setMessage("服务器连接失败");
			} else {
				String[] values = resStr.split("\\|");
				if (values.length == 2) {
					res.setReturnResult(values[0].equals("0"));
					res.setMessage(values[1]);
				} else {
					res.setMessage("数据错误");
				}
			}
		} else {
			String[] values = resStr.split("\\|");
			if (values.length == 2) {
				res.setReturnResult(values[0].equals("0"));
				res.setMessage(values[1]);
			} else {
				res.setMessage("数据错误");
			}
		}
		return res;
	}

	/**
	 * Treats the app data file as primary. If it is missing, the sdcard copy is read and copied
	 * back; if the sdcard copy is missing, it is rewritten from app data.
	 */
	public RegisterInfo getRegister() {
		RegisterInfo resInfo = null;
		try {
			byte[] data = this.fileManager.readFileData(this.fileName);
			if (data == null) {
				data = this.fileManager.readFileSdcardData(getFullFileName());
				if (data != null) {
					this.fileManager.writeFileData(fileName, data);
				}
			} else {
				byte[] data2 = this.fileManager
						.readFileSdcardData(getFullFileName());
				if (data2 == null) {
					this.fileManager.writeFileSdcard(getFullFileName(), data);
				}
			}
			data = AESHelper.decrypt(this.aesPassword, data);
			String info = new String(data, "UTF-8");

			// Any exception from reading, decrypting or splitting is printed and yields null; for
			// example, a record with only two fields throws at infos[2].
			String[] infos = info.split("\\|");

			resInfo = new RegisterInfo();
			resInfo.setCode(infos[0]);
			resInfo.setAgentCode(infos[1]);
			resInfo.setDeviceKey(infos[2]);
			// 第5段为注册时保存的 Android ID
			if (infos.length > 4) {
				resInfo.setAndroidId(infos[4]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resInfo;
	}

	/**
	 * @return the registerUrl
	 */
	public String getRegisterUrl() {
		return registerUrl;
	}

	/**
	 * @param registerUrl
	 *            the registerUrl to set
	 */
	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}

	/**
	 * @return the basePath
	 */
	public String getBasePath() {
		return basePath;
	}

	/**
	 * @param basePath
	 *            the basePath to set
	 */
	public void setBasePath(String basePath) {
		// Changing basePath moves only the registration record; the side files keep their fixed
		// paths.
		this.basePath = basePath;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the aesPassword
	 */
	public String getAesPassword() {
		return aesPassword;
	}

	/**
	 * @param aesPassword
	 *            the aesPassword to set
	 */
	public void setAesPassword(String aesPassword) {
		// This must be the key that was used when the record was written, or existing records will
		// not decrypt to the stored fields.
		this.aesPassword = aesPassword;
	}
}
