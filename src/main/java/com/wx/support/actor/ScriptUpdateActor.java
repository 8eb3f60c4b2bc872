/*
 * Answers script-update requests: action 1 asks the pendant API to check for a script update, and
 * every action, known or not, gets the code 0 reply.
 */
package com.wx.support.actor;

import com.misadex.ipspace.ipc.BaseActor;

import pendant.IPendantApi;

public final class ScriptUpdateActor extends BaseActor {
    private static final String EMPTY_RESP = "{\"code\":0}";

    @Override
    protected String handleAction(int action, String param) {
        switch (action) {
            case 1: // check script update
                IPendantApi.Companion.getApi().checkScriptUpdate();
                return EMPTY_RESP;
        }
        return EMPTY_RESP;
    }
}
