package com.bridania.master.livechat;

import androidx.lifecycle.ViewModel;

/**
 * Builds the query suffix appended to the chat URL.
 */
public class LiveChatViewModel extends ViewModel {

    /**
     * Priority is thread, then message, then room. The result is null when all three are null or
     * empty. For example, threadId "7" gives &route=PrivateMessage&params={"thread_id":"7"}.
     */
    public String createUrlArgs(String roomId, String messageId, String threadId) {
        String urlArgs = null;

        if (threadId != null && !threadId.isEmpty()) {
            urlArgs = "&route=PrivateMessage&params={\"thread_id\":\"" + threadId + "\"}";

        } else if (messageId != null && !messageId.isEmpty()) {
            urlArgs = "&route=Comments&params={\"message_id\":\"" + messageId + "\",\"room\":\"" + roomId + "\"}";

        } else if (roomId != null && !roomId.isEmpty()) {
            urlArgs = "&params={\"room\":\"" + roomId + "\"}";

        }

        return urlArgs;
    }

}
