/*
 * Pairs file content with its FileType for sending on the scenario given to the constructor; the
 * scenario id is held by the BtsMessage base, and the rest cannot change.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A BTS or TRS file sent to the BTS.
 */
public class BtsFileMessage extends BtsMessage {

	private final String content;
	private final FileType fileType;

	public BtsFileMessage(int scenarioId, String content, FileType fileType) {
		super(scenarioId);
		this.content = content;
		this.fileType = fileType;
	}

	public String getContent() {
		return content;
	}

	public FileType getFileType() {
		return fileType;
	}
}
