package reports;

import protocol.LineWriter;
import protocol.Message;
import protocol.MessageType;
import protocol.ProtocolException;

/**
 * ANSWER_FEEDBACK: the user's report of a wrong or missing answer on a page (a question or pack),
 * with the text concerned, the kind of error and an optional body.
 */
public class ErrorReport extends Message {
	private String language;
	private String appVersion;
	private int page;
	private String text;
	private int type;
	private String errorType;
	private String body;

	public ErrorReport() {
		super(MessageType.ANSWER_FEEDBACK);
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public void writeTo(LineWriter writer) throws ProtocolException {
		super.writeTo(writer);
		writeStringField(writer, "LNG", language);
		writeStringField(writer, "AVR", appVersion);
		writeIntField(writer, "PGE", page);
		writeStringField(writer, "TXT", text);
		writeIntField(writer, "TYP", type);
		writeStringField(writer, "ETP", errorType);
		writeStringField(writer, "BDY", body);
	}
}
