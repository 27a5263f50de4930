/*
 * Drives the Facebook events through the bridge against a Facebook SDK whose account, friends and
 * installed apps the test sets up. Each answer line is checked in order.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

/** The Facebook events, through facebookManage. */
public class FacebookTest extends AppStarted {
    @Test
    public void loginUserInfoFriendsAndLogout() throws Exception {
        // Before any account exists, login fails and answers "login: " with nothing after it.
        event("login", "");
        FacebookSdk.setAccount("1001", "fb-token", "Ann", new JSONArray("[{\"id\":\"1002\",\"name\":\"Bo\"}]"));
        event("login", "");
        event("checkLogin", "");
        event("getUserinfo", "fb-token");
        // A token that is not the account's gets no user JSON, so getUserinfo answers empty.
        event("getUserinfo", "other-token");
        event("getAppFriendInfo", "");
        event("logout", "");
        event("checkLogin", "");
        // After logout there is no current token, so both checkLogin and the friends request
        // answer empty.
        event("getAppFriendInfo", "");
        String user = "{\"userId\":\"1001\",\"token\":\"fb-token\"}";
        assertEquals(List.of("login: ", "login: " + user, "checkLogin: " + user, "getUserinfo: {\"id\":\"1001\",\"name\":\"Ann\"}",
                "getUserinfo: ", "getAppFriendInfo: [{\"id\":\"1002\",\"name\":\"Bo\"}]", "checkLogin: ", "getAppFriendInfo: "), toScript());
    }

    @Test
    public void shareAndInviteAnswerOneForALink() {
        event("shareFb", "https://example.com/game");
        event("inviteMessanger", "https://example.com/game");
        // An empty URL makes the share fail, which answers 0.
        event("shareFb", "");
        assertEquals(List.of("shareFb: 1", "inviteMessanger: 1", "shareFb: 0"), toScript());
    }

    @Test
    public void checkMessangerTellsWhetherMessengerIsInstalled() {
        event("checkMessanger", "");
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        event("checkMessanger", "");
        assertEquals(List.of("checkMessanger: 0", "checkMessanger: 1"), toScript());
    }

    @Test
    public void appEventLoggerLogsTheEvent() {
        // The script event is named AppEventLogger, and its argument becomes the logged event's
        // name.
        event("AppEventLogger", "level_done");
        assertTrue(AppEventsLogger.logged.contains("level_done"));
    }
}
