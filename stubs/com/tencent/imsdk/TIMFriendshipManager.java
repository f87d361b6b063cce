/*
 * Stand-in for the IM SDK's profile lookups, answered from the stand-in's service.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** The profiles of the known users among identifiers, in their order. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate,
                                TIMValueCallBack<List<TIMUserProfile>> callback) {
        List<TIMUserProfile> profiles = new ArrayList<>();
        for (String identifier : identifiers) {
            if (TIMService.users.containsKey(identifier)) {
                profiles.add(TIMService.users.get(identifier));
            }
        }
        callback.onSuccess(profiles);
    }
}
