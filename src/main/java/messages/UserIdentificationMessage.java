package messages;

import java.util.ArrayList;
import protocol.LineReader;
import protocol.LineWriter;
import protocol.Message;
import protocol.MessageType;
import protocol.ProtocolException;

/**
 * USER_IDENTIFICATION: a sign-in request and the server's reply. Request types: 1 identify with
 * the stored name and password, 2 new or anonymous user, 3 and 4 account login (4 restricted), 5
 * log out. The reply gives the result (0 success), the user id (the header's UID), the account
 * type, the credentials to keep, the tier, the latest app version and notices to show.
 */
public class UserIdentificationMessage extends Message {
	private int requestType;
	private int result;
	private int accountType;
	private String userName;
	private String password;
	private int tier;
	private String deviceId;
	private int platform;
	private String osVersion;
	private String language;
	private String appVersion;
	private int protocolVersion;
	private String latestVersion;
	private String currentVersion;
	private ArrayList messageIds;
	private ArrayList messageTexts;

	public UserIdentificationMessage(int requestType) {
		super(MessageType.USER_IDENTIFICATION);
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public int getResult() {
		return result;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTier() {
		return tier;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * @return the ids of the notices (Integer), or null; id 1 is the update text
	 */
	public ArrayList getMessageIds() {
		return messageIds;
	}

	/**
	 * @return the texts of the notices (String), in the order of getMessageIds
	 */
	public ArrayList getMessageTexts() {
		return messageTexts;
	}

	@Override
	public void parseField(LineReader reader, String key, String value) {
		super.parseField(reader, key, value);
		if (key.equals("RQT"))
			requestType = Integer.parseInt(value);
		else if (key.equals("RES"))
			result = Integer.parseInt(value);
		else if (key.equals("ACT"))
			accountType = Integer.parseInt(value);
		else if (key.equals("UNM"))
			userName = value;
		else if (key.equals("PWD"))
			password = value;
		else if (key.equals("TIR"))
			tier = Integer.parseInt(value);
		else if (key.equals("LVR"))
			latestVersion = value;
		else if (key.equals("CVR"))
			currentVersion = value;
		else if (key.equals("MIDS")) {
			messageIds = new ArrayList();
			for (String id : value.split(","))
				messageIds.add(Integer.valueOf(id));
		} else if (key.equals("MTXT")) {
			messageTexts = new ArrayList();
			for (String text : value.split(","))
				messageTexts.add(text);
		}
	}

	@Override
	public void writeTo(LineWriter writer) throws ProtocolException {
		super.writeTo(writer);
		writeIntField(writer, "RQT", requestType);
		writeStringField(writer, "UNM", userName);
		writeStringField(writer, "PWD", password);
		writeIntField(writer, "TIR", tier);
		writeStringField(writer, "DID", deviceId);
		writeIntField(writer, "PLT", platform);
		writeStringField(writer, "OSV", osVersion);
		writeStringField(writer, "LNG", language);
		writeStringField(writer, "AVR", appVersion);
		writeIntField(writer, "PRV", protocolVersion);
	}
}
