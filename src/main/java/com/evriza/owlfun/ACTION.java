package com.evriza.owlfun;

/**
 * Broadcast actions sent inside the app.
 */
public class ACTION {
	/** GetBannerService sends the announcement under this action. */
	public static final String boardcast_subtitle = "com.evriza.owlfun.boardcast_subtitle";
}
