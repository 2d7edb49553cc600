/*
 * Callback that receives parsed CSV rows plus the forWho tag.
 */
package com.zalratec.disha.locator.service;

import java.util.List;
import java.util.Map;

public interface SyncAjaxResponseHandler {
    void processFinish(List<Map<Integer, Object>> output, String forWho);
}
