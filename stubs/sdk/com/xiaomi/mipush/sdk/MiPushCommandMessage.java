/*
 * Stand-in for the push SDK's MiPushCommandMessage (no registry serves it): a command's name,
 * arguments and result code (0 = success). It delivers nothing by itself; a run fills one with the
 * setters.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String command;
	private List<String> commandArguments;
	private long resultCode;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public void setCommandArguments(List<String> commandArguments) {
		this.commandArguments = commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}
}
