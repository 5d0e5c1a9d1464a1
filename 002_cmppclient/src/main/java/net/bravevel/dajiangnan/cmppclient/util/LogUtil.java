/*
 * Writes client events to a separate DynamicLogger for each message category. Every logger is
 * built from a category name and the "#CHANNELID#" token. Every method passes this instance's
 * channel id together with the content at debug level, so all output from one client carries its
 * channel. Submits are the only case with a choice: replies and ordinary submits go to different
 * loggers.
 */
package net.bravevel.dajiangnan.cmppclient.util;

public class LogUtil {

	private DynamicLogger submitLogger;

	private DynamicLogger replysubmitLogger;

	private DynamicLogger connLogger;

	private DynamicLogger bootLogger;

	private DynamicLogger activetoLogger;

	private DynamicLogger activefromLogger;

	private DynamicLogger reportLogger;

	private DynamicLogger deliverLogger;

	private String channelId;

	private DynamicLogger monitorLogger;

	public LogUtil(String channelId) {
		this.channelId = channelId;
		submitLogger = new DynamicLogger("smsbase_submit", "#CHANNELID#");
		replysubmitLogger = new DynamicLogger("smsbase_replysubmit", "#CHANNELID#");
		connLogger = new DynamicLogger("smsbase_conn", "#CHANNELID#");
		bootLogger = new DynamicLogger("smsbase_boot", "#CHANNELID#");
		activetoLogger = new DynamicLogger("smsbase_activeto", "#CHANNELID#");
		activefromLogger = new DynamicLogger("smsbase_activefrom", "#CHANNELID#");
		reportLogger = new DynamicLogger("smsbase_report", "#CHANNELID#");
		deliverLogger = new DynamicLogger("smsbase_deliver", "#CHANNELID#");
		monitorLogger = new DynamicLogger("smsbase_monitor", "#CHANNELID#");
	}

	/**
	 * isReply selects the replysubmit logger, otherwise the plain submit logger is used.
	 */
	public void submit(String content, boolean isReply) {
		if (isReply)
			replysubmitLogger.debug(channelId, content);
		else
			submitLogger.debug(channelId, content);
	}

	public void conn(String content) {
		connLogger.debug(channelId, content);
	}

	public void boot(String content) {
		bootLogger.debug(channelId, content);
	}

	public void activeTo(String content) {
		activetoLogger.debug(channelId, content);
	}

	public void activeFrom(String content) {
		activefromLogger.debug(channelId, content);
	}

	public void report(String content) {
		reportLogger.debug(channelId, content);
	}

	public void deliver(String content) {
		deliverLogger.debug(channelId, content);
	}

	public void monitor(String content) {
		monitorLogger.debug(channelId, content);
	}

}
