/*
 * Backend stand-in: the push provider's side of PushService. Hands a user the messages of the "push"
 * table newer than the last one it has (LastId), those for everybody (no UserId) and its own.
 * A leave message's push (Type 2) carries the message's Id, which PushedLeaveMsgActivity shows.
 */
package backend;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class PushMethods {

    static void register(Backend b) {
        b.on("PushMessage", (req, store) -> {
            int lastId = req.param.getIntValue("LastId");
            int userId = req.param.getIntValue("UserId");
            List<JSONObject> rows = store.find("push", m -> m.getIntValue("Id") > lastId
                    && (m.get("UserId") == null || m.getIntValue("UserId") == userId));
            return Backend.ok(rows);
        });
    }
}
