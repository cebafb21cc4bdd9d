package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public AppTestRule rule = new AppTestRule();

    @Test
    public void accountLoginFromTheStartReachesTheMainScreen() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        Screens.logIn(load, "zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), Screens.started(rule, MainActivity.class).getComponent().getClassName());
        assertEquals("5001000000000000001", CMPUserInfoManager.getUserInfo().getUserID());
        assertTrue(CookieManager.isTokenOk());
    }
}
