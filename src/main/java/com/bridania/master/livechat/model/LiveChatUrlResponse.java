package com.bridania.master.livechat.model;

/**
 * Reply of the live-chat URL call (read by Gson).
 */
public class LiveChatUrlResponse {
}
