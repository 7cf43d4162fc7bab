package com.norroria;

import android.view.ViewGroup;

import com.norroria.home.Home;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsThreeTabs() {
        Home home = Robolectric.setupActivity(Home.class);
        ViewGroup tabBar = (ViewGroup) home.getSupportActionBar().getCustomView();
        assertEquals(3, tabBar.getChildCount());
    }
}
