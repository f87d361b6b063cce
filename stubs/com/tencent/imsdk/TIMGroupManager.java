/*
 * Stand-in for the IM SDK's group lookups, answered from the stand-in's service.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The details of the known groups among groupIds, in their order. */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> callback) {
        List<TIMGroupDetailInfo> groups = new ArrayList<>();
        for (String groupId : groupIds) {
            if (TIMService.groups.containsKey(groupId)) {
                groups.add(TIMService.groups.get(groupId));
            }
        }
        callback.onSuccess(groups);
    }
}
