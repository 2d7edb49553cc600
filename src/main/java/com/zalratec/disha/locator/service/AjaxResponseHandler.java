/*
 * Callback that receives an id-to-name map and the caller's forWho tag.
 */
package com.zalratec.disha.locator.service;

import java.util.Map;

public interface AjaxResponseHandler {
    void processFinish(Map<Integer, String> output, String forWho);
}
