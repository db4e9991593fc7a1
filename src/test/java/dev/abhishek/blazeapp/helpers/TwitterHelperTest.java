package dev.abhishek.blazeapp.helpers;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.TestSupport;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

// The account slots the sign-in, accounts and main screens rest on, and the per-slot clients.
@RunWith(RobolectricTestRunner.class)
public class TwitterHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void slotsAreSavedReadAndDeletedOnTheirOwn() throws Exception {
        Context context = MyApp.getContext();
        TwitterHelper helper = TwitterHelper.getNewInstance();
        TestSupport.signIn(0, "alice");
        TestSupport.signIn(2, "carol");
        assertArrayEquals(new int[]{0, 2}, helper.getLoggedInAccountNos());
        assertEquals("carol", helper.getTwitterAskUser(context, 2).getScreenName());
        assertEquals(1003, helper.getTwitterAskUser(context, 2).getId());
        assertNull(helper.getAccessToken(context, 1));

        helper.deleteTwitterUser(context, 0);
        assertArrayEquals(new int[]{2}, helper.getLoggedInAccountNos());
        assertEquals("", helper.getTwitterAskUser(context, 0).getScreenName());
        assertEquals(true, helper.isSignedIn(context));
    }

    @Test
    public void clientIsRebuiltWhenTheSlotTokenChanges() throws Exception {
        TestSupport.signIn(0, "alice");
        Twitter first = GetTwitter.get(0);
        assertSame(first, GetTwitter.getInstance().get(0));
        assertEquals("alice", first.verifyCredentials().getScreenName());

        AccessToken bob = TestSupport.signIn(0, "bob");
        Twitter second = GetTwitter.get(0);
        assertNotSame(first, second);
        assertEquals(bob.getToken(), second.getOAuthAccessToken().getToken());
        assertEquals("bob", second.verifyCredentials().getScreenName());
    }
}
