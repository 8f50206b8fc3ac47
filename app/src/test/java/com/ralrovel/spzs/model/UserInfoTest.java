/*
 * Saves a user built from a login reply, loads it back, and clears it. The test checks that id,
 * password and gift gold survive the round trip. It also checks that WorkMode 4 maps to user
 * category 2 and that a saved auto-login loads as logged in. Once cleared, load gives the default
 * user id -1 and no login.
 */
package com.ralrovel.spzs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void savedLoginIsLoadedUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // fromJson reads the fields from the "Result" object, as the server's login reply wraps
        // them.
        UserInfo user = UserInfo.fromJson(new JSONObject().put("Result",
                new JSONObject().put("UserId", 7).put("UserName", "spzs_agent").put("WorkMode", 4).put("GiftGold", 30)));
        user.setPassword("654321");
        user.setAutoLogin(true);
        UserInfo.save(context, user);

        UserInfo loaded = UserInfo.load(context);
        assertEquals(7, loaded.getUserId());
        assertEquals("654321", loaded.getPassword());
        assertEquals(30, loaded.getGiftGold());
        // The saved WorkMode 4 comes back as the user type, which getUserCategory maps to category
        // 2.
        assertEquals(2, UserInfo.getUserCategory(loaded.getUserType()));
        assertTrue(loaded.isLogin());

        UserInfo.clear(context);
        // Each load after clear returns a user with the default id -1 rather than null.
        assertEquals(-1, UserInfo.load(context).getUserId());
        assertFalse(UserInfo.load(context).isLogin());
    }
}
